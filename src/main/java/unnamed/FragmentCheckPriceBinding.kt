/*
 * Binds the check-price screen to a CheckPriceViewModel. init registers seven view-model values.
 * render copies the product name, price, error, coupon-button state, summary-panel state and list
 * totals into the views. Most other views (preview, hints, skip, continue and manual buttons,
 * progress, animation, skeleton and recycler) are only exposed for the fragment to drive. render
 * returns early when there is no view model, leaving the views as they were.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.checkprice.CheckPriceViewModel

/**
 * Binding of fragment_check_price: the camera preview with its overlay, the onboarding hints and
 * their buttons, the result of the last scan (the product's name and price, or why it was not
 * found), the coupon button and the temporary list's summary panel with its totals.
 */
class FragmentCheckPriceBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val containerPreview: ViewGroup = root.findViewById(R.id.containerPreview)
    val previewView: FrameLayout = root.findViewById(R.id.previewView)
    val hintLayout: View = root.findViewById(R.id.hintLayout)
    val hintText: TextView = root.findViewById(R.id.hintText)
    val stepsContainer: View = root.findViewById(R.id.stepsContainer)
    val omitLayout: View = root.findViewById(R.id.omitLayout)
    val skipButton: View = root.findViewById(R.id.skipButton)
    val continueButton: View = root.findViewById(R.id.continueButton)
    val manualButton: View = root.findViewById(R.id.manualButton)
    val bottomPanel: FrameLayout = root.findViewById(R.id.bottomPanel)
    val progressLayout: View = root.findViewById(R.id.progressLayout)
    val scanAnimation: LoadingAnimationView = root.findViewById(R.id.scanAnimation)
    val scanResultLayout: View = root.findViewById(R.id.scanResultLayout)
    val productNameText: TextView = root.findViewById(R.id.productNameText)
    val priceText: TextView = root.findViewById(R.id.priceText)
    val errorText: TextView = root.findViewById(R.id.errorText)
    val checkButton: View = root.findViewById(R.id.checkButton)
    val recyclerSkeleton: View = root.findViewById(R.id.recyclerSkeleton)
    val productRecyclerView: RecyclerView = root.findViewById(R.id.productRecyclerView)
    val summaryPanel: FrameLayout = root.findViewById(R.id.summaryPanel)
    val dragHandle: View = root.findViewById(R.id.dragHandle)
    val totalQuantityText: TextView = root.findViewById(R.id.totalQuantityText)
    val totalPriceText: TextView = root.findViewById(R.id.totalPriceText)

    var viewModel: CheckPriceViewModel? = null
        set(value) { field = value; bindViewModel() }

    init {
        observe { viewModel?.productName }
        observe { viewModel?.priceText }
        observe { viewModel?.errorMessage }
        observe { viewModel?.totalQuantity }
        observe { viewModel?.totalPriceText }
        observe { viewModel?.showCheckoutButton }
        // Unlike the other entries, this one observes the value returned by a method call. The
        // lambda calls getSelectedDiscount again each time it is evaluated.
        observe { viewModel?.getSelectedDiscount() }
    }

    override fun render() {
        val model = viewModel ?: return
        productNameText.text = model.productName.value.orEmpty()
        priceText.text = model.priceText.value.orEmpty()
        errorText.text = model.errorMessage.value.orEmpty()
        // The error view is hidden for both null and empty messages, so an empty string clears the
        // error line rather than showing a blank row.
        errorText.visibility = if (model.errorMessage.value.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The coupon button depends only on whether a discount is selected. A null value hides it,
        // and any non-null discount shows it.
        checkButton.visibility = if (model.getSelectedDiscount().value == null) View.GONE else View.VISIBLE
        // Only an explicit true shows the summary panel. A null or false value keeps it hidden.
        summaryPanel.visibility = if (model.showCheckoutButton.value == true) View.VISIBLE else View.GONE
        // Each total is formatted through its string resource only when it is present. A null
        // total gives empty text instead of the resource filled with a null argument. For example,
        // a totalQuantity of 3 is passed as the format argument of check_price_total_quantity.
        totalQuantityText.text = model.totalQuantity.value?.let { root.context.getString(R.string.check_price_total_quantity, it) }.orEmpty()
        totalPriceText.text = model.totalPriceText.value?.let { root.context.getString(R.string.check_price_total_price, it) }.orEmpty()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentCheckPriceBinding(bindingComponent, view)
    }
}
