/*
 * Rebuilds the brand home's argument from a navigation bundle. When the brand parcelable is
 * absent, it fails with IllegalArgumentException rather than producing an args object without a
 * brand.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs
import com.syverio.appcompania.models.fashion.FashionParametrizationOurBrands

/** A brand home's argument: the brand tapped on the fashion home. */
data class FashionOurBrandHomeFragmentArgs(val fashionParametrizationOurBrands: FashionParametrizationOurBrands) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FashionOurBrandHomeFragmentArgs {
            // Sets the bundle's class loader first, so the parcelable's class can be found when
            // the bundle is unmarshalled.
            bundle.classLoader = FashionOurBrandHomeFragmentArgs::class.java.classLoader
            @Suppress("DEPRECATION")
            return FashionOurBrandHomeFragmentArgs(
                bundle.getParcelable<FashionParametrizationOurBrands>("fashionParametrizationOurBrands")
                    ?: throw IllegalArgumentException("fashionParametrizationOurBrands is missing")
            )
        }
    }
}
