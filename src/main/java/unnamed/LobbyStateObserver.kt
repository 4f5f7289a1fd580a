package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.models.lobby.LobbyParametrization
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Observer of the lobby's state values; index tells which: 0 lobbyResponse (the lobby
 * parametrization), 1 userSegment, 2 pointsBalance, 3 frequentProducts, 4 cartError,
 * 5 lobbyPreLoaded. Values wrapped in Event are taken once (userSegment is only peeked, as the
 * fragment reads it again).
 */
class LobbyStateObserver(private val fragment: LobbyFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> {
                val parametrization = take(value) as? LobbyParametrization ?: return
                bindLobby(parametrization)
            }
            1 -> onSegment(if (value is Event<*>) value.peekContent() else value)
            2 -> {
                val state = take(value) as? PcoActionState ?: return
                fragment.handlePcoActionState(state)
            }
            // The products changed: the section shows only with enough of them.
            3 -> fragment.updateCarouselVisibility(true)
            4 -> {
                val error = take(value) ?: return
                fragment.logCrashlytics("cart: " + errorText(error))
            }
            // The stored lobby is on screen: a pending deep link or closed banner can be handled,
            // and the first-time tour shown.
            5 -> if (take(value) == true) {
                fragment.handleDeepLink()
                fragment.checkClosedBanner(false)
                (fragment.activity as? MainActivity)?.showLobbyOnboarding(fragment)
            }
        }
    }

    /** The parametrization fills the service bar, its detail panels, the halls and the banner world. */
    private fun bindLobby(parametrization: LobbyParametrization) {
        fragment.lobbyParametrization = parametrization
        fragment.isParametrizationApplied = true
        fragment.lobbyRequestState = LobbyRequestState(false, System.currentTimeMillis())
        val binding = fragment.fragmentLobbyBinding

        val servicesBar = parametrization.servicesBar
        if (servicesBar.visible) {
            val services = servicesBar.mainTabs.filter { it.visible == true }.sortedBy { it.position }
            fragment.itemListServiceBarAdapter.services = services
            fragment.itemListServiceBarAdapter.notifyDataSetChanged()
            binding.recyclerViewServicebar.visible()
            // A logged user's open orders are asked for once the bar holds its "orders" service, so
            // the service shows its badge and the orders panel its banner.
            if (services.any { it.redirect?.getValue() == "orders" } && !fragment.lobbyViewModel.isUserNotLogged()) {
                fragment.checkOpenOrders()
            }
        } else {
            binding.recyclerViewServicebar.gone()
        }
        LobbyPcoPanel(fragment).bind()
        for (detail in servicesBar.mainDetails.orEmpty()) {
            val adapter = when (detail.id) {
                "wallet" -> fragment.walletServicesAdapter
                "storeServices" -> fragment.storeServicesAdapter
                else -> null
            } ?: continue
            adapter.items = detail.options
            adapter.notifyDataSetChanged()
        }

        val halls = parametrization.mainHalls
        if (halls.visible) {
            fragment.itemlistHallsNestedAdapter.items = halls.rows.sortedBy { it.position }
            fragment.itemlistHallsNestedAdapter.notifyDataSetChanged()
            binding.constraintLayoutHallsContainer.visible()
        } else {
            binding.constraintLayoutHallsContainer.gone()
        }

        if (parametrization.sectionBannersWorld?.visible == true) {
            val worlds = parametrization.bannersWorld.orEmpty().filter { it.visible == true }.sortedBy { it.position }
            binding.recyclerViewBannerWorld.visible()
            fragment.setupBannerWorld(worlds)
        } else {
            binding.recyclerViewBannerWorld.gone()
        }

        fragment.applyUserSegment(parametrization)
        fragment.finishTrace("parametrization")
    }

    /** Loading runs the header's shimmer; a settled segment (Loaded or Error) is shown. */
    private fun onSegment(state: Any?) {
        val shimmer = fragment.fragmentLobbyBinding.widgetHeader.shimmerSegment
        if (state is SegmentState.Loading) {
            shimmer.startShimmer()
        } else if (state is SegmentState.Loaded || state is SegmentState.Error) {
            shimmer.stopShimmer()
            fragment.finishTrace("segment")
            if (fragment.isParametrizationApplied) {
                fragment.applyUserSegment(fragment.lobbyParametrization)
            }
        }
    }

    private fun take(value: Any?): Any? = if (value is Event<*>) value.getContentIfNotHandled() else value

    private fun errorText(error: Any): String = when (error) {
        is String -> error
        is ServiceError -> error.message ?: error.code ?: ""
        is List<*> -> error.filterIsInstance<ServiceError>().joinToString { it.message ?: it.code ?: "" }
        is Throwable -> error.message ?: error.toString()
        else -> error.toString()
    }
}
