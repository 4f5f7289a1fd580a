/*
 * Starts, in onCreate, a fetch of today's appointment for the saved user when app tokens and a
 * saved user both exist, with results passed to TurnSplashViewModel through the two callback
 * objects. onCreateView binds the layout and observes the view model's loading, appointment and
 * state LiveData on the view lifecycle. onViewCreated requires the host to be MainActivity and
 * calls its closeVideoInApp.
 */
package com.syverio.appcompania.views.turn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.activities.MainActivity
import unnamed.AppointmentErrorCallback
import unnamed.AppointmentSuccessCallback
import unnamed.BaseSplashFragment
import unnamed.Environment
import unnamed.FragmentTurnSplashBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.ProfileErrorObserver
import unnamed.ProfileStateObserver
import unnamed.ProfileUserObserver
import unnamed.SharedPreferenceUtils
import unnamed.TurnSplashViewModel
import java.text.SimpleDateFormat
import java.util.Date

class TurnSplashFragment : BaseSplashFragment() {

    private lateinit var viewModel: TurnSplashViewModel

    private lateinit var binding: FragmentTurnSplashBinding

    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(TurnSplashViewModel::class.java)

        // Without tokens or a saved user no request is made and isLoading is left untouched.
        val appTokens = SharedPreferenceUtils.getAppTokens(viewModel.context, 1)

        if (appTokens != null &&
            viewModel.getSavedUserFromPreferences() != null) {

            // Document type "C.C" maps to "2"; every other value, including a null type, maps to
            // "3".
            val apiResourceId = when (viewModel.getSavedUserFromPreferences()?.documentType) {
                "C.C" -> "2"
                else -> "3"
            }

            // Set before the request so loading shows while the call is pending.
            viewModel.isLoading.value = true

            // The date uses the pattern yyyy-MM-dd in the device's default time zone, giving today
            // as a four-digit year, two-digit month and two-digit day.
            viewModel.turnRepository.getAppointmentByUserAndDate(
                enviroment = Environment.PROD,
                iAccessTokenBearer = appTokens.iaccessToken,
                accessToken = appTokens.accessToken,
                date = SimpleDateFormat("yyyy-MM-dd").format(Date()).toString(),
                documentType = apiResourceId,
                documentNumber = viewModel.getSavedUserFromPreferences()?.documentNumber ?: "",
                partnerId = "exito",
                failure = AppointmentErrorCallback(viewModel),
                success = AppointmentSuccessCallback(viewModel)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        viewLifecycleOwner.lifecycle.addObserver(homeActivityViewModel)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_turn_splash, container, false)

        binding.viewModel = viewModel

        viewModel.isLoading.observe(viewLifecycleOwner, ProfileErrorObserver(this, 13))

        viewModel.appointmentData
            .observe(viewLifecycleOwner, ProfileUserObserver(this, 21))

        viewModel.stateData
            .observe(viewLifecycleOwner, ProfileStateObserver(this, 23))

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).closeVideoInApp()
    }
}
