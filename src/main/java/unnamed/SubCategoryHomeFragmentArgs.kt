/*
 * Reads the subcategory screen's navigation argument, the tapped fashion category, from a Bundle.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.fashion.FashionParametrizationCategories

/** The subcategories' argument: the category tapped on the fashion home. */
data class SubCategoryHomeFragmentArgs(val subCategoryParametrization: FashionParametrizationCategories) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SubCategoryHomeFragmentArgs {
            // The class loader is set so the FashionParametrizationCategories Parcelable can be
            // unmarshalled. A missing argument throws IllegalArgumentException instead of passing
            // null on.
            bundle.classLoader = SubCategoryHomeFragmentArgs::class.java.classLoader
            @Suppress("DEPRECATION")
            return SubCategoryHomeFragmentArgs(
                bundle.getParcelable<FashionParametrizationCategories>("subCategoryParametrization")
                    ?: throw IllegalArgumentException("subCategoryParametrization is missing")
            )
        }
    }
}
