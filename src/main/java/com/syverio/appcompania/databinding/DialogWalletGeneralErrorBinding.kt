/*
 * Wraps dialog_wallet_general_error and exposes its icon, close control and two buttons, all found
 * once at construction.
 */
package com.syverio.appcompania.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of dialog_wallet_general_error: its icon, the close cross and the two buttons. */
class DialogWalletGeneralErrorBinding private constructor(private val rootView: View) : ViewBinding {

    val icon: ImageView = rootView.findViewById(R.id.icon)
    val btnTopCancel: View = rootView.findViewById(R.id.btnTopCancel)
    val btnLeft: Button = rootView.findViewById(R.id.btnLeft)
    val btnRight: Button = rootView.findViewById(R.id.btnRight)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * With a parent and attachToParent true, LayoutInflater returns the parent, so getRoot is
         * the parent and lookups search all of it; the defaults give the dialog's own root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            DialogWalletGeneralErrorBinding(inflater.inflate(R.layout.dialog_wallet_general_error, parent, attachToParent))
    }
}
