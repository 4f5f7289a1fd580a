package unnamed

/** Where a tap on a screen's component leads: a product list, a product, a department or a page. */
sealed class NavigationEvent {
    /** A product list: by department path, by collection or by brand. */
    data class ToPlp(
        val department: String,
        val category: String,
        val subCategory: String,
        val nameToShow: String,
        val containsLicor: Boolean = false,
        val idCollection: String? = null,
        val brand: String? = null
    ) : NavigationEvent()

    /** A product's detail. */
    data class ToPdp(val plu: String) : NavigationEvent()

    /** A department and its categories. */
    data class ToDepartment(val department: String, val nameToShow: String) : NavigationEvent()

    /** Another CMS page. */
    data class ToLanding(val pageId: String) : NavigationEvent()
}
