package unnamed

import android.view.View
import com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment

/** The product's promotion text: shown under the product's name, hidden when there is none. */
class PromotionTextCallback(private val fragment: FashionPdpFragment) : (String?) -> Unit {
    override fun invoke(text: String?) {
        val view = fragment.binding.promotionText
        view.text = text.orEmpty()
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
