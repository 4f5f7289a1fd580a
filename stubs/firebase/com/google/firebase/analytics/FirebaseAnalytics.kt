// Stand-in for the Firebase Analytics SDK, written for this project: Analytics reports to
// Google's servers, which are not reached from here. It keeps the events, user id and user
// properties the app logs in memory (and writes them to Logcat), with the calls the app makes.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    /** The events logged so far, oldest first, with their parameters. */
    val events: MutableList<Pair<String, Bundle?>> = mutableListOf()
    val userProperties: MutableMap<String, String?> = mutableMapOf()
    var userId: String? = null
        private set

    fun logEvent(name: String, params: Bundle?) = synchronized(this) {
        events.add(name to params)
        Log.d(TAG, "$name $params")
    }

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    fun setUserId(id: String?) {
        userId = id
    }

    /** Names of the standard events and parameters the app logs. */
    object Event {
        const val LOGIN = "login"
        const val SCREEN_VIEW = "screen_view"
        const val ADD_TO_CART = "add_to_cart"
    }

    object Param {
        const val METHOD = "method"
        const val SCREEN_CLASS = "screen_class"
        const val SCREEN_NAME = "screen_name"
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val ITEM_BRAND = "item_brand"
        const val ITEM_CATEGORY = "item_category"
        const val ITEM_CATEGORY2 = "item_category2"
        const val ITEM_CATEGORY3 = "item_category3"
        const val ITEM_VARIANT = "item_variant"
        const val ITEM_LIST_ID = "item_list_id"
        const val ITEM_LIST_NAME = "item_list_name"
        const val CURRENCY = "currency"
        const val DISCOUNT = "discount"
        const val INDEX = "index"
        const val PRICE = "price"
        const val QUANTITY = "quantity"
        const val VALUE = "value"
        const val ITEMS = "items"
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
