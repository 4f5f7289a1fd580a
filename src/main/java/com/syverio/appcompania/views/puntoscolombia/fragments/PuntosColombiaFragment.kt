/*
 * Shows a horizontal, page-snapping carousel whose adapter comes from a fragment-scoped
 * PuntosColombiaViewModel, alongside the activity-shared HomeActivityViewModel. Auto-scrolling
 * runs through AutoScrollTask on a java.util.Timer background thread. That task reads the volatile
 * paused flag, which onPause and onResume toggle, and posts each position change to the
 * RecyclerView so the scroll runs on the main thread. The timer is cancelled in onDestroy, and a
 * cancelled Timer cannot accept new tasks.
 */
package com.syverio.appcompania.views.puntoscolombia.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.syverio.appcompania.R
import java.util.Timer
import java.util.TimerTask
import unnamed.AutoScrollListener
import unnamed.BaseListFragment
import unnamed.FragmentClickListener
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.ProfileStateObserver
import unnamed.PuntosColombiaBinding
import unnamed.PaddingItemDecoration
import unnamed.PuntosColombiaViewModel
import unnamed.verifyLifecycleAndViewModel

class PuntosColombiaFragment: BaseListFragment() {

    lateinit var binding: PuntosColombiaBinding
    lateinit var viewModel: PuntosColombiaViewModel
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    @Volatile
    var paused: Boolean = false

    companion object {
        const val INITIAL_VALUE = 0
    }
    //----------------Adjust the position with the use of the time-------------------------------------
    var scrollPosition: Int = INITIAL_VALUE
    var autoScrollTimer: Timer = Timer()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val activeLifecycle = this@PuntosColombiaFragment.viewLifecycleOwner.lifecycle
        verifyLifecycleAndViewModel(
            activeLifecycle, "lifecycle", homeActivityViewModel, "homeActivityViewModel", homeActivityViewModel, false
        )
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_puntos_colombia, container, false, null
        ) as PuntosColombiaBinding
        viewModel = ViewModelProvider(this).get(PuntosColombiaViewModel::class.java)
        binding.viewModel = viewModel

        // The layout manager is horizontal and not reversed, so increasing positions scroll toward
        // the right-hand items.
        binding.recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recycler.adapter = viewModel.adapter

        binding.recycler.clipToPadding = false
        binding.recycler.setPadding(0, 0, 0, 0)

        binding.recycler.addItemDecoration(PaddingItemDecoration())

        binding.recycler.adapter
        binding.recycler.addOnScrollListener(AutoScrollListener(this))

        val lhm = PagerSnapHelper()
        // The snap helper settles each scroll on a single item, so the carousel moves one card at
        // a time.
        lhm.attachToRecyclerView(binding.recycler)
        viewModel.stateLiveData.observe(viewLifecycleOwner, ProfileStateObserver(this, 16))
        binding.header.backButton.setOnClickListener(FragmentClickListener(this, 22))

        // The fragment itself is used as the binding's lifecycle owner, not viewLifecycleOwner.
        binding.lifecycleOwner = this
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onDestroy() {
        super.onDestroy()
        autoScrollTimer.cancel()
    }

    inner class AutoScrollTask : TimerTask() {
        override fun run() {
            try {
                // If paused is true the tick does nothing, so no scrolls are queued while the
                // fragment is not resumed.
                if (paused != true) {
                        val recycler = binding.recycler
                        // post moves the increment and scroll onto the main thread, so
                        // scrollPosition is only changed there.
                        recycler.post {
                            scrollPosition += 1
                            recycler.postSmoothScrollToPosition(scrollPosition)
                        }
                }
            } catch (e: NullPointerException) {
                // A NullPointerException raised while scheduling the scroll is logged and
                // swallowed, so the timer thread keeps running.
                Log.d("PuntosColombiaF", "Exception AutoScroll: $e")
                e.printStackTrace()
            }
        }
    }
}
