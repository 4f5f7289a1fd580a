package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.R
import com.syverio.appcompania.models.fashion.FilterPlp
import com.syverio.appcompania.viewmodels.fashion.FashionFilterViewModel

/**
 * The app's bottom menus by kind, closed with onCloseCallBack. Kind DELIVERY_METHODS (1) is the
 * delivery-method menu, MyShoppingDeliveryMethodsBottomMenu, shown in its place (every other caller
 * of the menu names that class; the fashion list names both of its sheets by this name, so its
 * kind 1 is passed on from here); kind FASHION_FILTERS (8) is the fashion list's own sheet: its sort and the filters of the list's products
 * (kept under "DataCategoryFilterList" by the list's search), the chosen ones saved where the list
 * reads them ("DataSelectedFilterList", storage "orderBy") when "Aplicar" is tapped.
 */
class DialogFragmentWrapper(
    val type: Int = FASHION_FILTERS,
    private val onCloseCallBack: () -> Unit = {},
    private val title: String = ""
) : BottomSheetDialogFragment() {

    private var shownInstead: MyShoppingDeliveryMethodsBottomMenu? = null

    /** Kind MY_LISTS (12): the products to save in one of my lists (the add-to-list sheet, shown in its place). */
    var items: ArrayList<com.syverio.appcompania.models.myshopping.OrderItems>? = null

    override fun show(manager: FragmentManager, tag: String?) {
        if (type == DELIVERY_METHODS) {
            shownInstead = MyShoppingDeliveryMethodsBottomMenu(DELIVERY_METHODS) { onCloseCallBack() }
                .also { it.show(manager, tag) }
        } else if (type == MY_LISTS) {
            MyShoppingMyListsBottomMenu(MY_LISTS).also { it.items = items }.show(manager, tag)
        } else {
            super.show(manager, tag)
        }
    }

    override fun dismiss() {
        shownInstead?.dismiss() ?: super.dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_fashion_filters, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(this, AppViewModelFactory(requireActivity().application))
            .get(FashionFilterViewModel::class.java)
        val context = requireContext()
        val storage = StorageDataHelper(context)
        view.findViewById<TextView>(R.id.fashionFilterTitle).text = savedInstanceState?.getString("title") ?: title

        val sort = view.findViewById<RadioGroup>(R.id.fashionFilterSort)
        val current = storage.getString("orderBy").ifEmpty { SORTS.first() }
        SORTS.forEach { label ->
            sort.addView(RadioButton(context).apply {
                id = View.generateViewId()
                text = label
                isChecked = label == current
            })
        }

        val chosen = SharedPreferenceUtils.getSelectedFilters(context)
        viewModel.filtersLiveData.value = SharedPreferenceUtils.getCategoryFilterList(context)
        val values = view.findViewById<LinearLayout>(R.id.fashionFilterValues)
        val boxes = mutableListOf<Pair<CheckBox, FilterPlp>>()
        viewModel.filtersLiveData.value.orEmpty().filter { it.values != null }.forEach { filter ->
            val box = CheckBox(context).apply {
                text = "${filter.name}: ${filter.values?.name}"
                isChecked = chosen.any { it.values?.key == filter.values?.key && it.values?.value == filter.values?.value }
            }
            values.addView(box)
            boxes += box to filter
        }

        view.findViewById<Button>(R.id.fashionFilterApply).setOnClickListener {
            viewModel.selectedFilters = ArrayList(boxes.filter { it.first.isChecked }.map { it.second.copy(selected = true) })
            val orderBy = view.findViewById<RadioButton>(sort.checkedRadioButtonId)?.text?.toString() ?: current
            viewModel.resultLiveData.value = FilterResult(viewModel.selectedFilters, orderBy)
            SharedPreferenceUtils.saveSelectedFilters(viewModel.selectedFilters, context)
            storage.putString("orderBy", orderBy)
            dismiss()
            onCloseCallBack()
        }
    }

    companion object {
        const val DELIVERY_METHODS = 1
        const val FASHION_FILTERS = 8
        const val MY_LISTS = 12
        /** The sort labels the fashion list maps to the search's orderBy. */
        val SORTS = listOf("Relevancia", "Más vendidos", "Descuento", "Menor precio", "Mayor precio")
    }
}
