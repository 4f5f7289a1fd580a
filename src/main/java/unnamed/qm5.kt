package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.models.myshopping.alimentos.Hall
import com.syverio.appcompania.models.myshopping.alimentos.Highlight
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingAlimentosFragment

/**
 * Observers of the food home (index): 0 the store front's highlights go to the highlights
 * carousel (the view model keeps the valid ones), 1 whether the offers carousel has products
 * shows it, 2 the store front's visible halls fill the grid.
 */
class qm5(private val fragment: MyShoppingAlimentosFragment, private val index: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        when (index) {
            0 -> fragment.alimentosModel().updateHighlights(ArrayList((value as? List<Highlight>).orEmpty()))
            1 -> binding.offersSection.visibility = if (value == true) View.VISIBLE else View.GONE
            2 -> binding.hallsAdapter.halls = (value as? List<Hall>).orEmpty()
        }
    }
}
