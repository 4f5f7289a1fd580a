/*
 * Shows the sticker history as one text row per entry. A view model scoped to this fragment is
 * observed and, when tokens and a numeric user id are stored, asked to fetch the stickers each
 * time the view is created. Each emission rebuilds the rows from scratch.
 */
package com.syverio.appcompania.views.stickers.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import java.util.UUID
import unnamed.SharedPreferenceUtils
import unnamed.StickersRequest
import unnamed.StickersViewModel

/** The sticker history (StickersFragment's toolbar action): what earned each group of stickers. */
class StickersHistoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_stickers_history, container, false)
        val list = root.findViewById<LinearLayout>(R.id.historyList)
        root.findViewById<View>(R.id.historyBackButton).setOnClickListener { findNavController().navigateUp() }
        val viewModel = ViewModelProvider(this)[StickersViewModel::class.java]
        viewModel.stickersLiveData.observe(viewLifecycleOwner) { stickers ->
            list.removeAllViews()
            for (entry in stickers.history) {
                list.addView(TextView(requireContext()).apply {
                    text = getString(R.string.stickers_history_entry, entry.date, entry.description, entry.stickers)
                    // These padding values are raw pixels.
                    setPadding(0, 12, 0, 12)
                })
            }
        }
        val tokens = SharedPreferenceUtils.getAppTokens(requireContext(), 1)
        val profile = SharedPreferenceUtils.getUserProfile(requireContext())
        val userId = profile?.userId?.toIntOrNull()
        // Without tokens or an integer user id, no request is made and the list stays empty.
        if (tokens != null && userId != null) {
            // Category "C.E" or "C.E." gives user type 3; any other category, null included, gives
            // 2.
            val userType = if (profile?.category == "C.E" || profile?.category == "C.E.") 3 else 2
            // A new random UUID goes with each request.
            viewModel.fetchStickers(tokens, StickersRequest(userId, userType, UUID.randomUUID().toString()))
        }
        return root
    }
}
