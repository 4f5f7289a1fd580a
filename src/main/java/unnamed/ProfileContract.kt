/*
 * Declares two kinds of members. URL builders take an Environment and return a string. Request
 * functions take both iAccessTokenBearer and accessToken and report through success and failure
 * callbacks rather than a return value. listOrdersCGPaginateCached is the one suspend request, and
 * it returns its result directly. The address and user-data updates pass a nullable result and a
 * nullable list with nullable errors, so callers such as the address form adapters must handle
 * those nulls.
 */
package unnamed

/**
 * What ProfileRepository offers: the profile API's URL builders and its requests, which report
 * through success and failure callbacks.
 */
interface ProfileContract {
    /**
     * Only builds a URL from addressName; it sends nothing.
     */
    fun deleteAddressUrl(enviromentConfig: Environment, addressName: String): String

    /**
     * deleteUserAccount is overloaded: this version returns a URL, while the one with callbacks
     * sends the request.
     */
    fun deleteUserAccount(enviromentConfig: Environment, email: String): String

    fun getApiProfile(enviromentConfig: Environment): String

    fun getAddressUrl(
        enviromentConfig: Environment,
        orderFormId: String
    ): String

    fun getCitiesUrl(
        enviromentConfig: Environment,
        deliveryMode: String
    ): String

    /**
     * Dependencies are looked up by delivery mode and city id, whereas getCitiesUrl needs only the
     * delivery mode.
     */
    fun getDependenciesUrl(
        enviromentConfig: Environment,
        deliveryMode: String,
        idCity: String
    ): String

    /**
     * This builder and getValidateAddressCoverageUrl take the same city, street and partner
     * values.
     */
    fun getGeoCoordinatesAddressUrl(
        enviromentConfig: Environment,
        city: String,
        street: String,
        partner: String
    ): String

    fun getLastGroceriesOrder(enviromentConfig: Environment): String

    fun getGroceriesOrderProductDetail(enviromentConfig: Environment, orderId: String): String

    /**
     * page and version are passed on every call rather than stored, so each page comes from a
     * fresh URL.
     */
    fun getListOrders(environmentConfig: Environment, page: Int, version: Int): String

    fun getOpenOrdersUrl(enviromentConfig: Environment, email: String): String

    fun getOrderDetailUrl(enviromentConfig: Environment, orderId: String, version: Int): String

    fun getOrderGroupDetail(environmentConfig: Environment, orderGroupId: String): String

    fun getOrdersUrl(enviromentConfig: Environment, page: Int, version: Int): String

    fun getPaymentsUrl(enviromentConfig: Environment): String

    fun getProfileUrl(enviromentConfig: Environment): String

    fun getSaveDateLoginUrl(enviromentConfig: Environment): String

    fun getSegmentUrl(enviromentConfig: Environment): String

    fun getTopics(environmentConfig: Environment, deviceToken: String): String

    fun getValidateAddressCoverageUrl(enviromentConfig: Environment, city: String, street: String, partner: String): String

    /**
     * Reports an OrdersPage through success; failure gets the service errors.
     */
    fun listOrdersCGCached(
        environment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (response: OrdersPage) -> Unit,
        failure: (error: List<ServiceError>) -> Unit
    )

    /**
     * Has no callbacks, so a null return is the caller's only sign that no orders came back.
     */
    suspend fun listOrdersCGPaginateCached(
        environment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String
    ): OrdersResponse?

    fun listOrdersCached(
        environment: Environment,
        page: Int,
        version: Int,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String
    )

    fun patchUpdateAddressUrl(enviromentConfig: Environment): String

    fun patchUpdateUserDataUrl(enviromentConfig: Environment): String

    fun postAssociateOrderFormIdUrl(enviromentConfig: Environment): String

    /**
     * Unlike most builders, this one takes an international flag, an order form id and a session
     * token besides the environment.
     */
    fun postChangeComertialPolicyUrl(enviromentConfig: Environment, isInternational: Boolean, orderFormId: String, sessionToken: String): String

    fun postChooseAddressUrl(enviromentConfig: Environment): String

    fun postChooseBuyAndPickUpUrl(enviromentConfig: Environment): String

    fun postCreateOrderFormIdUrl(enviromentConfig: Environment): String

