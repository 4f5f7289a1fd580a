package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment
import com.syverio.appcompania.views.home.activities.MainActivity

/**
 * Results on the fashion product page: 0 a message for the user, 1 a navigation asked for (to the
 * cart), 2 the gallery's page ("2/4").
 */
class PdpResultObserver(private val fragment: FashionPdpFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> (value as? String)?.takeIf { it.isNotEmpty() }?.let { (fragment.activity as? MainActivity)?.showMessage(it) }
            1 -> if (value == true) fragment.navigateToMyShopping(false)
            2 -> {
                val count = fragment.fashionPdpViewModel.imageUrls.size
                val position = (value as? Int ?: 0) + 1
                fragment.binding.imageCounter.text = if (count > 0) "$position/$count" else ""
            }
        }
    }
}
