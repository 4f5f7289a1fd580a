package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** Observes liveData for as long as this owner lives, handing each value to onChanged. */
fun <T> LifecycleOwner.observeLiveData(liveData: LiveData<T>, onChanged: (T) -> Unit) {
    liveData.observe(this, Observer { value -> onChanged(value) })
}
