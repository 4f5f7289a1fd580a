package com.syverio.appcompania.views.wallet.fragment.help_center

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R

/** An error message in a dialog; closing it runs onClose. */
fun Activity.showAlertError(message: String, onClose: () -> Unit) {
    AlertDialog.Builder(this)
        .setTitle(R.string.text_error)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.analytics_element_cerrar) { _, _ -> onClose() }
        .show()
}
