/*
 * Wraps an already inflated discount-list layout and keeps its search text and result count in
 * step with a NewMyDiscountViewModel. Setting viewModel calls bindViewModel, and the two observe
 * lambdas in init name the live data whose changes lead to render. Each lambda reads viewModel
 * when it runs, so it follows whichever model is set. render copies the search text into the
 * header field, writes the pluralised count, and does nothing while no model is set.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel

/**
 * Binding of fragment_new_my_discount_vertical_list: its header (back, search box, filters, the
 * result count), the applied filters, the coupons and the empty states. The search box shows the
 * view model's search text and the header the number of results.
 */
class FragmentNewMyDiscountVerticalListBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The list's header. */
    class Header(root: View) {
        val ivBackButton: ImageView = root.findViewById(R.id.ivBackButton)
        val ivWishlistButton: ImageView = root.findViewById(R.id.ivWishlistButton)
        val appCompatEditTextSearchDiscount: TextInputLayout = root.findViewById(R.id.appCompatEditTextSearchDiscount)
        val fieldEditText: TextInputEditText = root.findViewById(R.id.fieldEditText)
        val constraintLayoutFilters: View = root.findViewById(R.id.constraintLayoutFilters)
        val layoutFailureField: View = root.findViewById(R.id.layoutFailureField)
        val layoutEmptyField: View = root.findViewById(R.id.layoutEmptyField)
        val layoutResultsField: TextView = root.findViewById(R.id.layoutResultsField)
        private val headerLayout: View = root.findViewById(R.id.IncludeHeader)
        private var regularView = true

        /** The regular view shows the header in the discount blue; the "wow" view in white. */
        fun setIsRegularView(isRegular: Boolean) {
            regularView = isRegular
            // The colour resource id is set as the background; only the header container changes,
            // not its children.
            headerLayout.setBackgroundResource(if (isRegular) R.color.color_blue_my_discount else R.color.white)
        }
    }

    /** An included empty state. */
    class Included(val root: View)

    val IncludeHeader = Header(root)
    val recyclerViewMyDiscountList: RecyclerView = root.findViewById(R.id.recyclerViewMyDiscountList)
    val filterRecyclerview: RecyclerView = root.findViewById(R.id.filterRecyclerview)
    val buttonScrollTop: View = root.findViewById(R.id.buttonScrollTop)
    val layoutEmptyMyDiscount = Included(root.findViewById(R.id.layoutEmptyMyDiscount))
    val layoutEmptyActivatedCupons = Included(root.findViewById(R.id.layoutEmptyActivatedCupons))

    var viewModel: NewMyDiscountViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    fun setIsVisible(visible: Boolean) {
        // GONE, not INVISIBLE, so the search box also gives up its space in the header.
        IncludeHeader.appCompatEditTextSearchDiscount.visibility = if (visible) View.VISIBLE else View.GONE
    }

    init {
        observe { viewModel?.searchTextLiveData }
        observe { viewModel?.resultCount }
    }

    override fun render() {
        val model = viewModel ?: return
        val text = model.searchTextLiveData.value.orEmpty()
        // The text is set only when it differs, because setText would otherwise reset the cursor
        // and fire the field's text watchers on each render while the user types.
        if (IncludeHeader.fieldEditText.text?.toString() != text) IncludeHeader.fieldEditText.setText(text)
        // The count is both the plural quantity and the format argument. A null count is read as
        // 0, so both are 0; with 3 results both are 3.
        IncludeHeader.layoutResultsField.text =
            root.context.resources.getQuantityString(R.plurals.new_my_discount_results, model.resultCount.value ?: 0, model.resultCount.value ?: 0)
    }

    companion object {
        /**
         * Builds the binding around an existing view without inflating anything; every id is
         * looked up at once, so a missing view fails here.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentNewMyDiscountVerticalListBinding(bindingComponent, view)
    }
}
