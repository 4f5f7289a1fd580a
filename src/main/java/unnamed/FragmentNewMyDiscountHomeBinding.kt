/*
 * Looks up the discount home's views and keeps two of them in step with NewMyDiscountViewModel.
 * render sets the activated-coupons counter and the search clear button from the live data that
 * init observes. Assigning viewModel stores the model and calls bindViewModel. setParameterization
 * only stores a value and redraws nothing.
 */
package unnamed

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountParameterization
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.syverio.appcompania.views.newmydiscount.utilities.NewMyDiscountOnBoarding

/**
 * Binding of fragment_new_my_discount_home: the header, the coupons list, the placeholder and
 * loading layout, and the onboarding. The activated-coupons count follows the view model.
 */
class FragmentNewMyDiscountHomeBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val motionLayout: MotionLayout = root.findViewById(R.id.motionLayout)
    val addressName: TextView = root.findViewById(R.id.addressName)
    val activatedCouponsContainer: LinearLayout = root.findViewById(R.id.activatedCouponsContainer)
    val counterActivated: TextView = root.findViewById(R.id.counterActivated)
    val cartContainer: LinearLayout = root.findViewById(R.id.cartContainer)
    val counterCart: TextView = root.findViewById(R.id.counterCart)
    val appCompatTextViewActivatedCuponsTooltip: TextView = root.findViewById(R.id.appCompatTextViewActivatedCuponsTooltip)
    val searchLayout: TextInputLayout = root.findViewById(R.id.searchLayout)
    val searchField: TextInputEditText = root.findViewById(R.id.searchField)
    val clearButton: ImageView = root.findViewById(R.id.clearButton)
    val categoriesButton: TextView = root.findViewById(R.id.categoriesButton)
    val recyclerViewMyDiscount: RecyclerView = root.findViewById(R.id.recyclerViewMyDiscount)
    val emptyState: TextView = root.findViewById(R.id.emptyState)
    /**
     * The shimmer binding is built directly from the found include view rather than through a bind
     * call.
     */
    val shimmer: ShimmerNewMyDiscountHomeBinding = ShimmerNewMyDiscountHomeBinding(root.findViewById(R.id.shimmer))
    val loadingLayout: FrameLayout = root.findViewById(R.id.loadingLayout)
    val onboarding: NewMyDiscountOnBoarding = root.findViewById(R.id.onboarding)

    /**
     * Readable from outside but written only by setParameterization; a holder whose value is null
     * clears it.
     */
    var parameterization: DiscountParameterization? = null
        private set

    var viewModel: NewMyDiscountViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        // Both lambdas give null until a model is assigned.
        observe { viewModel?.activatedCountText }
        observe { viewModel?.searchTextLiveData }
    }

    fun setParameterization(holder: ValueHolder<DiscountParameterization?>) {
        parameterization = holder.value
    }

    override fun render() {
        // render has no early return. With no model or no count text, the counter shows "0".
        counterActivated.text = viewModel?.activatedCountText?.value ?: "0"
        // The clear button shows only for non-empty search text: "" or null hides it, while "ab"
        // shows it.
        clearButton.visibility = if (viewModel?.searchTextLiveData?.value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentNewMyDiscountHomeBinding(bindingComponent, view)
    }
}
