package unnamed

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syverio.appcompania.R
import com.syverio.appcompania.models.healthylife.IconsSuggestions

/**
 * From the results to a food group's detail: the group's image and code (its id), the range's
 * image and name, the level (the group's 1-based place), the range icons and texts, and the range's
 * id (the group image's alt).
 */
class ResultDetailDirections(
    val image: String,
    val idfoodgroup: String,
    val rangeImage: String?,
    val namerange: String?,
    val level: Int,
    val icons: IconsSuggestions,
    val idrange: String
) : NavDirections {
    override val actionId: Int = R.id.action_healthyLifeResultsFragment_to_healthyLifeFoodDetailFragment
    override val arguments: Bundle
        get() = Bundle().apply {
            putString("image", image)
            putString("idfoodgroup", idfoodgroup)
            putString("rangeImage", rangeImage)
            putString("namerange", namerange ?: "")
            putInt("level", level)
            putSerializable("icons", icons)
            putString("idrange", idrange)
        }
}
