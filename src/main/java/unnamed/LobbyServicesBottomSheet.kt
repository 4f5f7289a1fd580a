/*
 * Lists services in a four-column grid through a ServiceBarAdapter and acts as that adapter's
 * Listener. services can be set before the view exists, when the list is only stored and then
 * handed over in onViewCreated, or afterwards, when the setter also pushes it to the live adapter.
 * onDestroyView clears the adapter reference, so later assignments only store the list.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyRedirect
import com.syverio.appcompania.models.lobby.LobbyService

/**
 * All the lobby's services in a grid. Tapping one closes the sheet and hands its redirect to
 * onRedirect.
 */
class LobbyServicesBottomSheet(private val onRedirect: (LobbyRedirect?) -> Unit = {}) :
    BottomSheetDialogFragment(), ServiceBarAdapter.Listener {

    /** Services to list; the "all services" entry (position -1) is left out. */
    var services: List<LobbyService> = emptyList()
        set(value) {
            // Apart from the -1 entry, services keep the order they were given; no sorting happens
            // here.
            field = value.filter { it.position != -1 }
            // The adapter is null before onViewCreated and after onDestroyView, and then this call
            // is skipped.
            adapter?.services = field
        }

    private var adapter: ServiceBarAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_lobby_services, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView_allServices)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), SPAN_COUNT)
        val servicesAdapter = ServiceBarAdapter(this)
        servicesAdapter.services = services
        recyclerView.adapter = servicesAdapter
        adapter = servicesAdapter
    }

    override fun onDestroyView() {
        // Without clearing this, a later services assignment would reach an adapter whose view is
        // gone.
        adapter = null
        super.onDestroyView()
    }

    override fun onServiceClicked(
        lobbyService: LobbyService,
        lobbyServiceList: List<LobbyService>,
        viewHolder: ServiceBarAdapter.ViewHolder,
        position: Int
    ) {
        // The sheet is dismissed before the redirect runs, so it is already closing when the
        // caller navigates.
        dismiss()
        onRedirect(lobbyService.redirect)
    }

    companion object {
        /**
         * Number of columns in the services grid.
         */
        const val SPAN_COUNT = 4
    }
}
