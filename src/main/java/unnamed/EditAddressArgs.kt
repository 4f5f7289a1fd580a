package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.deliverymethods.AddressModel

/** The edit-address screen's arguments (Safe Args, written by hand): the address and whether it is the chosen one. */
data class EditAddressArgs(val delivery: AddressModel, val newAddress: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        @Suppress("DEPRECATION")
        fun fromBundle(bundle: Bundle): EditAddressArgs {
            bundle.classLoader = EditAddressArgs::class.java.classLoader
            return EditAddressArgs(bundle.getSerializable("delivery") as AddressModel, bundle.getBoolean("newAddress", false))
        }
    }
}
