package unnamed

import android.view.View
import com.syverio.appcompania.R
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * The lobby's Puntos Colombia panel (layoutPco). It shows while the "pco" service is open
 * (isPcoVisible) and Firestore lets the balance show (isPcoBalanceVisible, from
 * nativePuntosVisibility); it holds a loading text while the balance is asked for, then the points
 * (pointData) or an error.
 */
class LobbyPcoPanel(private val fragment: LobbyFragment) {

    /** Follows the view model for the life of the fragment's view; bound once per view. */
    fun bind() {
        val root = fragment.fragmentLobbyBinding.layoutPco.root
        if (root.getTag(R.id.layout_pco) != null) return
        root.setTag(R.id.layout_pco, this)
        val owner = fragment.viewLifecycleOwner
        val model = fragment.lobbyViewModel
        model.isPcoVisible.observe(owner) { render() }
        model.isPcoBalanceVisible.observe(owner) { render() }
        model.loadingPco.observe(owner) { render() }
        model.pointData.observe(owner) { render() }
    }

    private fun render() {
        val model = fragment.lobbyViewModel
        val panel = fragment.fragmentLobbyBinding.layoutPco
        if (model.isPcoVisible.value != true || model.isPcoBalanceVisible.value != true) {
            panel.root.visibility = View.GONE
            return
        }
        panel.root.visibility = View.VISIBLE
        val data = model.pointData.value
        when {
            model.loadingPco.value == true -> {
                panel.textViewPcoPoints.text = fragment.getString(R.string.lobby_pco_loading)
                panel.textViewPcoDetail.text = ""
            }
            data == null || data.isError -> {
                panel.textViewPcoPoints.text = ""
                panel.textViewPcoDetail.text = fragment.getString(R.string.lobby_pco_error)
            }
            else -> {
                panel.textViewPcoPoints.text = fragment.getString(R.string.lobby_pco_points, data.points)
                panel.textViewPcoDetail.text = if (data.expiringPoints.isNotEmpty() && data.expiringPoints != "0") {
                    fragment.getString(R.string.lobby_pco_expiring, data.expiringPoints, data.expirationDate)
                } else {
                    ""
                }
            }
        }
    }
}
