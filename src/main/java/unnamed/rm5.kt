package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.models.myshopping.alimentos.Carousel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingAlimentosFragment

/**
 * Observers of the food home (index): 0 the store front's offers carousel asks for its products,
 * 1 whether there are frequent products shows their block, 2 the halls' loading shows the progress.
 */
class rm5(private val fragment: MyShoppingAlimentosFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        when (index) {
            0 -> fragment.alimentosModel().loadOffersCarousel(value as? Carousel)
            1 -> binding.frequentProducts.root.visibility = if (value == true) View.VISIBLE else View.GONE
            2 -> binding.progress.visibility = if (value == true) View.VISIBLE else View.GONE
        }
    }
}
