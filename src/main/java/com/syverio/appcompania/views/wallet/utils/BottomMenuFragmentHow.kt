/*
 * Shows a bottom sheet dialog whose content is a WalletHowBottomFragment, placed in the sheet's
 * container by the child fragment manager. onCreateDialog builds a BottomMenuDialog that starts
 * expanded, can be hidden, ignores touches outside it and uses a custom show listener.
 * onCreateView inflates the container layout, and onViewCreated then fills it. onActivityCreated
 * runs after the dialog exists; it turns on animated dismissal and switches to a second window
 * animation style.
 */
package com.syverio.appcompania.views.wallet.utils

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.commit
import com.syverio.appcompania.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import unnamed.BottomMenuDialog
import unnamed.BottomMenuOnShowListener
import unnamed.WalletHowBottomFragment

class BottomMenuFragmentHow(var onBack: () -> Unit = {}) : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val internalDialog = BottomMenuDialog(this, requireActivity(), theme)
        // This animation is set while the dialog is being built, and onActivityCreated later
        // replaces it with bottomSheetDialogFragmentAnimation through setWindowAnimations.
        internalDialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        internalDialog.behavior.isHideable = true
        internalDialog.setCanceledOnTouchOutside(false)
        val dialogBehavior = internalDialog.behavior
        dialogBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        internalDialog.setOnShowListener(BottomMenuOnShowListener(internalDialog))
        return internalDialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (requireDialog() as BottomSheetDialog).dismissWithAnimation = true
        (requireDialog() as BottomSheetDialog).window?.setWindowAnimations(R.style.bottomSheetDialogFragmentAnimation)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new instance is created each time the view is created, and replace removes any
        // fragment already in bottom_sheet_nav_host_container first.
        val fragment = WalletHowBottomFragment()
        childFragmentManager.commit {
            replace(R.id.bottom_sheet_nav_host_container, fragment, "WalletHowBottomFragment")
            addToBackStack("WalletHowBottomFragment")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false)
    }

    /** Closes the sheet (the activity's hideHowBottom). */}
