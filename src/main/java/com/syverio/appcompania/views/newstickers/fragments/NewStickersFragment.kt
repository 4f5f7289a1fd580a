/*
 * Shows the stickers screen. It hides the bottom navigation, binds a fragment-scoped
 * NewStickersViewModel to the layout, and routes view-model LiveData to toasts, activity alerts
 * and navigation to favorites or profile. Adapter selection events go back into the view model. A
 * logged-out user is redirected to profile; otherwise the stored tokens and user document become a
 * DocumentRequest for loading stickers, and any missing piece goes to handleMissingSession. Each
 * view creation also logs a pageview analytics event.
 */
package com.syverio.appcompania.views.newstickers.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.launch
import timber.log.Timber
import unnamed.BaseFragment
import unnamed.DocumentRequest
import unnamed.FragmentNewStickersBinding
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil as HomeActivityHelper
import com.syverio.appcompania.views.home.activities.MainActivity as HomeActivity
import unnamed.ArchEventObserver
import unnamed.GlobalStrings
import unnamed.showToast
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.NewStickersViewModel
import unnamed.StickersAdapter
import unnamed.UserProfile as UserDocument
import unnamed.UserSession
import unnamed.AppTokensHelper as UserStorage

class NewStickersFragment : BaseFragment() {
    lateinit var binding: FragmentNewStickersBinding
    /**
     * Starts with an empty list; its selectedSticker and unselectedSticker LiveData are observed
     * in onCreateView and forwarded to the view model.
     */
    var adapter = StickersAdapter(ArrayList())
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    private val viewModel: NewStickersViewModel by viewModels()

    @JvmName("newStickersViewModel")
    private fun getViewModel(): NewStickersViewModel {
        return viewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewLifecycle = viewLifecycleOwner.lifecycle
        HomeActivityHelper.setVisibility(viewLifecycle, homeActivityViewModel, false)
        binding = DataBindingUtil.inflate(inflater,
            R.layout.fragment_new_stickers,
            container,
            false)
        binding.viewModel = getViewModel()
        // If navigation fails, for example because the view has no NavController, the error is
        // logged and otherwise ignored.
        binding.toolbar.btnFavorites.setOnClickListener {
            try {
                Navigation.findNavController(it).navigate(NewStickersFragmentDirections.actionNewStickersFragmentToFavoritesFragment());
             } catch (e: Exception) {
                Timber.tag("fragments").e(e, "")
            }
        }
        // The toast appears only when GlobalStrings.validate accepts the message; otherwise the
        // error is only logged through info.
        getViewModel().errorMessage.observe(viewLifecycleOwner, object : ArchEventObserver<String?>() {
            override fun onUnhandledContent(content: String?) {
                val message = content
                info("showing error $message")
                if (GlobalStrings.validate(message)) {
                    showToast(message!!)
                }
            }
        })
        // Null alerts are skipped; the cast throws ClassCastException if the host activity is not
        // MainActivity.
        getViewModel().alertMessage.observe(viewLifecycleOwner) { it ->
            it?.let {
                (requireActivity() as HomeActivity).displayALert(it)
            }
        }
        adapter.selectedSticker.observe(viewLifecycleOwner) {
            getViewModel().getSticker(it)
        }
        adapter.unselectedSticker.observe(viewLifecycleOwner) {
            getViewModel().unSelectSticker(it)
        }
        // Navigates on any emitted value, including false; like the other observers here, it only
        // receives values while the view lifecycle is at least started.
        getViewModel().navigateToProfile.observe(viewLifecycleOwner) {
            try {
                Navigation.findNavController(binding.root).navigate(NewStickersFragmentDirections.actionNewStickersFragmentToProfileNav())
            } catch (e: Exception) {
                Timber.tag("fragments").e(e);
            }
        }

        binding!!.loadingShimmer.startShimmer()
        binding.loadingShimmer.visibility = View.VISIBLE
        val mLayoutManager = LinearLayoutManager(context)
        binding!!.recyclerView.layoutManager = mLayoutManager

        val stickersViewModel = getViewModel()
        // setValue stores the value in the LiveData, and the observer registered above receives it
        // once the view lifecycle starts, so the redirect happens after this method returns.
        if (!UserSession.isLoggedIn(stickersViewModel.context)) {
            stickersViewModel.navigateToProfile.setValue(true)
        } else {
            // The view model outlives the view, so lists from an earlier load are cleared first;
            // otherwise this load would be added on top of them.
            stickersViewModel.stickers.clear()
            stickersViewModel.selectedStickers.clear()
            val tokens: GetAppTokens? = UserStorage.getAppTokens(stickersViewModel.context, 1)
            val document: UserDocument? = UserStorage.getUserDocument(stickersViewModel.context)
            // Loading needs both the tokens and the user document; if either is missing, loading
            // is skipped and handleMissingSession is called.
            if (tokens != null && document != null) {
                // Document type code: 3 for "C.E", 2 for "C.C" and anything else
                val documentType = when (document.documentType) {
                    "C.C", "C.C." -> 2
                    "C.E", "C.E." -> 3
                    else -> 2
                }
                // toIntOrNull gives null for non-digits or values above 2147483647, as it does
                // for a missing number.
                val documentNumber: Int? = document.documentNumber?.toIntOrNull()
                // For example, type "C.E." with number "1234567" gives DocumentRequest(1234567,
                // 3); an unparsable number goes to handleMissingSession, the same as missing
                // tokens.
                if (documentNumber != null) {
                    val request = DocumentRequest(documentNumber, documentType)
                    stickersViewModel.launch {
                        stickersViewModel.loadStickers(tokens, request)
                    }
                } else {
                    stickersViewModel.handleMissingSession()
                }
            } else {
                stickersViewModel.handleMissingSession()
            }
        }

        val requiredContext = requireContext()
        // previous_screen comes from a string resource, while screen_name and flow are fixed to
        // Stickers.
        val previousScreen = getString(R.string.analytics_firebase_principal_name)
        val analyticsBundle = Bundle()
        analyticsBundle.putString("event_name", "pageview")
        analyticsBundle.putString("screen_name", "Stickers")
        analyticsBundle.putString("previous_screen", previousScreen)
        analyticsBundle.putString("flow", "Stickers")
        // The name pageview is sent twice: as the logged event name and as event_name inside the
        // bundle.
        FirebaseAnalytics.getInstance(requiredContext).logEvent("pageview", analyticsBundle)
        // Without a lifecycle owner, binding expressions would not observe the view model's
        // LiveData.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    private fun hideLoading() {
        binding!!.loadingShimmer.visibility = View.GONE
        binding.loadingShimmer.stopShimmer()
    }

    override fun onResume() {
        // Hides the action bar on every resume; the cast throws if the host is not an
        // AppCompatActivity.
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.hide()
    }
}
