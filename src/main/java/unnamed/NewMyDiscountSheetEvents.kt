package unnamed

import android.widget.Toast
import com.syverio.appcompania.R
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountGrouped
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHostFragment

/**
 * What Mi descuento's sheets do for the shared index-dispatched listeners and observers
 * (ErrorObserver, ProfileUserObserver, ProfileStateObserver, QuantitySetterCallback,
 * FragmentClickListener, ProfileItemClickListener), by the index each sheet gives.
 */
object NewMyDiscountSheetEvents {

    /** Filter sheet: 27 the order chosen (its text), 29 own card, 4 Puntos Colombia, 7 the parametrization. */
    fun onFilterChanged(owner: NewMyDiscountFilter, index: Int, value: Any?) {
        if (owner.view == null) return
        when (index) {
            27 -> owner.binding.orderLabel.text =
                (value as? String)?.takeIf { it.isNotEmpty() } ?: owner.getString(R.string.new_my_discount_order_by)
            7 -> if (value != null) {
                owner.viewModel.localizeCategories()
                owner.pushCategoriesToAdapter()
            }
        }
        owner.updateClearVisibility()
    }

    /** Filter sheet, an order option: 2 biggest discount first, 3 closest to expiry. */
    fun chooseOrder(owner: NewMyDiscountFilter, orderBy: Int) {
        owner.viewModel.filterState.orderBy = orderBy
        owner.viewModel.pendingSearchText.value = owner.getString(
            if (orderBy == 2) R.string.new_my_discount_order_by_percent else R.string.new_my_discount_order_by_expiry
        )
        owner.toggleOrderList(false)
    }

    /** "Limpiar": no category, the default order, both payment switches off. */
    fun clearFilter(owner: NewMyDiscountFilter) {
        val model = owner.viewModel
        model.filterState.categoriesList.forEach { it.isSelected = false }
        model.filterState.orderBy = 1
        model.pendingSearchText.value = ""
        model.isFilterVisible.value = false
        model.isSearchMode.value = false
        owner.pushCategoriesToAdapter()
        owner.updateClearVisibility()
    }

    /**
     * "Aplicar": the sheet's choices become the applied filter (own card and Puntos Colombia from
     * its switches), the sheet's order text is cleared from the search text it shares, and the
     * coupons the filter leaves open in the vertical list, with its chips.
     */
    fun applyFilter(owner: NewMyDiscountFilter, section: String?) {
        val model = owner.viewModel
        model.applyFilter(ownCard = model.isFilterVisible.value == true, puntosColombia = model.isSearchMode.value == true)
        model.pendingSearchText.value = ""
        val host = owner.requireParentFragment().parentFragment as NewMyDiscountHostFragment
        host.navigateToSearchResults("")
    }

    /** Grouped sheet: 28 a coupon of the group past the activation limit; 5 a coupon's status changed. */
    fun onGroupedChanged(owner: NewMyDiscountGrouped, index: Int, value: Any?) {
        if (owner.view == null || owner.context == null) return
        when (index) {
            28 -> if (value == true) {
                owner.viewModel.showGroupedActivationError.value = null
                Toast.makeText(owner.requireContext(), R.string.new_my_discount_grouped_limit, Toast.LENGTH_SHORT).show()
            }
            5 -> (value as? String)?.takeIf { it.isNotEmpty() }?.let { message ->
                owner.viewModel.couponStatusMessageWithoutBack.value = null
                Toast.makeText(owner.requireContext(), message, Toast.LENGTH_SHORT).show()
                refreshGroup(owner)
            }
        }
    }

    /** The group's rows drawn again from the view model's coupons (their active state now). */
    fun refreshGroup(owner: NewMyDiscountGrouped) {
        val shown = owner.args.discountModel
        val group = owner.viewModel.discounts.firstOrNull {
            it.code == shown.code && it.dhCouponId == shown.dhCouponId && it.pluNumber == shown.pluNumber
        } ?: return
        (owner.binding.discountsRecyclerView.adapter as? NewMyDiscountAdapter)
            ?.submitList(listOf(group.copy()) + group.innerDiscount.map { it.copy() })
    }
}
