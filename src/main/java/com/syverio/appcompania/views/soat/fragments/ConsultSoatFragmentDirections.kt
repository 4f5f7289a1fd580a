package com.syverio.appcompania.views.soat.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The SOAT consult's navigation (soat_navigation): on to the saved consultations. */
object ConsultSoatFragmentDirections {
    fun actionConsultSoatToShoppingProfile(): NavDirections =
        ActionOnlyNavDirections(R.id.action_consultSoat_to_shoppingProfile)
}
