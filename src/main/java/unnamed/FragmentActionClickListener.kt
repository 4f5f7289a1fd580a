package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment

/** A screen's action button; index 25, the list screen's "add to cart" (the selected products into the cart). */
class FragmentActionClickListener(private val owner: Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            25 -> (owner as? ListDetailFragment)?.listDetailViewModel?.addSelectedToCart()
        }
    }
}