    fun postGetBalanceProfilePuntosColombia(environmentConfig: Environment): String

    fun postGetBalancePuntosColombia(environmentConfig: Environment): String

    fun postGetOTPPuntosColombia(environmentConfig: Environment): String

    fun postPuntosColombia(enviromentConfig: Environment): String

    fun postSaveAcceptancePush(enviromentConfig: Environment): String

    /**
     * This builder and postSetGuestAddressUrl are the registered-user and guest versions of
     * setting an address.
     */
    fun postSetAddressUrl(enviromentConfig: Environment): String

    fun postSetGuestAddressUrl(enviromentConfig: Environment): String

    fun postValidateOtpPuntosColombia(environmentConfig: Environment): String

    fun putAssociateChannelID(enviromentConfig: Environment, orderFormId: String): String

    /**
     * One of the three requests here that take no partnerId, along with the two coverage checks.
     */
    fun saveAcceptancePush(
        environment: Environment,
        inputRequest: AcceptancePushRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (AcceptancePushResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    )

    fun saveDateLogin(
        enviroment: Environment,
        saveDataLoginRequest: SaveDataLoginRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (SaveDataLoginResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    )

    /**
     * Reports the saved addresses as a list directly; the form adapters pass it through unchanged.
     */
    fun setAddress(
        enviroment: Environment,
        setAddressRequest: SetAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (List<Address>) -> Unit,
        failure: (List<ServiceError>) -> Unit
    )

    /**
     * Success may get null, and failure may get a null list or null entries. The form adapters'
     * updateAddress turns both into plain lists.
     */
    fun updateAddress(
        enviroment: Environment,
        updateAddressRequest: UpdateAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UpdateAddressResponse?) -> Unit,
        failure: (List<ServiceError?>?) -> Unit
    )

    /**
     * Guest version of updateAddress, answering with a GuestAddressResponse whose addresses the
     * form adapter reads from data.
     */
    fun updateGuestAddress(
        enviroment: Environment,
        guestUpdateAddressRequest: UpdateAddressRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (GuestAddressResponse?) -> Unit,
        failure: (List<ServiceError?>?) -> Unit
    )

    /**
     * Uses the same nullable callbacks as the address updates and reports the updated UserProfile.
     */
    fun updateUserData(
        enviroment: Environment,
        updateUserDataRequest: UpdateUserDataRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (UserProfile?) -> Unit,
        failure: (List<ServiceError?>?) -> Unit
    )

    fun usualOrderUrl(enviromentConfig: Environment): String

    /**
     * The food and non-food coverage checks share their request and reply types, and neither takes
     * partnerId.
     */
    fun validateAddressCoverage(
        enviroment: Environment,
        validateAddressCoverageRequest: AddressCoverageRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (AddressCoverageResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    )

    fun validateAddressCoverageNotFood(
        enviroment: Environment,
        validateAddressCoverageRequest: AddressCoverageRequest,
        iAccessTokenBearer: String,
        accessToken: String,
        success: (AddressCoverageResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    )

    /**
     * Reports an OtpResponse through success and the service errors through failure.
     */
    fun validateOtpPuntosColombia(
        environment: Environment,
        request: OtpRequest2,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (OtpResponse) -> Unit,
        failure: (List<ServiceError>) -> Unit
    )

    /**
     * Email comes before environment here, unlike the other requests, and success carries no data.
     */
    fun deleteUserAccount(
        email: String,
        environment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: () -> Unit,
        failure: (List<ServiceError>) -> Unit
    )

    /**
     * Overload of the getTopics URL builder that also sends the request and reports a
     * TopicsResult.
     */
    fun getTopics(
        environment: Environment,
        deviceToken: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (result: TopicsResult) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    )

    /**
     * Needs the user's email and reports an AssociationResult.
     */
    fun getOrderFormId(
        enviroment: Environment,
        email: String,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (result: AssociationResult) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    )

    /**
     * Guest version: it takes no email and reports an OrderFormResult.
     */
    fun getOrderFormIdGuest(
        enviroment: Environment,
        iAccessTokenBearer: String,
        accessToken: String,
        partnerId: String,
        success: (result: OrderFormResult) -> Unit,
        failure: (errors: List<ServiceError>) -> Unit
    )

    fun setupCache(databaseDriverFactory: CacheConfig)
}
