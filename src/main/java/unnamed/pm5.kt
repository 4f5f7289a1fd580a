package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.models.home.BannerItem
import com.syverio.appcompania.models.myshopping.alimentos.Hall
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingAlimentosFragment

/**
 * Observers of the food home (index): 0 the halls fill the grid, 1 the cart's products redraw the
 * carousels, 2 an error message shows (none hides it), 3 the banners fill the banner row (the
 * first becomes the screen's banner), 4 the loading state shows the progress.
 */
class pm5(private val fragment: MyShoppingAlimentosFragment, private val index: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        when (index) {
            0 -> binding.hallsAdapter.halls = (value as? List<Hall>).orEmpty()
            1 -> {
                binding.offersAdapter.notifyDataSetChanged()
                binding.frequentAdapter.notifyDataSetChanged()
            }
            2 -> {
                val message = value as? String
                binding.errorText.text = message ?: ""
                binding.errorText.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            3 -> {
                val banners = (value as? List<BannerItem>).orEmpty()
                fragment.bannerAdapter.banners = banners
                banners.firstOrNull()?.let { fragment.bannerItem = it }
                binding.bannerRecycler.visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
            }
            4 -> binding.progress.visibility = if (value == true) View.VISIBLE else View.GONE
        }
    }
}
