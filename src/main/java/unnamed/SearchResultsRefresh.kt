package unnamed

import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment
import kotlinx.coroutines.CoroutineScope

/** While a search's first page loads, the list is nudged so its paging checks run again. */
fun SearchResultsRefresh(fragment: MyShoppingPLPFragment): suspend CoroutineScope.() -> Unit = {
    fragment.forceScrollRecyclerView()
}
