package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** The product list's arguments that it reads through navArgs: the search term, when a search opened it. */
data class MyShoppingPLPFragmentArgs(val searchKeyword: String? = null) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MyShoppingPLPFragmentArgs {
            bundle.classLoader = MyShoppingPLPFragmentArgs::class.java.classLoader
            return MyShoppingPLPFragmentArgs(bundle.getString("searchKeyword"))
        }
    }
}
