/*
 * Carries the list screen's two string arguments into and out of a Bundle. toBundle and fromBundle
 * use the same keys, so a bundle written by one reads back with the other.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Safe Args of ListDetailFragment: the list's id and name, under the keys MyListsMainFragmentDirections writes. */
data class ListDetailFragmentArgs(val idList: String, val nameList: String) : NavArgs {

    fun getListName(): String = nameList

    fun toBundle(): Bundle = Bundle().apply {
        putString("idList", idList)
        putString("nameList", nameList)
    }

    companion object {
        /**
         * A missing key throws IllegalArgumentException instead of passing an empty value on.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): ListDetailFragmentArgs = ListDetailFragmentArgs(
            bundle.getString("idList") ?: throw IllegalArgumentException("Argument \"idList\" is missing"),
            bundle.getString("nameList") ?: throw IllegalArgumentException("Argument \"nameList\" is missing")
        )
    }
}
