package unnamed

import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.models.myshopping.alimentos.HomeAlimentosFirebaseObject
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingAlimentosFragment

/**
 * Observers of the food home (index): 0 the store front: with nothing visible the screen is
 * empty, 1 the header state shows or hides the search header, 2 whether "my discount" is on shows
 * its button, 3 the forgotten-products block (no view on this screen: only logged).
 */
class sm5(private val fragment: MyShoppingAlimentosFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        when (index) {
            0 -> (value as? HomeAlimentosFirebaseObject)?.let { fragment.alimentosModel().checkEmptyContent(it) }
            1 -> binding.constraitLayoutHeader.visibility = if (value == false) View.GONE else View.VISIBLE
            2 -> binding.myDiscountButton.visibility = if (value == true) View.VISIBLE else View.GONE
            3 -> Log.d("MyShoppingAlimentosFrag", "forgotten products: $value")
        }
    }
}
