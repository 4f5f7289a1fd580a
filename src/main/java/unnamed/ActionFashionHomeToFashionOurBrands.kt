/*
 * Pairs a fixed action id with a one-entry bundle holding the brand under the key
 * fashionParametrizationOurBrands.
 */
package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import com.syverio.appcompania.models.fashion.FashionParametrizationOurBrands

/** Fashion home → a brand's home, with the brand tapped. */
data class ActionFashionHomeToFashionOurBrands(val fashionParametrizationOurBrands: FashionParametrizationOurBrands) : NavDirections {
    override val actionId: Int = R.id.action_fashionHome_to_fashionOurBrands
    /**
     * bundleOf throws at runtime unless this value is Parcelable or Serializable.
     */
    override val arguments: Bundle get() = bundleOf("fashionParametrizationOurBrands" to fashionParametrizationOurBrands)
}
