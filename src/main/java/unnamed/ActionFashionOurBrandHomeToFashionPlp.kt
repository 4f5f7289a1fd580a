package unnamed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** A brand home → the product list of a category, brand or collection (link, title, map, type). */
data class ActionFashionOurBrandHomeToFashionPlp(
    val link: String,
    val titleToShow: String,
    val map: String,
    val searchType: String?
) : NavDirections {
    override val actionId: Int = R.id.action_fashionOurBrandHome_to_fashionPlp
    override val arguments: Bundle
        get() = bundleOf("link" to link, "titleToShow" to titleToShow, "map" to map, "searchType" to searchType)
}
