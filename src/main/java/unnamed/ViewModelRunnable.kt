package unnamed

import com.syverio.appcompania.viewmodels.myshopping.MyShoppingMyListsBottomMenuViewModel
import kotlin.coroutines.EmptyCoroutineContext

/** Tries again to load the user's lists into the add-to-list sheet once the app's tokens are stored. */
class ViewModelRunnable(private val viewModel: MyShoppingMyListsBottomMenuViewModel, private val id: Int) : Runnable {
    override fun run() {
        val tokens = SharedPreferenceUtils.getAppTokens(viewModel.app, 1) ?: return
        val profile = SharedPreferenceUtils.getUserProfile(viewModel.app)
        Coroutines.launch(viewModel, EmptyCoroutineContext, 0, LoadMyListsTask(viewModel, tokens, profile, null), 3)
    }
}
