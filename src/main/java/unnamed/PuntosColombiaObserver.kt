package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.listsmain.MyListsFrequentProductsViewModel

/** Observer of a card's Puntos Colombia details (owner, index); on the frequent products (1) its notice shows. */
class PuntosColombiaObserver<T>(private val owner: Any, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        val model = owner as? MyListsFrequentProductsViewModel ?: return
        if (value == true) model.showAddCartMessage.value = true
    }
}
