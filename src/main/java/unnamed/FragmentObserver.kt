package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.search.fragments.SearchFragment

/**
 * Observer of the search screen; index 0: resultsLoaded (the results show once there are some).
 * The view model raises the flag before it refills the list, so the list is read once that is done.
 */
class FragmentObserver(private val fragment: SearchFragment, private val index: Int) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        if (index == 0 && value != null) {
            fragment.view?.post { fragment.setResultsVisible(value && fragment.searchViewModel.resultItems.isNotEmpty()) }
        }
    }
}
