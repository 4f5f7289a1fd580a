/*
 * Shows help entries as titled rows through a diffing ListAdapter and reports in state when a
 * submitted list has been applied. A tap opens the entry's url in the generic web view under its
 * title.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.wallet.WalletHelpCenterModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.wallet.fragment.help_center.OrderState

/** The wallet's help menu: each entry's title; a tap opens its video page. */
class HelpCenterAdapter : ListAdapter<WalletHelpCenterModel, HelpCenterAdapter.Holder>(Diff) {

    /** Success once a list has been shown. */
    val state = MutableLiveData<OrderState>(OrderState.Loading)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.helpTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_help, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        // The listener is set again on each bind, so a recycled row opens the item now at its
        // position.
        holder.itemView.setOnClickListener {
            val context = it.context
            // A null title or url becomes an empty string before the web view is started.
            context.startActivity(GenericWebViewActivity.create(item.title.orEmpty(), item.url.orEmpty(), context))
        }
    }

    override fun submitList(list: List<WalletHelpCenterModel>?) {
        // The commit callback runs after the diff is applied, so state becomes Success only once
        // the rows are in place; this happens on every submission, including a null list.
        super.submitList(list) { state.value = OrderState.Success }
    }

    private object Diff : DiffUtil.ItemCallback<WalletHelpCenterModel>() {
        /**
         * Rows are matched by url, so two entries with the same url count as one item when changes
         * are animated.
         */
        override fun areItemsTheSame(old: WalletHelpCenterModel, new: WalletHelpCenterModel) = old.url == new.url
        override fun areContentsTheSame(old: WalletHelpCenterModel, new: WalletHelpCenterModel) = old == new
    }
}
