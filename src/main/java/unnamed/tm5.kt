package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.models.myshopping.alimentos.Carousel
import com.syverio.appcompania.models.myshopping.alimentos.Hall
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingAlimentosFragment

/**
 * Observers of the food home (index): 0 the store front's frequent-products carousel asks for the
 * customer's products, 1 the cart's count shows on the search header, 2 a tapped hall follows its
 * redirect.
 */
class tm5(private val fragment: MyShoppingAlimentosFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> fragment.alimentosModel().loadFrequentProducts(value as? Carousel)
            1 -> fragment.binding.constraitLayoutHeader.contentDescription = "${value ?: 0}"
            2 -> (value as? Hall)?.redirect?.let { fragment.handleRedirect(it, false) }
        }
    }
}
