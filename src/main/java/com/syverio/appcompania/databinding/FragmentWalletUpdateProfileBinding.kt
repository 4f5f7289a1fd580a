package com.syverio.appcompania.databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import unnamed.ViewModelBinding

/**
 * Binding of fragment_wallet_update_profile: the wallet's data must be updated by calling the
 * service lines (cell phone or land line); back and "crear billetera" leave the wallet.
 */
class FragmentWalletUpdateProfileBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val btBack: View = root.findViewById(R.id.btBack)
    val description: TextView = root.findViewById(R.id.description)
    val btUpdatePersonalInfo: Button = root.findViewById(R.id.btUpdatePersonalInfo)
    val cellPhone: TextView = root.findViewById(R.id.cellPhone)
    val landLine: TextView = root.findViewById(R.id.landLine)
    val llBack: View = root.findViewById(R.id.llBack)

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentWalletUpdateProfileBinding(bindingComponent, view)
    }
}
