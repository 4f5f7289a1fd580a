/*
 * Shows a data-bound screen whose view model gets an appointment parsed from JSON in the fragment
 * arguments, and whose next button navigates to the redeemable screen. While the fragment is
 * resumed, it polls the view model on the main thread at a fixed interval and listens for local
 * broadcasts with the action "TURN_BROADCAST". Both stop in onPause. The call order matters:
 * onCreate sets viewModel and onCreateView creates mainHandler, and both are used later by
 * onResume, the poll task and onPause.
 */
package com.syverio.appcompania.views.turn.fragments

import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.google.gson.Gson
import unnamed.Appointment
import unnamed.BaseFragment
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.SharedPreferenceUtils
import unnamed.TurnBroadcastReceiver
import unnamed.TurnCashNumberBinding
import unnamed.TurnCashNumberViewModel
import unnamed.addLifecycleObserver

class TurnCashNumberFragment : BaseFragment() {
    lateinit var binding: TurnCashNumberBinding
    lateinit var mainHandler: Handler
    /**
     * Delay between polls in milliseconds, so 60_000 gives one poll a minute. It is read each time
     * the task reposts itself, so a change takes effect from the next scheduling.
     */
    var pollIntervalMs: Int = 60_000

    lateinit var viewModel: TurnCashNumberViewModel
        private set
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    lateinit var broadcastReceiver: TurnBroadcastReceiver
    var toggle: ActionBarDrawerToggle? = null

    // Poll task for updating status
    private val pollRunnable = object : Runnable {
        // Polls first, then reposts itself, so the chain repeats until onPause removes it. Posting
        // it again while a chain is still pending would run two chains at once.
        override fun run() {
            viewModel.pollStatus()
            mainHandler.postDelayed(this, pollIntervalMs.toLong())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This view model is scoped to this fragment, while homeActivityViewModel is shared with
        // the activity.
        viewModel = ViewModelProvider(this).get(TurnCashNumberViewModel::class.java)
        viewModel.screenName = "turnCashNumber"

        (activity as AppCompatActivity).supportActionBar?.hide()

        // Getting the appointment data from the arguments
        if (arguments?.getString("appointment") != null) {
            // A parse failure is printed and swallowed, which leaves appointment unset.
            try {
                val appointment = Gson().fromJson(arguments?.getString("appointment"), Appointment::class.java)
                viewModel.appointment.value = appointment
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        addLifecycleObserver(
            viewLifecycleOwner.lifecycle,
            "lifecycle",
            homeActivityViewModel,
            "homeActivityViewModel",
            homeActivityViewModel,
            false
        )
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_turn_cash_number,
            container,
            false,
            null
        ) as TurnCashNumberBinding
        binding.viewModel = viewModel
        binding.footer.nextButton.setOnClickListener {
            findNavController().navigate(
                TurnCashNumberFragmentDirections.actionTurnCashNumberFragmentToTurnRedeemableFragment()
            )
        }

        // Bound to the main looper so that pollStatus runs on the UI thread.
        mainHandler = Handler(Looper.getMainLooper())

        viewModel.address.observe(viewLifecycleOwner) {
            Toast.makeText(activity, "Address: ${it.addresses}", Toast.LENGTH_LONG).show()
        }
        viewModel.orders.observe(viewLifecycleOwner) {
        }
        viewModel.error.observe(viewLifecycleOwner) {
            Log.d("Profile Observer", it)
            Toast.makeText(activity, "Error: $it", Toast.LENGTH_LONG).show()
        }
        viewModel.user.observe(viewLifecycleOwner) {
            Log.d("Profile Observer User", "User: - ${it.email} - ${it.firstName}")
        }

        viewModel.loadInitialData()

        // Lets the data-bound layout observe LiveData for the lifetime of the view.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // The turn is reloaded when none is saved, or when its status, uppercased first, is
        // FINISHED or FREE. For example, "free" becomes FREE and triggers a reload, while any
        // other status keeps the saved turn.
        val currentTurn = SharedPreferenceUtils.getCurrentTurn(requireContext())
        if(currentTurn != null){
            val status = currentTurn.status.uppercase()
            if (status == "FINISHED" || status == "FREE") {
                viewModel.loadCurrentTurn()
            }
        } else{
            viewModel.loadCurrentTurn()
        }

        // post runs the first poll right away, and later polls follow every pollIntervalMs.
        if (!viewModel.pollingStopped) {
            mainHandler.post(pollRunnable)
        }

        // A new receiver is made on each resume and registered under the same instance that
        // onPause unregisters.
        broadcastReceiver = TurnBroadcastReceiver(this)
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(broadcastReceiver, IntentFilter("TURN_BROADCAST"))

    }

    override fun onPause() {
        mainHandler.removeCallbacks(pollRunnable)
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(broadcastReceiver)
        super.onPause()
    }
}
