package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

// The product list's notices about a product: an international seller, a partner's offer, the
// card's information.

fun MyShoppingPLPFragment.showInternationalSellerDialog(context: Context) {
    AlertDialog.Builder(context).setMessage(R.string.plp_international_seller).setPositiveButton(R.string.plp_accept, null).show()
}

fun MyShoppingPLPFragment.showPartnerOfferDialog(context: Context, description: String) {
    AlertDialog.Builder(context).setMessage(description).setPositiveButton(R.string.plp_accept, null).show()
}

fun MyShoppingPLPFragment.showItemInfoDialog() {
    AlertDialog.Builder(requireContext()).setMessage(R.string.plp_item_info).setPositiveButton(R.string.plp_accept, null).show()
}
