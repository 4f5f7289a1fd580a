package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.syverio.appcompania.models.authentication.AuthModel
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.models.home.BannerItem

/**
 * The app's stored state, in the private preferences file "data": tokens, profile and flags, each
 * kept as JSON under its key.
 */
object SharedPreferenceUtils {
    private const val PREFS = "data"
    private const val APP_TOKENS = "app_tokens"
    private const val PROFILE = "profile"
    private const val BANNER_ITEM = "bannerItem"
    private const val SESSION_TOKENS = "session_tokens"
    private const val USER = "user"
    private const val LOGGED_IN = "loggedIn"
    private const val USER_IDENTIFIER = "user_identifier"
    private const val ORDER_FORM_ASSOCIATION = "orderFormAssociation"

    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun <T> read(context: Context, key: String, type: Class<T>): T? =
        getPreferences(context).getString(key, null)?.let { Gson().fromJson(it, type) }

    private fun write(context: Context, key: String, value: Any?) {
        getPreferences(context).edit().putString(key, value?.let { Gson().toJson(it) }).apply()
    }

    /** The app tokens, or null when none are stored (no session). */
    fun getAppTokens(context: Context, version: Int = 1): AppTokens? =
        read(context, APP_TOKENS, AppTokens::class.java)

    fun getTokens(context: Context, version: Int = 1): AppTokens? = getAppTokens(context, version)

    /** The app tokens under the name the high-demand check reads. */
    fun appTokens(context: Context, version: Int = 1): AppTokens? = getAppTokens(context, version)

    /** The chosen delivery method (see getDeliveryMethod), under the names its readers use. */
    fun getDeliveryMethods(context: Context): DeliveryMethodsModel? = getDeliveryMethod(context)

    fun deliveryMethods(context: Context): DeliveryMethodsModel? = getDeliveryMethod(context)

    fun saveAppTokens(tokens: AppTokens, context: Context) = write(context, APP_TOKENS, tokens)

    fun getProfile(context: Context): UserProfile? = read(context, PROFILE, UserProfile::class.java)

    fun getUserProfile(context: Context): UserProfile? = getProfile(context)
    /** The signed-in customer's document (type and number), as the profile holds it. */
    fun getUserDocument(context: Context): UserProfile? = getProfile(context)

    fun getBannerItem(context: Context): BannerItem? = read(context, BANNER_ITEM, BannerItem::class.java)

    fun saveBannerItem(bannerItem: BannerItem, context: Context) = write(context, BANNER_ITEM, bannerItem)

    /** The signed-in session's tokens, or null when there is none. */
    fun getSessionTokens(context: Context): SessionTokens? = read(context, SESSION_TOKENS, SessionTokens::class.java)

    fun saveSessionTokens(tokens: SessionTokens, context: Context) = write(context, SESSION_TOKENS, tokens)

    fun saveProfile(profile: UserProfile, context: Context) = write(context, PROFILE, profile)

    /** The login of the signed-in user (auth cookie and status), kept as JSON under "user". */
    fun saveAuthModel(authModel: AuthModel, context: Context) = write(context, USER, authModel)

    fun getAuthModel(context: Context): AuthModel? = read(context, USER, AuthModel::class.java)

    fun setLoggedIn(context: Context, loggedIn: Boolean) {
        getPreferences(context).edit().putBoolean(LOGGED_IN, loggedIn).apply()
    }

    fun isLoggedIn(context: Context): Boolean = getPreferences(context).getBoolean(LOGGED_IN, false)

    /** The email, phone or document the user last signed in or recovered the password with. */
    fun getUserIdentifier(context: Context): String? = getPreferences(context).getString(USER_IDENTIFIER, null)

    fun saveUserIdentifier(identifier: String, context: Context) {
        getPreferences(context).edit().putString(USER_IDENTIFIER, identifier).apply()
    }

    /** The order form the backend bound to a sales channel (after a sync or an association). */
    fun saveOrderFormAssociation(association: AssociationResult, context: Context) =
        write(context, ORDER_FORM_ASSOCIATION, association)

