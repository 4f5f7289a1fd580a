/*
 * Lists the saved SOAT consultations with swipe handling and asks for confirmation before one is
 * deleted. onCreateView logs a page view, connects four view-model events to observers, loads
 * stored items into viewModel.soatItems, and then builds the adapter and attaches an
 * ItemTouchHelper that uses it as its callback. When storage holds no items, it sets
 * "isSoatListClear" and raises onError. SoatLobbyFragment consumes that flag and opens the
 * consultation screen. The storage helper is created in onCreateView, so getStorageDataHelper and
 * loadSoatItems only work after that point.
 */
package com.syverio.appcompania.views.soat.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper

import com.syverio.appcompania.R
import com.syverio.appcompania.models.soat.SoatItem
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

import unnamed.AnalyticsLogger
import unnamed.BundleBuilder
import unnamed.DeleteCancelClickListener
import unnamed.DeleteConfirmClickListener
import unnamed.DialogSoatDeleteBinding
import unnamed.FirebaseAnalyticsHelper
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.ListBaseFragment
import unnamed.ProfileAddressObserver
import unnamed.ProfileErrorObserver
import unnamed.ProfileStateObserver
import unnamed.ProfileUserObserver
import unnamed.SoatListAdapter
import unnamed.SoatListBinding
import unnamed.SoatListViewModel
import unnamed.StorageDataHelper

class SoatListFragment : ListBaseFragment() {

    private lateinit var binding: SoatListBinding
    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: SoatListViewModel
    private lateinit var storageDataHelper: StorageDataHelper
    internal lateinit var adapter: SoatListAdapter
    private lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        BottomNavigationVisibilityUtil.setVisibility(
            viewLifecycleOwner.lifecycle,
            homeActivityViewModel,
            false
        )
        firebaseAnalytics.logPageView("Resultados SOAT", "Consulta tu SOAT", "SOAT")

        viewModel = ViewModelProvider(this)[SoatListViewModel::class.java]

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_soat_list, container, false)
        binding.soatListViewModel = viewModel

        storageDataHelper = StorageDataHelper(requireContext())

        viewModel.onError.observe(viewLifecycleOwner, ProfileErrorObserver(this, 10))

        viewModel.onClick.observe(viewLifecycleOwner, ProfileUserObserver(this, 15))

        viewModel.onSoatClick.observe(viewLifecycleOwner, ProfileStateObserver(this, 20))

        viewModel.onDeleteClick.observe(viewLifecycleOwner, ProfileAddressObserver(this, 10))

        loadSoatItems()

        // Runs after loadSoatItems so that the count reflects the items just loaded.
        viewModel.onItemCount()

        // The adapter starts with its own new empty list, which is separate from
        // viewModel.soatItems filled above.
        adapter = SoatListAdapter(this, requireContext(), binding.recyclerViewSoatConsultation, mutableListOf())

        // Swipe handling on the consultation list
        val itemTouchHelper = ItemTouchHelper(adapter)

        // Until it is attached, the adapter's swipe callback never receives touch events from the
        // list.
        itemTouchHelper.attachToRecyclerView(binding.recyclerViewSoatConsultation)

        binding.lifecycleOwner = this

        return binding.root
    }

    fun getStorageDataHelper(): StorageDataHelper {
        return storageDataHelper
    }

    private fun loadSoatItems(){
        // The view model is scoped to the fragment and survives view recreation, so clearing first
        // keeps a second onCreateView from adding every item twice.
        viewModel.soatItems.clear()

        // A null result from readSoatItems, or a null first element, falls back to an empty array.
        // A first element that is not an array throws ClassCastException.
        var soatArray = getStorageDataHelper().readSoatItems(requireContext())?.get(DEFAULT_INDEX) as Array<SoatItem?>?
            ?: emptyArray<SoatItem?>()
        // Null entries are skipped: [a, null, b] adds a and b. An array holding only nulls has a
        // non-zero size, so it leaves the list empty without taking the else branch.
        if (soatArray.size > DEFAULT_INDEX) {
            for (soatItem in soatArray){
                if (soatItem != null){
                    viewModel.soatItems.add(soatItem)
                }
            }
        } else{
            // SoatLobbyFragment reads and clears this flag on its next creation and then navigates
            // to the consultation screen.
            getStorageDataHelper().saveBoolean("isSoatListClear", true)
            viewModel.onError.value = true
        }
    }

    /**
     * Logs a pageview for the delete popup and then shows a confirmation dialog. The position is
     * passed to the confirm listener, and the cancel listener only receives the dialog.
     */
    fun showDeleteDialog(position: Int) {
        val context = requireContext()
        val previousScreen = getString(R.string.analytics_firebase_principal_name)
        val bundle = BundleBuilder.create(
            "event_name",
            "pageview",
            "screen_name",
            "Eliminar consulta // popup"
        )
        bundle.putString("previous_screen", previousScreen)
        AnalyticsLogger.putStringAndLogEvent(bundle, "flow", "SOAT", context, "pageview", bundle)

        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_soat_delete, null)
        val dialogBinding = DialogSoatDeleteBinding.bind(dialogView)

        val alertDialog = AlertDialog.Builder(requireContext())
            .setView(dialogView)
            .setTitle("")
            .show()

        // Called after show() and still effective, so back presses and outside taps cannot dismiss
        // the dialog and only its two buttons close it.
        alertDialog.setCancelable(false)
        // Makes the window behind the custom layout transparent so that only the layout's own
        // background is drawn.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialogBinding.buttonSoatDeleteCancel.setOnClickListener(DeleteCancelClickListener(this, alertDialog))

        dialogBinding.buttonSoatDeleteConfirm.setOnClickListener(
            DeleteConfirmClickListener(this, alertDialog, position, 2)
        )
    }
}
