/*
 * Shows a full-screen dialog whose only view is an empty container. Once the view exists, it
 * fetches the parameterization into a public field and then puts a nav host for pco_navigation
 * into that container. The field is assigned before the host is added, and the host is added only
 * when the container holds no fragment yet.
 */
package com.syverio.appcompania.views.newpco.utilities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.syverio.appcompania.R
import com.syverio.appcompania.models.puntoscolombia.PcoParameterization
import kotlinx.coroutines.launch
import unnamed.GetPcoParameterizationUseCase

/**
 * The Puntos Colombia dialog: reads the screens' parameterization (GetPcoParameterizationUseCase),
 * then shows its nav host, whose first screen links the account (LinkAccountWithPuntosColombiaFragment).
 */
class PuntosColombiaDialog : DialogFragment() {

    var parameterization: PcoParameterization? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = R.id.pco_dialog_nav_host }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            parameterization = GetPcoParameterizationUseCase().getParameterization()
            // After recreation the fragment manager restores the host into this container, so a
            // second host is not added on top of it.
            if (childFragmentManager.findFragmentById(R.id.pco_dialog_nav_host) == null) {
                childFragmentManager.beginTransaction()
                    .replace(R.id.pco_dialog_nav_host, NavHostFragment.create(R.navigation.pco_navigation)).commitNow()
            }
        }
    }
}
