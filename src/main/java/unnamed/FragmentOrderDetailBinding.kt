/*
 * Fills the order detail screen from an OrderDetailViewModel: render writes the order's code,
 * date, total and tracking lines whenever the detail, the tracking events or the tracking flag
 * change. Unlike the sibling bindings, render does not stop on a missing model. Every value falls
 * back to an empty text, so the views are cleared rather than left as they were.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import java.text.NumberFormat
import java.util.Locale

/**
 * Binding of fragment_order_detail: the order's code, date, total and status, the progress steps,
 * the products, the tracking steps and the help button.
 */
class FragmentOrderDetailBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * Reuses the orders list's toolbar holder, so this included layout must also contain a
     * backButton.
     */
    val toolbarLayout = FragmentOrdersListBinding.Toolbar(root.findViewById(R.id.toolbarLayout))
    val orderCodeText: TextView = root.findViewById(R.id.orderDetailCode)
    val orderDateText: TextView = root.findViewById(R.id.orderDetailDate)
    val orderTotalText: TextView = root.findViewById(R.id.orderDetailTotal)
    val statusBadge: View = root.findViewById(R.id.statusBadge)
    val statusText: TextView = root.findViewById(R.id.statusText)
    val progressLayout: View = root.findViewById(R.id.progressLayout)
    val firstStateIcon: ImageView = root.findViewById(R.id.firstStateIcon)
    val secondStateIcon: ImageView = root.findViewById(R.id.secondStateIcon)
    val stepLabel1: TextView = root.findViewById(R.id.stepLabel1)
    val stepLabel2: TextView = root.findViewById(R.id.stepLabel2)
    val stepLabel3: TextView = root.findViewById(R.id.stepLabel3)
    val stepLabel4: TextView = root.findViewById(R.id.stepLabel4)
    val stepLabel5: TextView = root.findViewById(R.id.stepLabel5)
    val arrowView: ImageView = root.findViewById(R.id.arrowView)
    val orderItemsRecycler: RecyclerView = root.findViewById(R.id.orderItemsRecycler)
    val trackingText: TextView = root.findViewById(R.id.trackingText)
    val extraSection: View = root.findViewById(R.id.extraSection)
    val actionButton: Button = root.findViewById(R.id.actionButton)

    var viewModel: OrderDetailViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.orderDetail }
        observe { viewModel?.trackingEvents }
        observe { viewModel?.hasTracking }
    }

    override fun render() {
        val detail = viewModel?.orderDetail?.value
        orderCodeText.text = root.context.getString(R.string.order_detail_code, viewModel?.orderCode.orEmpty())
        // Keeps at most the first ten characters of the creation date; a shorter value is shown
        // whole.
        orderDateText.text = detail?.creationDate?.take(10).orEmpty()
        // A fresh Spanish (Colombia) currency format with no fraction digits is built on each
        // render, so 12500.6 is shown rounded to 12501.
        orderTotalText.text = detail?.totalValue?.let { NumberFormat.getCurrencyInstance(Locale("es", "CO")).apply { maximumFractionDigits = 0 }.format(it) }.orEmpty()
        // Only an explicit true shows the tracking text; false or null hides it and its space.
        trackingText.visibility = if (viewModel?.hasTracking?.value == true) View.VISIBLE else View.GONE
        // One line per event, with date and description joined by two spaces and missing parts
        // left empty; a null or empty list gives an empty text.
        trackingText.text = viewModel?.trackingEvents?.value.orEmpty().joinToString("\n") { "${it.date.orEmpty()}  ${it.description.orEmpty()}" }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentOrderDetailBinding(bindingComponent, view)
    }
}
