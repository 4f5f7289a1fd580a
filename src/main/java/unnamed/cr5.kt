/*
 * Sends one LiveData value of the product page to a view update picked by the id given at
 * construction, so one class serves ten observers. Each branch safely casts the untyped value and
 * does nothing when the cast fails, and ids outside 0..9 are ignored. Every change reads the
 * fragment's binding and view model afresh.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment

/**
 * The product page's observers of the reviews, the images, the sales-channel conflict, the
 * indications, the delivery text, the meat cuts, the command quantity, the login request, the
 * specifications and the address errors (by id).
 */
class cr5(private val fragment: MyShoppingPDPFragment, private val id: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        val model = fragment.pdpViewModel
        when (id) {
            // Each list item becomes a line appended to the description, so every emission adds
            // text rather than replacing it. An empty list adds nothing. Branch 8 does the same.
            0 -> (value as? List<*>)?.takeIf { it.isNotEmpty() }?.let { binding.descriptionText.append("\n" + it.joinToString("\n")) }
            1 -> (value as? List<*>)?.firstOrNull()?.let {
                Glide.with(fragment.requireContext()).load(it.toString()).into(binding.productImage)
            }
            2 -> if (value == true) {
                (fragment.activity as? MainActivity)?.showMessage(fragment.getString(R.string.pdp_sales_channel_conflict))
                // Setting the flag back to false fires this observer again with false, which does
                // nothing. A redelivered value then cannot show the conflict message twice.
                model.salesChannelConflict.value = false
            }
            3 -> {
                @Suppress("UNCHECKED_CAST")
                fragment.renderTags(value as? List<String> ?: emptyList())
            }
            4 -> (value as? String)?.let {
                binding.messageText.text = it
                binding.messageText.visibility = View.VISIBLE
            }
            5 -> {
                // Old chips are cleared first, so each new list replaces the cut choices instead
                // of adding to them.
                binding.cutTypesContainer.removeAllViews()
                for (cut in value as? List<*> ?: emptyList<Any>()) {
                    val chip = TextView(fragment.requireContext())
                    chip.text = cut.toString()
                    chip.setPadding(0, 8, 24, 8)
                    // Tapping a chip stores its text as the selected cut in the view model.
                    chip.setOnClickListener { model.selectedCutType.value = cut.toString() }
                    binding.cutTypesContainer.addView(chip)
                }
            }
            6 -> (value as? Int)?.let { model.quantityToAdd = it }
            7 -> if (value == true) {
                (fragment.activity as? MainActivity)?.showMessage(fragment.getString(R.string.pdp_login_required))
            }
            8 -> (value as? List<*>)?.takeIf { it.isNotEmpty() }?.let { binding.descriptionText.append("\n" + it.joinToString("\n")) }
            // This only shows the error view; a false value never hides it again.
            9 -> if (value == true) binding.errorText.visibility = View.VISIBLE
        }
    }
}
