package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.models.lobby.LobbyDepartments
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer of lobby events; index tells which: 0 couponDetailEvent, 1 departments, 2 syncResult
 * (discount cart), 3 searchTracking, 4 frequentProductsState, 5 removeResult (discount cart).
 * Values wrapped in Event are taken once.
 */
class LobbyEventObserver(private val fragment: LobbyFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val content = if (value is Event<*>) value.getContentIfNotHandled() else value
        when (index) {
            // A coupon's detail opens in Mi descuento (after login for a guest).
            0 -> if (content is CouponAction.Detail) {
                fragment.openMyDiscountWithLogin(content.coupon.pluNumber)
            }
            1 -> bindDepartments(content)
            2, 5 -> if (content != null) fragment.updateDiscountCarousel()
            // The search was tapped: the tab is reported (when named) and the search opens.
            3 -> if (content != null && content != false) {
                if (content is String && content.isNotBlank()) fragment.trackTab(content)
                fragment.navigateToSearch()
            }
            4 -> onFrequentProducts(content)
        }
    }

    /**
     * The department blocks go to the list below the categories, those whose location is
     * "before" to the list above them. A Pair holds (after, before) already split.
     */
    private fun bindDepartments(content: Any?) {
        val after: List<LobbyDepartments>
        val before: List<LobbyDepartments>
        if (content is Pair<*, *>) {
            after = (content.first as? List<*>)?.filterIsInstance<LobbyDepartments>().orEmpty()
            before = (content.second as? List<*>)?.filterIsInstance<LobbyDepartments>().orEmpty()
        } else {
            val all = (content as? List<*>)?.filterIsInstance<LobbyDepartments>() ?: return
            before = all.filter { it.location.equals("before", ignoreCase = true) }
            after = all - before.toSet()
        }
        val binding = fragment.fragmentLobbyBinding
        val shownAfter = after.filter { it.visible == true }
        val shownBefore = before.filter { it.visible == true }
        fragment.itemlistDepartmentsNestedAdapter.items = shownAfter
        fragment.itemlistDepartmentsNestedAdapter.notifyDataSetChanged()
        fragment.itemlistDepartmentsBeforeNestedAdapter.items = shownBefore
        fragment.itemlistDepartmentsBeforeNestedAdapter.notifyDataSetChanged()
        if (shownAfter.isEmpty()) binding.recyclerViewDepartments.gone() else binding.recyclerViewDepartments.visible()
        if (shownBefore.isEmpty()) binding.recyclerViewDepartmentsBefore.gone() else binding.recyclerViewDepartmentsBefore.visible()
    }

    /**
     * (loaded, isRefresh): loaded products show the carousel, in the section's own title and
     * colours when its parametrization shows it, else it hides. Either way the trace ends.
     */
    private fun onFrequentProducts(content: Any?) {
        val state = content as? Pair<*, *> ?: return
        fragment.finishTrace("FrecuentProducts")
        val carousel = fragment.lobbyViewModel.frequentProductsCarousel
        if (state.first == true && carousel != null) {
            fragment.bindFrequentProducts(carousel, carousel.visible)
        } else {
            fragment.updateCarouselVisibility(false)
        }
    }
}
