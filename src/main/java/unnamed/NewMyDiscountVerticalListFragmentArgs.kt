package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the coupons' vertical list: requestType 11 (by category) or 12 (a search or the
 * activated coupons), the section and title shown, and the search keyword, category, its logo and
 * department when there are.
 */
data class NewMyDiscountVerticalListFragmentArgs(
    val requestType: Int = 11,
    val sectionName: String? = null,
    val title: String? = null,
    val hasCustomEndIcon: Boolean = false,
    val keyword: String? = null,
    val categoryId: String? = null,
    val logoUrl: String? = null,
    val department: String? = null
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = NewMyDiscountVerticalListFragmentArgs(
            requestType = bundle.getInt("requestType", 11),
            sectionName = bundle.getString("sectionName"),
            title = bundle.getString("title"),
            hasCustomEndIcon = bundle.getBoolean("hasCustomEndIcon", false),
            keyword = bundle.getString("keyword"),
            categoryId = bundle.getString("categoryId"),
            logoUrl = bundle.getString("logoUrl"),
            department = bundle.getString("department")
        )
    }
}
