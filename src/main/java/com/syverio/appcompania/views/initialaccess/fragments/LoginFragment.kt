/*
 * Email login screen: the next button calls login(), the submit button goes to registration and
 * the back button pops the stack. onCreate obtains LoginViewModel scoped to the fragment.
 * onCreateView creates the analytics and auth trackers, inflates the layout and forwards profile
 * state, loading, errors and quantity to handlers from BaseBindingFragment. profileUser always
 * grants access through an observer registered at view creation. A second observer, added on the
 * first next tap, records authentication analytics.
 */
package com.syverio.appcompania.views.initialaccess.fragments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import unnamed.AuthTracker
import unnamed.BaseBindingFragment
import unnamed.Coroutines
import unnamed.FirebaseAnalyticsHelper
import unnamed.LoginBinding
import unnamed.LoginViewModel
import unnamed.Screen

class LoginFragment : BaseBindingFragment() {

    private lateinit var viewModel: LoginViewModel
    lateinit var binding: LoginBinding
    private lateinit var firebaseAnalytics: FirebaseAnalyticsHelper
    private lateinit var authTracker: AuthTracker
    private val screenTracker = Coroutines()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is created in onCreate, so it already exists when onCreateView passes it to
        // screenTracker, and it is retained across view recreation.
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        screenTracker.track(viewModel, Screen.LOGIN_FRAGMENT)
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        authTracker = AuthTracker(requireContext())
        firebaseAnalytics.logScreen(
            screenName = "Ingresar con correo",
            screenClass = "LoginWithPassword",
            viewScreen = "Login"
        )
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_authentication_login_otp,
            container,
            false
        )
        binding.viewModel = viewModel
        // This flag is local to each onCreateView call, so each view gets at most one analytics
        // observer. Without it, every tap would add another observer and log each user update
        // repeatedly.
        var trackingObserved = false
        binding.submitButton.setOnClickListener {
            firebaseAnalytics.logButtonClickLogin(button = "Submit Button", screen = "Ingresar con correo")
            viewModel.goToRegister()
        }
        binding.nextButton.setOnClickListener {
            firebaseAnalytics.logButtonClickLogin(button = "Next Button", screen = "Ingresar con correo")
            // The observer is added on the first tap for this view, before login() runs. LiveData
            // replays the latest user to a new observer.
            if (!trackingObserved) {
                trackingObserved = true
                // The observer is bound to viewLifecycleOwner, so it is removed when the view is
                // destroyed.
                viewModel.profileUser.observe(viewLifecycleOwner) { user ->
                    authTracker.trackAuth(user, viewModel.email.value, Screen.LOGIN_FRAGMENT)
                    // Firebase logging is skipped when the email is null, while authTracker still
                    // receives the nullable email.
                    viewModel.email.value?.let { email ->
                        firebaseAnalytics.logAuthOrOnboarding(
                            user = user,
                            email = email, screen = "Ingresar con correo")
                    }
                }
            }
            viewModel.login()
        }
        binding.backButton.setOnClickListener {
            firebaseAnalytics.logButtonClickLogin(button = "Back Button", screen = "Ingresar con correo")
            findNavController().popBackStack()
        }
        viewModel.profileState.observe(viewLifecycleOwner) { handleAuthResponse(it) }
        viewModel.loading.observe(viewLifecycleOwner) { manageLoading(it) }
        viewModel.error.observe(viewLifecycleOwner) { handleError(it) }
        viewModel.quantity.observe(viewLifecycleOwner) { setQuantity(it) }
        // This runs for every profileUser value while the view is active, whether or not next has
        // been tapped.
        viewModel.profileUser.observe(viewLifecycleOwner) { user ->
            grantAccess(user)
        }
        // Binding expressions follow LiveData only after a lifecycle owner is set.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }
    companion object {
        const val DEFAULT_STATE = 0
    }

}
