package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** The fashion product list's arguments: the link and map searched, a search term, the search's type and title. */
data class FashionPlpFragmentArgs(
    val link: String? = null,
    val map: String? = null,
    val searchKeyword: String? = null,
    val searchType: String? = null,
    val titleToShow: String? = null
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FashionPlpFragmentArgs = FashionPlpFragmentArgs(
            bundle.getString("link"), bundle.getString("map"), bundle.getString("searchKeyword"),
            bundle.getString("searchType"), bundle.getString("titleToShow")
        )
    }
}
