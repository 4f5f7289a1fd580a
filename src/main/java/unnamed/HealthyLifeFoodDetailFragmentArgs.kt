/*
 * Reads the food detail screen's arguments from a navigation bundle and fills gaps instead of
 * failing. Missing strings become empty and a missing level becomes 1. Missing or non-matching
 * icons become an IconsSuggestions of six empty strings. questionId and quizId stay null when
 * absent.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.healthylife.IconsSuggestions

/** A food group's detail: the group, the range its purchases fall in, its level and the range icons. */
data class HealthyLifeFoodDetailFragmentArgs(
    val idfoodgroup: String,
    val idrange: String,
    val questionId: String?,
    val quizId: String?,
    val namerange: String,
    val level: Int,
    val icons: IconsSuggestions
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HealthyLifeFoodDetailFragmentArgs = HealthyLifeFoodDetailFragmentArgs(
            idfoodgroup = bundle.getString("idfoodgroup").orEmpty(),
            idrange = bundle.getString("idrange").orEmpty(),
            questionId = bundle.getString("questionId"),
            quizId = bundle.getString("quizId"),
            namerange = bundle.getString("namerange").orEmpty(),
            level = bundle.getInt("level", 1),
            icons = (@Suppress("DEPRECATION") bundle.getSerializable("icons") as? IconsSuggestions)
                ?: IconsSuggestions("", "", "", "", "", "")
        )
    }
}
