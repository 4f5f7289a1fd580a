/*
 * Shows a sticker collection screen with two parts: a live Firestore document supplies the banner,
 * the star images, the event state and a maximum, and a separate request loads the user's
 * stickers. onCreateView builds the binding, an adapter and the observers, then subscribes to the
 * "nativeStickerEvent" collection if the network is up. Each snapshot goes through
 * applyRemoteConfig, which stores fields in the view model's firebaseData, pushes them into the
 * binding and calls fetchStickerEvent. The subscription lives in a field from onCreateView until
 * onDestroyView removes it.
 */
package com.syverio.appcompania.views.stickers.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import java.util.UUID
import kotlinx.coroutines.launch
import unnamed.BaseFragment
import unnamed.FragmentStickersBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.NetworkChecker
import unnamed.SharedPreferenceUtils
import unnamed.StickersRequest
import unnamed.AppTokens
import unnamed.StickersAdapter
import unnamed.StickersViewModel
import unnamed.UserProfile

class StickersFragment : BaseFragment() {

    companion object {
        const val STICKERS_DEFAULT_INDEX = 0
    }

    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    lateinit var viewModel: StickersViewModel
    lateinit var binding: FragmentStickersBinding
    /**
     * Set only when onCreateView registers the Firestore listener, and cleared in onDestroyView.
     */
    private var stickerConfigRegistration: ListenerRegistration? = null


    /**
     * Does nothing when offline. Otherwise the loading flag goes true before the stored tokens and
     * profile are read. This method resets it to false only when either is missing; on the other
     * path the request runs inside viewModel.launch.
     */
    fun fetchStickerEvent(){

        if (NetworkChecker.isNetworkAvailable(requireContext())) {
            viewModel.loadingLiveData.value = true
            viewModel.stickerList.clear()
            val tokens: AppTokens? = SharedPreferenceUtils.getAppTokens(viewModel.appContext, 1)
            val userProfile: UserProfile? = SharedPreferenceUtils.getUserProfile(viewModel.appContext)

            if (tokens != null && userProfile != null) {
                // "C.E" categories are user type 3, everything else type 2
                val userType = when (userProfile.category) {
                    "C.E", "C.E." -> 3
                    "C.C", "C.C." -> 2
                    else -> 2
                }
                val userId = userProfile.userId?.toInt()
                // Every call builds the request with a new random UUID string.
                val stickersRequest = StickersRequest(userId!!, userType, UUID.randomUUID().toString())
                viewModel.launch {
                    viewModel.fetchStickers(tokens, stickersRequest)
                }
            } else {
                viewModel.loadingLiveData.value = false
            }
        }
    }

