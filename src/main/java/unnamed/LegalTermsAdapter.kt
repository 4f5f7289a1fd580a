/*
 * Reuses the orders list's row layout and holder. Each document fills the code text with its title
 * and clears status and total. Rows come from the documents list given to the constructor, which
 * update refills in place.
 */
package unnamed

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.account.LegalTermsModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity

/** The legal documents (items): a tap opens the document in the web view. */
class LegalTermsAdapter(val documents: ArrayList<LegalTermsModel>) : RecyclerView.Adapter<OrdersAdapter.Holder>() {

    val items: MutableLiveData<List<LegalTermsModel>> = MutableLiveData()

    fun update(list: List<LegalTermsModel>) {
        // The list is cleared and refilled rather than replaced, so the caller's ArrayList passed
        // to the constructor changes too.
        documents.clear()
        documents.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrdersAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false))

    override fun getItemCount(): Int = documents.size

    override fun onBindViewHolder(holder: OrdersAdapter.Holder, position: Int) {
        val document = documents[position]
        holder.code.text = document.title
        // Cleared on each bind, since a reused holder may still show another row's values.
        holder.status.text = ""
        holder.total.text = ""
        holder.itemView.setOnClickListener {
            val context = holder.itemView.context
            // The web view gets the address under "webview" and the heading under "title".
            context.startActivity(Intent(context, GenericWebViewActivity::class.java)
                .putExtra("webview", document.url).putExtra("title", document.title))
        }
    }
}
