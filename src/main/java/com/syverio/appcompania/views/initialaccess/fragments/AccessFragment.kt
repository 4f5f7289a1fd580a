/*
 * Builds the initial access screen: it logs an opening analytics event, inflates a data-bound
 * layout, reports the screen, and sends the user straight to the account flow when the hosting
 * AuthenticationActivity flags that an update is required. While the view exists, it keeps a
 * Firestore snapshot listener on the nativeLoginLater collection, which is registered in
 * onCreateView and removed in onDestroyView. Button clicks and the view model's isSuccess and
 * isLoading LiveData are wired in onViewCreated, which runs after onCreateView has assigned
 * binding.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.initialaccess.AccessViewModel
import com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.ktx.Firebase
import unnamed.AccessToAccountAction
import unnamed.BackButtonClickListener
import unnamed.BaseAccessFragment
import unnamed.ButtonClickListener
import unnamed.CoroutineResultHelper
import unnamed.Coroutines
import unnamed.ErrorReporter
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentAuthenticationAccessBinding
import unnamed.GenderChangeObserver
import unnamed.LoadingObserver
import unnamed.LoginAnalyticsEvent
import unnamed.NativeLoginLaterListener
import unnamed.NextButtonClickListener
import unnamed.Screen

class AccessFragment : BaseAccessFragment() {
    companion object { const val DEFAULT_CODE = 0 }

    /**
     * viewModels() scopes the view model to this fragment, so it survives configuration changes
     * but not the fragment's removal.
     */
    val viewModel: AccessViewModel by viewModels()
    private val screenTracker = Coroutines()
    val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    lateinit var binding: FragmentAuthenticationAccessBinding
    lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    lateinit var loginAnalyticsEvent : LoginAnalyticsEvent
    /**
     * Kept so onDestroyView can detach the snapshot listener; it stays null when registering the
     * listener threw.
     */
    private var nativeLoginLaterRegistration: ListenerRegistration? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        loginAnalyticsEvent = LoginAnalyticsEvent(requireContext())
        firebaseAnalytics.logEvent("Inicio", "Home", "Login")
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_authentication_access,
            container, false)
        screenTracker.trackScreen(viewModel, Screen.ACCESS_FRAGMENT)
        binding.lifecycleOwner = viewLifecycleOwner

        // The host must be an AuthenticationActivity or this cast throws. After navigating with
        // flowType 1, the rest of onCreateView still runs, including the listener registration.
        if((activity as AuthenticationActivity).updateRequired) {
            val action = AccessToAccountAction().apply { argumentMap["flowType"] = 1 }
            findNavController().navigate(action)
        }

        binding.lifecycleOwner = viewLifecycleOwner
        // If registering the listener throws, the third button is hidden and a report naming the
        // collection is sent to Crashlytics, so the screen still loads without that option.
        try {
            val query: Query = db.collection("nativeLoginLater")
            nativeLoginLaterRegistration = query.addSnapshotListener(NativeLoginLaterListener(this, 5))
        } catch (ex : Exception) {
            binding.thirdButton.visibility = View.GONE
            val report = ErrorReporter.create(
                viewModel,
                path = "Firebase collection:nativeLoginLater",
                messageError = ex.message
            )
            CoroutineResultHelper.sendReport(report, Firebase.crashlytics)
        }
        return binding.root
    }

    /**
     * Listeners and observers are attached here, after onCreateView has initialized binding; the
     * observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.firstButton.setOnClickListener(ButtonClickListener(this, 20))
        binding.secondButton.setOnClickListener(NextButtonClickListener(this, 20))
        binding.thirdButton.setOnClickListener(BackButtonClickListener(this, 20))
        viewModel.isSuccess.observe(viewLifecycleOwner, GenderChangeObserver(this, 28))
        viewModel.isLoading.observe(viewLifecycleOwner, LoadingObserver(this, 25))
    }

    /**
     * Removing the registration before super.onDestroyView stops snapshots from reaching a
     * fragment whose view is gone, and clearing the field makes a repeated call do nothing.
     */
    override fun onDestroyView() {
        nativeLoginLaterRegistration?.remove()
        nativeLoginLaterRegistration = null
        super.onDestroyView()
    }
}
