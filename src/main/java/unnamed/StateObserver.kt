package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.search.fragments.SearchFragment

/** Observer of the search screen's states; index 1: loadingState (the animation plays while loading). */
class StateObserver(private val fragment: SearchFragment, private val index: Int) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        if (index == 1 && value == true) fragment.showLoadingState()
    }
}
