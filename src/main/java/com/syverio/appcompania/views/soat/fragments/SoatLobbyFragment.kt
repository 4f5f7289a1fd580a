/*
 * Acts as the entry screen of the SOAT flow: it logs a page view, connects three click events to
 * observers, and may redirect at once to the list or the consultation screen. Creation checks two
 * stored flags, "isSoatGenerated" from SoatImageFragment and "isSoatListClear" from
 * SoatListFragment. Each flag is reset to false as soon as it is read, so each setting causes only
 * one redirect. onResume then combines MainActivity.appointmentChecked, the saved item count and
 * viewModel.registerVisibility to decide whether to open the list.
 */
package com.syverio.appcompania.views.soat.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider

import com.syverio.appcompania.R
import com.syverio.appcompania.models.soat.SoatItem
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

import unnamed.FirebaseAnalyticsHelper
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.LobbyBaseFragment
import unnamed.NavigationHelper
import unnamed.ProfileAddressObserver
import unnamed.ProfileStateObserver
import unnamed.ProfileUserObserver
import unnamed.SoatLobbyBinding
import unnamed.SoatLobbyFragmentDirections
import unnamed.SoatLobbyViewModel
import unnamed.StorageDataHelper

class SoatLobbyFragment : LobbyBaseFragment() {

    private lateinit var binding: SoatLobbyBinding
    internal lateinit var viewModel: SoatLobbyViewModel
    private lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    private lateinit var storageDataHelper: StorageDataHelper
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
        getFirebaseAnalytics().logPageView("Inicio", "Home", "SOAT")

        viewModel = ViewModelProvider(this)[SoatLobbyViewModel::class.java]

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_soat_lobby, container, false)
        binding.soatLobbyViewModel = viewModel

        viewModel.onClick.observe(viewLifecycleOwner, ProfileUserObserver(this, 16))

        viewModel.onWhatsAppClick.observe(viewLifecycleOwner, ProfileStateObserver(this, 21))

        viewModel.onCallClick.observe(viewLifecycleOwner, ProfileAddressObserver(this, 11))

        storageDataHelper = StorageDataHelper(requireContext())

        // Returning from a generated SOAT: go to the list if there are saved consultations
        if (getStorageDataHelper().getBoolean("isSoatGenerated")) {
            // Cleared so that onResume does not act on it, unless appointmentChecked with zero
            // saved items sets it again.
            viewModel.registerVisibility = false
            // Reset before navigating so that a later return to this screen does not redirect
            // again.
            getStorageDataHelper().saveBoolean("isSoatGenerated", false)
            if (getSoatCount() > 0) {
                NavigationHelper.findNavController(this)
                    .navigate(SoatLobbyFragmentDirections.actionSoatLobbyFragmentToSoatListFragment())
            } else {
                NavigationHelper.findNavController(this)
                    .navigate(SoatLobbyFragmentDirections.actionSoatLobbyFragmentToConsultSoatFragment())
            }
        }

        if (getStorageDataHelper().getBoolean("isSoatListClear")) {
            // Consumed before navigating, so only the first lobby creation after an emptied list
            // is redirected.
            getStorageDataHelper().saveBoolean("isSoatListClear", false)
            NavigationHelper.findNavController(this)
                .navigate(SoatLobbyFragmentDirections.actionSoatLobbyFragmentToConsultSoatFragment())
        }

        BottomNavigationVisibilityUtil.setVisibility(
            viewLifecycleOwner.lifecycle,
            homeActivityViewModel,
            false
        )
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    /**
     * Returns the length of the first stored array, and 0 on any exception. A null read makes the
     * cast to a non-null Array throw, which yields 0. Null entries are counted, so [a, null] gives
     * 2, while SoatListFragment would show one item.
     */
    private fun getSoatCount(): Int {
        return try {
            val soatItems =
                getStorageDataHelper().readSoatItems(requireContext())?.get(0) as Array<SoatItem>
            if (soatItems.isNotEmpty()) {
                soatItems.size
            } else {
                0
            }
        } catch (e: Exception) {
            0
        }
    }

    override fun onResume() {
        super.onResume()
        // Throws ClassCastException if this fragment is hosted by an activity other than
        // MainActivity.
        val appointmentChecked = (activity as MainActivity).appointmentChecked

        val soatCount = getSoatCount()
        // Example: appointmentChecked true with 0 items sets registerVisibility. The block below
        // then skips navigation and resets both values.
        if (appointmentChecked && soatCount == 0) {
            viewModel.registerVisibility = true
        }

        if (viewModel.registerVisibility) {
            // Example: registerVisibility true with 3 saved items opens the list. Either way, both
            // values are reset so that the next resume does nothing unless they are set again.
            if (soatCount > 0) {
                NavigationHelper.findNavController(this)
                    .navigate(SoatLobbyFragmentDirections.actionSoatLobbyFragmentToSoatListFragment())
            }
            viewModel.registerVisibility = false
            (activity as MainActivity).appointmentChecked = false
        }
    }

    /**
     * firebaseAnalytics is only initialized in onCreateView, so this getter must not be called
     * before then.
     */
    fun getFirebaseAnalytics(): FirebaseAnalyticsHelper {
        return firebaseAnalytics
    }

    fun getStorageDataHelper(): StorageDataHelper {
        return storageDataHelper
    }
}
