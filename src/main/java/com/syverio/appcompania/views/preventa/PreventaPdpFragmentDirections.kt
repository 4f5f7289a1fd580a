package com.syverio.appcompania.views.preventa

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the pre-sale product page goes: the scanner again, or the order's cart (the action marks it a pre-sale's). */
class PreventaPdpFragmentDirections private constructor() {
    companion object {
        fun actionPreventaPdpFragmentToPreventaScannerFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_preventaPdpFragment_to_preventaScannerFragment)

        fun actionPreventaPdpFragmentToPreventaCartFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_preventaPdpFragment_to_preventaCartFragment)
    }
}
