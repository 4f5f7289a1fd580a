package com.syverio.appcompania.views.alternativelogin.fragments

import android.app.AlertDialog
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.syverio.appcompania.R

/** The help tooltips of the alternative login's screens: their title and text. */
enum class TooltipId(@StringRes val title: Int, @StringRes val message: Int) {
    /** Cellphone screen: how the code reaches the user. */
    ID_TOOLTIP_INIT_ACCESS_WHATSAPP(R.string.alternative_login_tooltip_code_title, R.string.alternative_login_tooltip_code_message),
    /** Password screen: help by WhatsApp. */
    ID_TOOLTIP_INIT_WHATSAPP(R.string.alternative_login_tooltip_help_title, R.string.alternative_login_tooltip_help_message)
}

/** Shows the tooltip in a dialog over the screen. */
fun Fragment.navigateToTooltip(id: TooltipId) {
    AlertDialog.Builder(requireContext())
        .setTitle(id.title)
        .setMessage(id.message)
        .setPositiveButton(R.string.general_accept, null)
        .show()
}
