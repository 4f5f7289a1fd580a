/*
 * Moves the send-money model into and out of a navigation Bundle under the key "model", as a
 * Serializable value.
 */
package com.syverio.appcompania.views.wallet.fragment.send

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.wallet.WalletTextButtonSendMoneyModel

/** Arguments of the send-money screen: the quick amounts the wallet home offers. */
data class WalletSendFragmentArgs(val model: WalletTextButtonSendMoneyModel?) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply { putSerializable("model", model) }

    companion object {
        /**
         * A missing key, or a value that is not of the model type, gives null instead of throwing.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): WalletSendFragmentArgs =
            WalletSendFragmentArgs(bundle.getSerializable("model") as? WalletTextButtonSendMoneyModel)
    }
}
