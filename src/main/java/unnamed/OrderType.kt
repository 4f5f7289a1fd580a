package unnamed

/** The kinds of cached responses, each with the code its entries are kept under. */
enum class OrderType(val code: String) {
    ADDRESSES("AD"),
    DEPARTMENTSCATEGORIES("DC"),
    LISTORDERSCG("LO"),
    MYNEWDISCOUNTS("ND"),
    MYNEWDISCOUNTSLOBBY("NL"),
    OPENORDERS("OO"),
    ORDERDETAIL("OD"),
    ORDERDETAILSCG("OG"),
    ORDERS("OR"),
    PRODUCTSOFFERS("PO"),
    PRODUCTSDETAILS("PD"),
    PROFILE("PR"),
    SMARTWISHLIST("SW"),
    USUALORDER("UO"),
    WISHLIST("WL"),
    WISHLISTPRODUCTS("WP")
}