    fun getAssociationResult(context: Context): AssociationResult? =
        read(context, ORDER_FORM_ASSOCIATION, AssociationResult::class.java)

    /** Drops the signed-in session (login, tokens, profile); the device's other data stays. */
    fun clearSession(context: Context) {
        getPreferences(context).edit()
            .remove(USER).remove(LOGGED_IN).remove(SESSION_TOKENS).remove(APP_TOKENS).remove(PROFILE)
            .apply()
    }

    /** Drops what the grocery (Mercado) and food (Alimentos) screens stored. */
    fun clearMercado(context: Context) {
        getPreferences(context).edit().remove("mercado").apply()
    }

    fun clearAlimentos(context: Context) {
        getPreferences(context).edit().remove("alimentos").apply()
    }

    /** After an order: the deep link, remarketing data and first-purchase flag are dropped. */
    fun clearDeepLinkData(context: Context) {
        getPreferences(context).edit().remove("DEEP_LINK").apply()
    }

    fun clearRemarketingData(context: Context) {
        getPreferences(context).edit().remove("remarketingData").apply()
    }

    fun clearFirstPurchase(context: Context) {
        getPreferences(context).edit().remove("firstPurchase").apply()
    }

    /** Drops everything stored (tokens, profile, user and flags): the session ends. */
    fun clear(context: Context) {
        getPreferences(context).edit().clear().apply()
    }

    /** The order form the backend gave this user, kept under "orderForm" (null before the first one). */
    fun getOrderForm(context: Context): AssociationResult? =
        read(context, ORDER_FORM, AssociationResult::class.java)

    fun saveOrderForm(orderForm: AssociationResult, context: Context) = write(context, ORDER_FORM, orderForm)

    /** The sale channel chosen for the user's address, kept under "saleChannel". */
    fun getSaleChannel(context: Context): SaleChannel? = read(context, SALE_CHANNEL, SaleChannel::class.java)

    fun saveSaleChannel(saleChannel: SaleChannel, context: Context) = write(context, SALE_CHANNEL, saleChannel)

    /** The chosen delivery method (address or store), kept under "deliveryMethod". */
    fun getDeliveryMethod(context: Context): DeliveryMethodsModel? =
        read(context, DELIVERY_METHOD, DeliveryMethodsModel::class.java)

    fun saveDeliveryMethod(model: DeliveryMethodsModel, context: Context) = write(context, DELIVERY_METHOD, model)

    fun saveValidateCoverage(context: Context, validate: Boolean) {
        getPreferences(context).edit().putBoolean(VALIDATE_COVERAGE, validate).apply()
    }

    /** A user who went on without logging in ("loggedGuestUser"). */
    fun isGuestUser(context: Context): Boolean = getPreferences(context).getBoolean(GUEST_USER, false)
    fun isGuest(context: Context): Boolean = isGuestUser(context)

    fun saveBoolean(key: String, value: Boolean, context: Context) {
        getPreferences(context).edit().putBoolean(key, value).apply()
    }

    // profile: the delivery-method screens' names for the chosen method and the saved addresses.
    fun getDeliveryMethodsModel(context: Context): DeliveryMethodsModel? = getDeliveryMethod(context)

    fun saveDeliveryMethods(model: DeliveryMethodsModel, context: Context) = saveDeliveryMethod(model, context)

    /** The user's addresses as the delivery screens list them ("DataAddresses", a JSON list). */
    fun saveAddresses(addresses: List<Address>, context: Context) {
        getPreferences(context).edit().putString(ADDRESSES, Gson().toJson(addresses)).apply()
    }

    fun clearAddressData(context: Context) {
        getPreferences(context).edit().remove(ADDRESSES).apply()
    }

    fun clearStoreData(context: Context) {
        getPreferences(context).edit().remove(STORE_NAME).apply()
    }

    fun clearAddressCache(context: Context) = clearAddressData(context)

