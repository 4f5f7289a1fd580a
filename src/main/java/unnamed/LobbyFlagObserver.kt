package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.models.lobby.LobbyRedirect
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import java.util.Timer

/**
 * Observer of lobby flags; index tells which: 0 highDemandEvent, 1 turnMessage, 2 bannersResponse,
 * 3 isBannerLoading, 4 cartResult, 5 discountsSummary. Values wrapped in Event are taken once.
 */
class LobbyFlagObserver(private val fragment: LobbyFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val content = if (value is Event<*>) value.getContentIfNotHandled() else value
        when (index) {
            // The redirect needs high demand checked: its sheet opens (unless already shown).
            0 -> if (content == true && !fragment.highDemandBottomSheet.isAdded) {
                fragment.highDemandBottomSheet.show(
                    fragment.requireActivity().supportFragmentManager, "HighDemandBottomSheet"
                )
            }
            1 -> if (content is String && content.isNotBlank()) fragment.showToast(content)
            2 -> {
                val banners = (content as? List<*>)?.filterIsInstance<LobbyRedirect>() ?: return
                bindBanners(banners)
            }
            3 -> if (content is Boolean) {
                if (content) fragment.fragmentLobbyBinding.recyclerViewBanners.gone()
                else fragment.fragmentLobbyBinding.recyclerViewBanners.visible()
            }
            4 -> if (content != null) fragment.updateDiscountCarousel()
            // The discounts' summary changed: the list is drawn again with the current config.
            5 -> if (content != null) {
                fragment.discountsAdapter.discountsConfig = fragment.lobbyViewModel.getDiscountsConfig()
                fragment.discountsAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The banners fill their carousel, which starts in the middle of its endless range aligned to
     * the first banner and moves one page every 5 s (AutoScrollTask type 1).
     */
    private fun bindBanners(banners: List<LobbyRedirect>) {
        val binding = fragment.fragmentLobbyBinding
        fragment.lobbyViewModel.isBannerLoading.value = false
        fragment.bannersTimer.cancel()
        fragment.bannersTimer = Timer()
        val adapter = fragment.bannersAdapter
        adapter.items = banners
        adapter.notifyDataSetChanged()
        if (banners.isEmpty()) {
            binding.recyclerViewBanners.gone()
        } else {
            binding.recyclerViewBanners.visible()
            var start = Int.MAX_VALUE / 2
            while (start % banners.size != 0) {
                start--
            }
            fragment.departmentsPageIndex = start
            binding.recyclerViewBanners.scrollToPosition(start)
            if (banners.size > 1) {
                fragment.bannersTimer.scheduleAtFixedRate(fragment.AutoScrollTask(1), 5000L, 5000L)
            }
            fragment.trackPromotion(0, banners[0], "view_promotion")
        }
        adapter.traceTracker.finish()
    }
}
