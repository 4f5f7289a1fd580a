package unnamed

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Sends the app's analytics events to Firebase Analytics. */
class FirebaseAnalyticsHelper(val context: Context) {

    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /** An event named after the action, with the screen it happened on and the flow it belongs to. */
    fun logEvent(eventName: String, screenName: String, flow: String) {
        val bundle = Bundle()
        bundle.putString("event_name", eventName)
        bundle.putString("screen_name", screenName)
        bundle.putString("flow", flow)
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    /** An event of a screen's element: its category, screen, label and action (shopping screens). */
    fun trackEvent(category: String, screenName: String, label: String, action: String) {
        val bundle = Bundle()
        bundle.putString("category", category)
        bundle.putString("screen_name", screenName)
        bundle.putString("label", label)
        bundle.putString("action", action)
        firebaseAnalytics.logEvent(category, bundle)
    }

    fun logEvent(eventName: String, bundle: Bundle) {
        firebaseAnalytics.logEvent(eventName, bundle)
    }

    /** A screen view: the screen's name, its class and the flow it belongs to. */
    fun logScreen(screenName: String, screenClass: String = "", viewScreen: String = "") {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
        bundle.putString("flow", viewScreen)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    fun logScreenView(screenName: String, screenClass: String, viewScreen: String) = logScreen(screenName, screenClass, viewScreen)

    fun setup(screenName: String, screenClass: String, viewScreen: String) = logScreen(screenName, screenClass, viewScreen)

    /** A tap in the lobby's "Mi descuento" section (its label: "ver mas", a coupon…). */
    fun logMyDiscountClick(label: String) = logEvent("my_discount_click", "lobby", label)

    /** A tap on a service of the lobby's service bar. */
    fun logServiceClick(service: String) = logEvent("service_click", "lobby", service)

    /** A tap on a button of a login screen. */
    fun logButtonClickLogin(button: String, screen: String) = logEvent("button_click", screen, button)

    /** A login or onboarding attempt of this user (email or phone/document) on a screen. */
    fun logAuthOrOnboarding(user: UserProfile?, email: String, screen: String) {
        val bundle = Bundle()
        bundle.putString("screen_name", screen)
        bundle.putString(FirebaseAnalytics.Param.METHOD, if (email.contains('@')) "email" else "otp")
        user?.id?.let { bundle.putString("user_id", it) }
        firebaseAnalytics.logEvent(if (user?.isDataComplete == true) FirebaseAnalytics.Event.LOGIN else "onboarding", bundle)
    }

    /** A page view: the screen shown, the one before it and the flow it belongs to. */
    fun logPageView(screenName: String, previousScreen: String, flow: String) {
        val bundle = Bundle()
        bundle.putString("event_name", "pageview")
        bundle.putString("screen_name", screenName)
        bundle.putString("previous_screen", previousScreen)
        bundle.putString("flow", flow)
        firebaseAnalytics.logEvent("pageview", bundle)
    }

    // The product list's events: its screen, a product's tap, detail view and selection, and a
    // subcategory's tap.
    fun logPlpScreen(category: String, department: String, flow: String) {
        val bundle = Bundle()
        bundle.putString("screen_name", "plp")
        bundle.putString("category", category)
        bundle.putString("department", department)
        bundle.putString("flow", flow)
        firebaseAnalytics.logEvent("screen_view", bundle)
    }

    private fun productBundle(list: String, flow: String, name: String, price: String, position: String, category: String, itemId: String) =
        Bundle().apply {
            putString("item_list_name", list)
            putString("flow", flow)
            putString("item_name", name)
            putString("price", price)
            putString("index", position)
            putString("item_category", category)
            putString("item_id", itemId)
        }

    fun logProductClick(list: String, flow: String, name: String, price: String, position: String, category: String, itemId: String) =
        firebaseAnalytics.logEvent("product_click", productBundle(list, flow, name, price, position, category, itemId))

    fun logProductDetailView(list: String, flow: String, name: String, price: String, position: String, brand: String, category: String, itemId: String) =
        firebaseAnalytics.logEvent("product_detail_view", productBundle(list, flow, name, price, position, category, itemId).apply { putString("item_brand", brand) })

    fun logSelectProduct(list: String, flow: String, name: String, price: String, position: String, category: String, itemId: String) =
        firebaseAnalytics.logEvent("select_product", productBundle(list, flow, name, price, position, category, itemId))

    fun logSubcategoryClick(subcategory: String, flow: String, category: String, action: String) {
        val bundle = Bundle()
        bundle.putString("subcategory", subcategory)
        bundle.putString("flow", flow)
        bundle.putString("category", category)
        bundle.putString("action", action)
        firebaseAnalytics.logEvent("subcategory_click", bundle)
    }

    /** A coupon's product added to or removed from the cart (Mi descuento's detail). */
    fun trackCartEvent(
        action: String, itemId: String, itemName: String, brand: String, category1: String,
        category2: String, quantity: Int, value: String, method: String
    ) {
        val bundle = Bundle()
        bundle.putString("item_id", itemId)
        bundle.putString("item_name", itemName)
        bundle.putString("item_brand", brand)
        bundle.putString("item_category", category1)
        bundle.putString("item_category2", category2)
        bundle.putLong("quantity", quantity.toLong())
        bundle.putString("value", value)
        bundle.putString("method", method)
        firebaseAnalytics.logEvent(action, bundle)
    }

    // healthy life
    /** A screen seen, with its class and flow. */
    fun trackScreen(screenName: String, screenClass: String, viewScreen: String) = logScreen(screenName, screenClass, viewScreen)

    fun logScreenEvent(screenName: String, screenClass: String, viewScreen: String) = logScreen(screenName, screenClass, viewScreen)

    /** An event with its flow, label and action (a tap). */
    fun logEvent(category: String, flow: String, label: String, action: String) = trackEvent(category, flow, label, action)
}
