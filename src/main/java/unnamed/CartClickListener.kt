package unnamed

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment

/**
 * The fashion product page's cart buttons: 0 share the product, 1 the header's cart (the cart
 * screen), 2 add the chosen variant to the cart.
 */
class CartClickListener(private val owner: Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val fragment = owner as? FashionPdpFragment ?: return
        when (index) {
            0 -> fragment.fashionPdpViewModel.productDetail?.let { product ->
                val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, product.name)
                fragment.startActivity(Intent.createChooser(share, product.name))
            }
            1 -> fragment.navigateToMyShopping(false)
            2 -> fragment.handleCommand(FashionPdpCommand.ADD_TO_CART)
        }
    }
}
