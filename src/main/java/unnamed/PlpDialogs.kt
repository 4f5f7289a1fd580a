package unnamed

import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.R
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

// The product list's notice about a product card's information.

fun MyShoppingPLPFragment.showItemInfoDialog() {
    AlertDialog.Builder(requireContext()).setMessage(R.string.plp_item_info).setPositiveButton(R.string.plp_accept, null).show()
}