    fun clearStoreCache(context: Context) = clearStoreData(context)

    fun saveDeliveryMethodsModel(deliveryMethodsModel: DeliveryMethodsModel, context: Context) =
        saveDeliveryMethod(deliveryMethodsModel, context)

    /** Who a new address is saved for: the signed-in user's email, or the email a guest gave. */
    fun getStoredGuestData(context: Context): StoredGuestData? =
        (getUserProfile(context)?.email ?: getPreferences(context).getString("guestEmail", null))
            ?.takeIf { it.isNotBlank() }?.let { StoredGuestData(it) }

    /** The order form the user's addresses belong to (associationId is its id). */
    fun getAssociation(context: Context): AssociationResult? = getOrderForm(context) ?: getAssociationResult(context)

    private const val ADDRESSES = "DataAddresses"
    private const val STORE_NAME = "DataDeliveryMethodNameStore"
    /** The user's turn at the checkout (its appointment and ticket), kept while it lasts. */
    fun getCurrentTurn(context: Context): Appointment? = read(context, CURRENT_TURN, Appointment::class.java)

    /** The turn saved for the user (the same record the turn screens read under this name). */
    fun getSavedUser(context: Context): Appointment? = getCurrentTurn(context)

    fun saveCurrentTurn(turn: Appointment, context: Context) = write(context, CURRENT_TURN, turn)

    /** Forgets the product list's filter and sort chosen in this visit of the shopping screens. */
    fun clearSessionValues(context: Context) {
        getPreferences(context).edit().remove("DataSelectedFilterList").remove("orderBy").apply()
    }

    fun putBoolean(key: String, value: Boolean, context: Context) {
        getPreferences(context).edit().putBoolean(key, value).apply()
    }

    /** The chosen delivery method (home address or store), or null when none is chosen. */
    fun getSelectedAddress(context: Context): DeliveryMethodsModel? = getDeliveryMethod(context)

    /** The delivery data the fashion screens need (the chosen delivery method), or null. */
    fun getShippingInfo(context: Context): DeliveryMethodsModel? = getDeliveryMethod(context)

    /** The signed-in user's session (its profile: id, userId). */
    fun getSession(context: Context): UserProfile? = getProfile(context)

    private const val ORDER_FORM = "orderForm"
    private const val SALE_CHANNEL = "saleChannel"
    // The product list's stored state: the chosen filters ("DataSelectedFilterList"), its search
    // and list data, the sale channel and the pending address check.
    fun getSelectedFilterList(context: Context): ArrayList<com.syverio.appcompania.models.fashion.FilterPlp> {
        val json = getPreferences(context).getString("DataSelectedFilterList", null)
        if (json.isNullOrEmpty()) return ArrayList()
        return Gson().fromJson(json, CategoryFilterListTypeToken().type) ?: ArrayList()
    }

    fun saveSelectedFilterList(filters: List<com.syverio.appcompania.models.fashion.FilterPlp>, context: Context) {
        getPreferences(context).edit().putString("DataSelectedFilterList", Gson().toJson(filters)).apply()
    }

    /** The session's token, or null without a session. */
    fun getToken(context: Context): String? = getSessionTokens(context)?.token?.takeIf { it.isNotEmpty() }

    fun clearPlpData(context: Context) {
        getPreferences(context).edit().remove("DataCategoryFilterList").apply()
    }

    fun clearSearchData(context: Context) {
        getPreferences(context).edit().remove("linkSearchProduct").remove("mapSearchProduct").apply()
    }

    fun getSmartListItems(context: Context): ArrayList<com.syverio.appcompania.models.myshopping.plp.PlpItem>? {
        val json = getPreferences(context).getString("smartListItems", null) ?: return null
        return Gson().fromJson(json, object : com.google.gson.reflect.TypeToken<ArrayList<com.syverio.appcompania.models.myshopping.plp.PlpItem>>() {}.type)
    }

    fun getSalesChannel(context: Context): SaleChannel? = getSaleChannel(context)

