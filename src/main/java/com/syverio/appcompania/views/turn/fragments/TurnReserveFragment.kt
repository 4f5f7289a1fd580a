/*
 * Shows a turn reservation screen bound to TurnReserveViewModel, seeded in onCreate from an
 * optional JSON "appointment" argument. onCreateView inflates the binding, wires click listeners
 * and observers to the view model's LiveData, then starts loading turn data. onResume and onPause
 * form a pair: resume may check turn status, starts a main-thread polling loop while the turn is
 * not loaded and registers a local receiver for "TURN_BROADCAST", while pause removes both.
 * mainHandler is created in onCreateView, so the view must exist before onResume runs.
 */
package com.syverio.appcompania.views.turn.fragments

import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.syverio.appcompania.R
import com.google.gson.Gson
import unnamed.Appointment
import unnamed.BaseFragment
import unnamed.FragmentTurnReserveBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.ProfileErrorObserver
import unnamed.ProfileMenuClickListener
import unnamed.ProfileOrdersObserver
import unnamed.ProfileUserObserver
import unnamed.ReserveClickListener
import unnamed.SharedPreferenceUtils
import unnamed.TurnBroadcastReceiver
import unnamed.TurnReserveEventObserver
import unnamed.TurnReserveObserver
import unnamed.TurnReserveViewModel

class TurnReserveFragment : BaseFragment() {

    lateinit var binding: FragmentTurnReserveBinding

    /**
     * Main-looper handler that runs refreshRunnable; it is read in onResume and onPause.
     */
    lateinit var mainHandler: Handler

    /**
     * Created anew on each onResume and unregistered in onPause, so each registration has one
     * matching removal.
     */
    private lateinit var broadcastReceiver: TurnBroadcastReceiver

    internal var progressDialog: AlertDialog? = null

    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    val viewModel: TurnReserveViewModel by viewModels()

    /**
     * Milliseconds between polls, so 15000 gives one poll every 15 seconds.
     */
    private var refreshDelay = 15000

    // Polls the turn status and reschedules itself every refreshDelay milliseconds
    private val refreshRunnable = object : Runnable {
        override fun run() {
            viewModel.pollTurnStatus()
            // Reposting this same object lets removeCallbacks(refreshRunnable) in onPause cancel
            // the pending run and end the loop.
            mainHandler.postDelayed(this, refreshDelay.toLong())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity as AppCompatActivity).supportActionBar?.hide()

        val appointmentJson = arguments?.getString("appointment")
        if (appointmentJson != null) {
            // Malformed JSON is caught and logged, leaving appointmentByUserAndDate unchanged.
            try {
                val appointment = Gson().fromJson(
                    appointmentJson,
                    Appointment::class.java
                )
                viewModel.appointmentByUserAndDate.value = appointment
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Ties the shared activity view model to this fragment's view lifecycle so it receives its
        // events.
        viewLifecycleOwner.lifecycle.addObserver(homeActivityViewModel)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_turn_reserve, container, false)

        binding.viewModel = viewModel

        binding.actionsLayout.reserveButton.setOnClickListener(ReserveClickListener(this, 11))

        binding.backButton.setOnClickListener(ProfileMenuClickListener(this, 16))

        mainHandler = Handler(Looper.getMainLooper())

        // Each observer is bound to viewLifecycleOwner, so it is dropped when the view is
        // destroyed and added again on the next onCreateView.
        viewModel.turnStatus
            .observe(viewLifecycleOwner, TurnReserveObserver(this, 0))

        viewModel.isLoading
            .observe(viewLifecycleOwner, TurnReserveEventObserver(this, 0))

        viewModel.ordersData
            .observe(viewLifecycleOwner, ProfileOrdersObserver(this, 13))

        viewModel.errorState
            .observe(viewLifecycleOwner, ProfileErrorObserver(this, 12))

        viewModel.userData
            .observe(viewLifecycleOwner, ProfileUserObserver(this, 20))

        viewModel.sessionState
            .observe(viewLifecycleOwner, TurnReserveObserver(this, 1))

        viewModel.finishedEvent
            .observe(viewLifecycleOwner, TurnReserveEventObserver(this, 1))


        viewModel.loadTurnData()

        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    override fun onPause() {
        // Stops the receiver and the polling loop started in onResume, so neither runs while
        // paused.
        val broadcastManager = (LocalBroadcastManager.getInstance(requireActivity()))
        broadcastManager.unregisterReceiver(broadcastReceiver)
        mainHandler.removeCallbacks(refreshRunnable)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        val savedUser = SharedPreferenceUtils.getSavedUser(requireContext())

        // The let block yields Unit, not null, so the elvis branch runs only when no user is
        // saved; a saved user triggers a check only if its status, in any letter case, is FINISHED
        // or FREE.
        savedUser?.let {
            if (it.status.uppercase() == "FINISHED" || it.status.uppercase() == "FREE") {
                viewModel.checkTurnStatus()
            }
        } ?: viewModel.checkTurnStatus()

        // run executes at once on the main thread and then repeats every refreshDelay until
        // onPause.
        if (!viewModel.isTurnLoaded) {
            mainHandler.post(refreshRunnable)
        }

        broadcastReceiver = TurnBroadcastReceiver(this)

        val broadcastManager = (LocalBroadcastManager.getInstance(requireActivity()))
        broadcastManager.registerReceiver(broadcastReceiver, IntentFilter("TURN_BROADCAST"))
    }

    companion object {
        /**
         * Dismisses the dialog only if it is showing, then nulls it so later calls do nothing.
         */
        fun dismissDialog(instance: TurnReserveFragment)
        {
            instance.progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }

            instance.progressDialog = null
        }
    }
}
