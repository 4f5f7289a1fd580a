package com.syverio.appcompania.views.deliverymethods.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.AddressModel

/** The my-addresses screen's actions (Safe Args, written by hand). */
object DeliveryOrdersMyAddressFragmentDirections {
    /** Edits [delivery]; newAddress tells whether it is the address chosen now. */
    fun editAddressAction(delivery: AddressModel, newAddress: Boolean): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.editAddressAction
        override val arguments: Bundle = Bundle().apply {
            putSerializable("delivery", delivery)
            putBoolean("newAddress", newAddress)
        }
    }
}