    fun isAddressCheckPending(context: Context): Boolean = getPreferences(context).getBoolean("checkAddress", false)

    fun hasRegionId(sessionTokens: SessionTokens, context: Context): Boolean = sessionTokens.regionId.isNotEmpty()

    // fashion: the session's segment and session as the fashion screens read them, and the delivery address.
    fun getUserData(context: Context): SessionTokens? = getSessionTokens(context)

    fun getDeliveryAddress(context: Context): Address? = getDeliveryMethod(context)?.address

    /** The filters chosen over the fashion list (getSelectedFilterList, saveSelectedFilterList under the list's names). */
    fun getSelectedFilters(context: Context) = getSelectedFilterList(context)

    fun saveSelectedFilters(filters: List<com.syverio.appcompania.models.fashion.FilterPlp>, context: Context) =
        saveSelectedFilterList(filters, context)

    fun clearSelectedOrderBy(context: Context) {
        getPreferences(context).edit().remove("DataSelectedOrderBy").apply()
    }

    /** The categories chosen for a search's list (none unless a search screen chose them). */
    fun getSelectedCategories(context: Context): List<String> =
        getPreferences(context).getString("DataSelectedCategories", null)
            ?.let { Gson().fromJson(it, Array<String>::class.java).toList() } ?: emptyList()

    /** The filters the fashion list's last search offers (its filter sheet shows them). */
    fun saveCategoryFilterList(filters: List<com.syverio.appcompania.models.fashion.FilterPlp>, context: Context) {
        getPreferences(context).edit().putString("DataCategoryFilterList", Gson().toJson(filters)).apply()
    }

    fun getCategoryFilterList(context: Context): ArrayList<com.syverio.appcompania.models.fashion.FilterPlp> {
        val json = getPreferences(context).getString("DataCategoryFilterList", null) ?: return arrayListOf()
        return Gson().fromJson(json, object : com.google.gson.reflect.TypeToken<ArrayList<com.syverio.appcompania.models.fashion.FilterPlp>>() {}.type)
    }

    /** The stored order form and session under the names the fashion product page reads them by. */
    fun getOrderFormData(context: Context): AssociationResult? = getOrderForm(context)

    fun getSessionData(context: Context): SessionTokens? = getSessionTokens(context)

    // healthy life: the delivery preferences the analysis reads before going to shop.
    fun loadDeliveryMethods(context: Context): DeliveryMethodsModel? = getDeliveryMethod(context)

    /** Whether the delivery-method menu is to be offered before shopping ("DataShowDeliveryMethod"). */
    fun setDeliveryShown(context: Context, shown: Boolean) {
        getPreferences(context).edit().putBoolean("DataShowDeliveryMethod", shown).apply()
    }

    fun saveFlag(key: String, value: Boolean, context: Context) {
        getPreferences(context).edit().putBoolean(key, value).apply()
    }

    // wallet money screens
    /** The signed-in user's id (the stored profile's). */
    fun getUserId(context: Context): String? = getProfile(context)?.id

    /** The signed-in user's document type and number, as the wallet's requests name them. */
    fun getUserIdentification(context: Context): IdentificationData? =
        getProfile(context)?.let { IdentificationData(it.documentType.orEmpty(), it.documentNumber.orEmpty()) }

    private const val DELIVERY_METHOD = "deliveryMethod"
    private const val VALIDATE_COVERAGE = "validateCoverage"
    private const val GUEST_USER = "loggedGuestUser"
    private const val CURRENT_TURN = "currentTurn"

    // delivery: whether a delivery method (an address or a store) is stored.
    fun hasDeliveryMethods(context: Context): Boolean = getDeliveryMethod(context) != null

    // pre-sale: the preferences under the name its view model reads them by.
    fun getSharedPreferences(context: Context): SharedPreferences = getPreferences(context)

    // price checker's temporary list: the signed-in user (null for a guest), as SessionManager gives it.
    fun getLoggedUser(context: Context): UserProfile? = SessionManager.getLoggedUser(context)
}
