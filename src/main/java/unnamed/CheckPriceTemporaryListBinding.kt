/*
 * Looks up the temporary price list's views once, then redraws the total, the empty state and the
 * next button from the bound view model. Setting viewModel rebinds. render reads the same three
 * values that init passes to observe.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.checkprice.CheckPriceTemporaryListViewModel

/**
 * Binding of check_price_temporary_list: the toolbar's button, the products, the units (which the
 * screen writes), the total, the empty state, the underlined link and "next" (enabled while
 * progress holds).
 */
class CheckPriceTemporaryListBinding private constructor(root: View) : ViewModelBinding(null, root) {

    /** The toolbar row. */
    class Toolbar(root: View) {
        /**
         * Looked up inside the toolbar view, not the whole layout.
         */
        val actionButton: Button = root.findViewById(R.id.actionButton)
    }

    val toolbar = Toolbar(root.findViewById(R.id.toolbar))
    val productsRecycler: RecyclerView = root.findViewById(R.id.productsRecycler)
    val emptyText: TextView = root.findViewById(R.id.emptyText)
    val unitsText: TextView = root.findViewById(R.id.unitsText)
    val totalText: TextView = root.findViewById(R.id.totalText)
    val linkText: TextView = root.findViewById(R.id.linkText)
    val nextButton: Button = root.findViewById(R.id.nextButton)

    var viewModel: CheckPriceTemporaryListViewModel? = null
        set(value) { field = value; bindViewModel() }

    init {
        observe { viewModel?.totalPrice }
        observe { viewModel?.empty }
        observe { viewModel?.progress }
    }

    /**
     * With no view model bound, render returns and leaves the views as they are.
     */
    override fun render() {
        val model = viewModel ?: return
        val total = model.totalPrice.value.orEmpty()
        // A null or empty total blanks the text. Otherwise a total such as "12.500" is placed into
        // the check_price_list_total string.
        totalText.text = if (total.isEmpty()) "" else root.context.getString(R.string.check_price_list_total, total)
        val empty = model.empty.value == true
        // Only empty == true shows the empty text and hides the products; null or false shows the
        // products.
        emptyText.visibility = if (empty) View.VISIBLE else View.GONE
        productsRecycler.visibility = if (empty) View.GONE else View.VISIBLE
        // A null progress leaves the button disabled.
        nextButton.isEnabled = model.progress.value == true
    }

    companion object {
        /**
         * The constructor is private, so this is the way to build the binding.
         */
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attach: Boolean) =
            CheckPriceTemporaryListBinding(inflater.inflate(R.layout.check_price_temporary_list, container, attach))
    }
}
