package com.syverio.appcompania.views.newpco.fragments

import androidx.fragment.app.DialogFragment

/** What the link screen asks of its fragment: closing the Puntos Colombia dialog around it. */
class LinkAccountCallback(private val fragment: LinkAccountWithPuntosColombiaFragment) {
    fun onClose() {
        (fragment.parentFragment?.parentFragment as? DialogFragment)?.dismiss()
    }
}
