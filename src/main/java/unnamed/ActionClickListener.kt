package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.newlists.fragments.NewListsFragment

/** A click of the favourites screen; index 4: the empty view's button (the section read again). */
class ActionClickListener(private val owner: androidx.fragment.app.Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        (owner as? com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment)?.let { onFashionPdpClick(it); return }
        val fragment = owner as? NewListsFragment ?: return
        if (index == 4) fragment.listsViewModel.categoriesAdapter.run { selectPosition(selected) }
    }

    /** The fashion product page: 0 its search box (the fashion home's search), 1 retry after an error, 2 buy now. */
    private fun onFashionPdpClick(fragment: com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment) = when (index) {
        0 -> { fragment.findNavController().popBackStack(com.syverio.appcompania.R.id.fashion_home_fragment, false); Unit }
        1 -> { fragment.loadAppTokens(); fragment.loadProductDetail() }
        else -> fragment.handleCommand(FashionPdpCommand.BUY_NOW)
    }
}