    /**
     * A missing key gives null and leaves the matching firebaseData value unchanged, so a null
     * map, as from an empty collection, changes nothing. A field of the wrong type makes its cast
     * throw, and the catch then blanks and hides the banner. The binding updates and the fetch run
     * only when imagenBanner is non-empty.
     */
    fun applyRemoteConfig(data: Map<String, Any?>?) {
        try {
            val eventActive = data?.get("eventActive") as Boolean?
            val imagenBanner = data?.get("imagenBanner") as String?
            val imagenStart = data?.get("imagenStart") as String?
            val imagenEmptyStar = data?.get("imagenEmptyStar") as String?
            val max = data?.get("max") as Number?
            val urlEvent = data?.get("urlEvent") as String?


            if (!urlEvent.isNullOrEmpty()) {
                viewModel.firebaseData.urlEvent = urlEvent
            }
            if (!imagenStart.isNullOrEmpty()) {
                viewModel.firebaseData.imagenStart = imagenStart
            }
            eventActive?.let {
                viewModel.firebaseData.eventActive= it
            }

            if (!imagenEmptyStar.isNullOrEmpty()) {
                viewModel.firebaseData.imagenEmptyStar = imagenEmptyStar
            }

            if (!imagenBanner.isNullOrEmpty()) {
                // The literal string "null" blanks and hides the banner and keeps the earlier
                // maxEvent; any other value also sets maxEvent from max.
                if (imagenBanner == "null") {
                    viewModel.firebaseData.imagenBanner = ""
                    binding.bannerImage.visibility = View.GONE
                } else {
                    viewModel.firebaseData.imagenBanner = imagenBanner
                    viewModel.firebaseData.maxEvent = max!!.toInt()
                }
                // The binding reads from firebaseData, not the locals, so a field missing from
                // this snapshot shows what an earlier snapshot or the defaults stored.
                binding.imagenStart = viewModel.firebaseData.imagenStart
                binding.imagenEmptyStar = viewModel.firebaseData.imagenEmptyStar
                binding.imagenBanner = viewModel.firebaseData.imagenBanner
                binding.maxEvent = viewModel.firebaseData.maxEvent
                binding.stickersState = viewModel.uiState
                binding.eventActive = viewModel.firebaseData.eventActive
                // Each qualifying snapshot lands here, so every change to the Firestore document
                // starts a new sticker request.
                fetchStickerEvent()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            viewModel.firebaseData.imagenBanner = ""
            binding.bannerImage.visibility = View.GONE
            binding.imagenBanner = viewModel.firebaseData.imagenBanner
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        BottomNavigationVisibilityUtil.setVisibility(viewLifecycleOwner.lifecycle, homeActivityViewModel, false)
        viewModel = ViewModelProvider(this)[StickersViewModel::class.java]
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_stickers, container, false)
        binding.stickersState = viewModel.uiState
        // 30 empty sticker slots
        val stickers = mutableListOf<Boolean>()
        for (i in 1..30) {
            stickers.add(false)
        }
        binding.adapter = StickersAdapter(stickers, viewModel.firebaseData)
        binding.setupLayout()
        binding.setupViews()
        // These starting values stay until a snapshot arrives: no star image, and the event shown
        // as inactive.
        binding.imagenStart = ""
        binding.eventActive = false

        binding.closeButton.setOnClickListener {
            findNavController().navigate(R.id.action_stickersFragment_to_homeFragment)
        }

        binding.toolbarLayout.actionButton.setOnClickListener {

            findNavController().navigate(R.id.action_stickersFragment_to_historyFragment)
        }

        // A true value shows the loading view and starts it; a false value hides it and stops it.
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { isLoading ->
            binding.loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE

            if (isLoading) {
                binding.loadingView.start()
            }else{
                binding.loadingView.stop()
            }
        }

        // Any emission only reveals the recycler; this fragment does not use the list itself.
        viewModel.stickersLiveData.observe(viewLifecycleOwner) { stickerList ->
            binding.stickersRecycler.visibility = View.VISIBLE
        }

        // The list stays hidden and the loading view runs until data arrives. If the network check
        // below fails, no listener is registered and no fetch starts from this screen.
        val errorVisibility = View.GONE
        binding.stickersRecycler.visibility = errorVisibility
        binding.loadingView.visibility = View.VISIBLE
        binding.loadingView.start()

        if (NetworkChecker.isNetworkAvailable(requireContext())) {
            val firestore = FirebaseFirestore.getInstance()
            val collectionRef: Query = firestore.collection("nativeStickerEvent")
            // Only the first document is used. A failed snapshot arrives as null and becomes a
            // null map.
            stickerConfigRegistration = collectionRef.addSnapshotListener { snapshot, _ ->
                applyRemoteConfig(snapshot?.documents?.firstOrNull()?.data)
            }
        }
        // Both grids have five columns, so the 30 sticker slots fill six rows.
        val layoutManagerStickers = GridLayoutManager(context, 5)
        binding.stickersRecycler.layoutManager = layoutManagerStickers
        binding.stickersRecycler.isNestedScrollingEnabled = false
        val layoutManagerEvents = GridLayoutManager(context, 5)
        binding.eventsRecycler.layoutManager = layoutManagerEvents
        binding.eventsRecycler.isNestedScrollingEnabled = false
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.show()
    }

    override fun onDestroyView() {
        // Removing the listener here stops snapshots from reaching applyRemoteConfig, which writes
        // to the binding, after the view is gone.
        stickerConfigRegistration?.remove()
        stickerConfigRegistration = null
        super.onDestroyView()
    }}
