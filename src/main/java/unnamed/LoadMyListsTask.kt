package unnamed

import com.syverio.appcompania.viewmodels.myshopping.MyShoppingMyListsBottomMenuViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the user's lists into the add-to-list sheet (the first page, Catalog.getWishLists); a tap
 * on a list chooses it. A failure is told with the service's message.
 */
fun LoadMyListsTask(
    viewModel: MyShoppingMyListsBottomMenuViewModel,
    tokens: AppTokens,
    profile: UserProfile?,
    unused: Any?
): suspend CoroutineScope.() -> Unit = {
    viewModel.catalogRepository.getWishLists(
        Environment.PROD, profile?.id.orEmpty(), 1, tokens.iaccessToken, tokens.accessToken, "exito",
        { page ->
            // The repository answers off the main thread: the sheet's rows change on it.
            viewModel.launch(MainDispatchers.dispatcher) {
                viewModel.listItems.clear()
                viewModel.listItems.addAll(page.items)
                viewModel.listAdapter.onItemClick = { list -> viewModel.selectedListItem.value = list }
                viewModel.listAdapter.update(page.items)
                viewModel.refreshingState.value = false
                viewModel.loadingState.value = false
            }
        },
        { errors ->
            viewModel.refreshingState.postValue(false)
            viewModel.loadingState.postValue(false)
            viewModel.toastMessage.postValue(errors.firstOrNull()?.message ?: "")
        }
    )
}
