package unnamed

import android.view.View
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment

/** What the list screen's observers and buttons share: its rows redrawn, a message shown. */
object ListDetailRows {
    fun refresh(owner: ListDetailFragment) = owner.listDetailViewModel.run {
        headerAdapter.notifyItemChanged(0)
        productsAdapter.notifyDataSetChanged()
        footerAdapter.notifyItemChanged(0)
    }

    fun showMessage(owner: ListDetailFragment, message: String) {
        owner.binding.textMessage.text = message
        owner.binding.textMessage.visibility = View.VISIBLE
    }
}
