/*
 * Shows the product list's filters in a sheet built in code. It parses the "filters" argument into
 * FilterPlp entries, marks the saved ones as selected, and draws one button per filter name.
 * Tapping a name has the view model fill filteredList, and its observer redraws the checkboxes.
 * Ticking a box flips that entry's selected flag in place. Apply dismisses the sheet and passes
 * the ticked entries to a listener among the parent's fragments.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syverio.appcompania.R
import com.syverio.appcompania.models.fashion.FilterPlp
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPFilterViewModel

/**
 * The product list's filter screen (a sheet over the list): the list's filter groups; a group
 * shows its values (MyShoppingPLPFilterViewModel.filterByName) to tick; "Aplicar" hands the ticked
 * values to the list (FilterAdapter.Listener.onFilterApplied), "Limpiar" unticks them all.
 */
class MyShoppingPLPFilterFragment : BottomSheetDialogFragment() {

    val viewModel: MyShoppingPLPFilterViewModel by viewModels()
    private lateinit var valuesLayout: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments or a missing "filters" key parse as an empty list, and a null result
        // from Gson also falls back to an empty list.
        val json = arguments?.getString("filters") ?: "[]"
        val filters: ArrayList<FilterPlp> = Gson().fromJson(json, object : TypeToken<ArrayList<FilterPlp>>() {}.type) ?: ArrayList()
        val selected = SharedPreferenceUtils.getSelectedFilterList(requireContext())
        // An entry counts as chosen when a saved filter has the same name and the same
        // values.value, so entries that share a name are matched one by one.
        filters.forEach { filter -> filter.selected = selected.any { it.name == filter.name && it.values?.value == filter.values?.value } }
        viewModel.filterList = filters
        // Starts empty, so no values show until a group is tapped.
        viewModel.filteredList.value = ArrayList()

        val context = requireContext()
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        layout.addView(TextView(context).apply { setText(R.string.plp_filter_title); textSize = 18f })
        val groups = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        // distinct keeps one button per group even though each value is its own entry.
        for (name in filters.map { it.name }.distinct()) {
            groups.addView(Button(context).apply {
                text = name
                setOnClickListener { viewModel.currentFilterName = name; viewModel.filterByName(name) }
            })
        }
        layout.addView(groups)
        valuesLayout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        layout.addView(ScrollView(context).apply { addView(valuesLayout) })
        layout.addView(Button(context).apply {
            setText(R.string.plp_filter_clear)
            // Clearing unticks every entry but redraws only the values currently shown.
            setOnClickListener { viewModel.filterList.forEach { it.selected = false }; showValues(viewModel.filteredList.value) }
        })
        layout.addView(Button(context).apply {
            setText(R.string.plp_filter_apply)
            setOnClickListener { apply() }
        })
        viewModel.filteredList.observe(this) { showValues(it) }
        return layout
    }

    private fun showValues(values: List<FilterPlp>?) {
        valuesLayout.removeAllViews()
        for (filter in values.orEmpty().filter { it.values != null }) {
            valuesLayout.addView(CheckBox(requireContext()).apply {
                text = filter.values?.name ?: filter.values?.value
                // isChecked is set before the listener is attached, so restoring the state does
                // not write back to the entry.
                isChecked = filter.selected
                setOnCheckedChangeListener { _, checked -> filter.selected = checked }
            })
        }
    }

    private fun apply() {
        val chosen = viewModel.filterList.filter { it.selected && it.values != null }
        // The first fragment next to this sheet that implements the listener gets the result; if
        // there is none, the choice is dropped.
        val listener = parentFragmentManager.fragments.filterIsInstance<FilterAdapter.Listener>().firstOrNull()
        dismissAllowingStateLoss()
        listener?.onFilterApplied(chosen)
    }
}
