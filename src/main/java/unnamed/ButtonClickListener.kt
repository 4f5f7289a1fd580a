package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.initialaccess.fragments.AccessFragment

/**
 * Click handler shared by several screens: the owner is the screen and index tells which of its
 * buttons this is.
 */
class ButtonClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (owner) {
            // Access screen, "log in": the login screen.
            is AccessFragment -> owner.findNavController().navigate(R.id.action_accessFragment_to_loginFragment)
            // The QR reader's camera-permission dialog, "configure" (25): the app's settings.
            // The price checker's temporary list, its underlined link (1): the list is emptied (the cache too).
            is com.syverio.appcompania.views.checkprice.fragments.CheckPriceTemporaryList -> owner.viewModel.run { clearCache(); productListStore.detailList = arrayListOf(); hasCachedList.value = false }
            is com.syverio.appcompania.views.wallet.fragment.qr.WalletQRCodeReaderFragment -> { owner.dismissPermissionsDialog(); owner.cameraRequestPending = true; openAppSettings(owner.requireContext()) }
        }
    }
}
