package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.search.fragments.SearchFragment

/** Observer of the search screen; index 0: resultsLoaded (the results show once there are some). */
class FragmentObserver(private val fragment: SearchFragment, private val index: Int) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        if (index == 0 && value != null) {
            fragment.setResultsVisible(value && fragment.searchViewModel.resultItems.isNotEmpty())
        }
    }
}
