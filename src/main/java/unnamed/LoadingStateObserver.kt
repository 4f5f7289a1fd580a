package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.profile.fragments.MyAddressFragment

/** Observer of the profile's my addresses (owner, index): 1 the view model's loading, 0 the list's emptiness (addressAdapter.header). */
class LoadingStateObserver(private val owner: MyAddressFragment, private val index: Int) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) = MyAddressEvents.onLoadingState(owner, index, value)
}
