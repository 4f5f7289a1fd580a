package com.syverio.appcompania.views.turn.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.syverio.appcompania.R
import unnamed.SharedPreferenceUtils

/** The end of the turn: the turn attended and the cash register it was attended at. */
class TurnRedeemableFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_turn_redeemable, container, false)
        SharedPreferenceUtils.getCurrentTurn(requireContext())?.let {
            view.findViewById<TextView>(R.id.turnText).text = getString(R.string.turn_redeemable_text, it.number, it.cashNumber)
        }
        return view
    }
}
