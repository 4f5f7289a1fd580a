/*
 * Reads the stored local order form, rebuilds it as an OrderFormLocal request and sends it through
 * the sync use case's repository, but only when both session tokens and app tokens are stored. The
 * repository answers through traced callbacks that relaunch on the main-thread scope: success
 * rebuilds a LocalOrderForm, saves it, records the order form association and may associate the
 * channel id, while failure logs the error and publishes its text. isLoading, syncFinished and
 * orderFormError tell observers how the last sync ended. loadOrderForm, refreshOrderForm,
 * addTechPreventaMarcoPolo and the vararg overload can all end in syncOrderForm, and every
 * coroutine runs under one job that onCleared cancels.
 */
package com.syverio.appcompania.viewmodels.common

import android.app.Application
import com.syverio.appcompania.models.deliverymethods.AddressChooseBuyAndPickUpLocal
import com.syverio.appcompania.models.localorderform.CustomData
import com.syverio.appcompania.models.localorderform.Items
import com.syverio.appcompania.models.localorderform.LocalOrderForm
import com.syverio.appcompania.models.localorderform.ShippingData
import com.syverio.appcompania.models.localorderform.ValidateCoverage
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.Address
import unnamed.AddressChooseLocal
import unnamed.AddressConverter
import unnamed.AssociateChannelIdUseCase
import unnamed.AssociationResult
import unnamed.BaseViewModel2
import unnamed.CleanLocalCommentsFromOrderUseCase
import unnamed.ClientProfile
import unnamed.CoverageValidation
import unnamed.Environment
import unnamed.ItemChanges
import unnamed.LocalOrderFormUseCase
import unnamed.OrderFormCallback
import unnamed.OrderFormDataParser
import unnamed.OrderFormLocal
import unnamed.OrderFormRequest
import unnamed.PaymentData
import unnamed.SharedPreferenceUtils
import unnamed.ShippingInfo
import unnamed.SyncOrderFormResponse
import unnamed.SyncOrderFormUseCase
import unnamed.TracedFailureCallback
import unnamed.TracedSuccessCallback
import unnamed.UpdateLocalOrderFormUseCase
import unnamed.UserProfile
import androidx.lifecycle.MutableLiveData

/**
 * getLocalOrderFormUseCase supplies the stored form read at the start of each sync and again
 * before channel association, and updateLocalOrderFormUseCase's repository stores the form rebuilt
 * from a successful answer.
 */
class LocalOrderFormViewModel(
    app: Application,
    private val getLocalOrderFormUseCase: LocalOrderFormUseCase,
    private val updateLocalOrderFormUseCase: UpdateLocalOrderFormUseCase,
    private val syncOrderFormUseCase: SyncOrderFormUseCase,
    private val orderFormDataParser: OrderFormDataParser,
    private val cleanLocalCommentsFromOrderUseCase: CleanLocalCommentsFromOrderUseCase,
    private val asociateChannelIdUseCase: AssociateChannelIdUseCase,
) : BaseViewModel2(app) {

    /**
     * Parent of every coroutine launched in scope, so cancelling it in onCleared also drops a
     * pending sync body, callback relaunch or channel association.
     */
    private var job = Job()
    private lateinit var scope: CoroutineScope
    /**
     * Nullable because it has three states: true while a sync runs, false when it ends or is
     * skipped, and null after resetLoading.
     */
    val isLoading = MutableLiveData<Boolean?>(false)
    /**
     * null means no result yet (posted in init and by resetSyncFinished), true follows a
     * successful sync and false a failed one; the true given here is replaced once the main thread
     * delivers the null posted in init.
     */
    val syncFinished = MutableLiveData<Boolean?>(true)
    val showDialog = MutableLiveData<Boolean>(true)
    val orderForm = MutableLiveData<LocalOrderForm?>()
    /** The order form could not be synchronised (the failure's text). */
    val orderFormError = MutableLiveData<String?>(null)
    private lateinit var application: Application

    init {
        this.application = app
        syncFinished.postValue(null)
        // With the Main dispatcher, the launched sync body and the callback relaunches run on the
        // main thread, which is why successSyncOrderForm and failureSyncOrderForm can use
        // setValue.
        scope = CoroutineScope(job + Dispatchers.Main)
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    fun syncOrderForm(needWithExceptionPrice: Boolean) {
        // Read before the launch, and the coroutine dereferences the form and its items with !!,
        // so a missing stored form or null items throws inside the launched block.
        val localOrderForm = getLocalOrderFormUseCase.getLocalOrderForm(application)
        // setValue must run on the main thread, so syncOrderForm has to be called from it.
        isLoading.setValue(true)
        val sessionTokens = SharedPreferenceUtils.getSessionTokens(application)
        val usedAnonymous = SharedPreferenceUtils.getAppTokens(application, 1)
        if (usedAnonymous != null && sessionTokens != null) {
            scope.launch {
                // The environment is fixed to PROD, whatever build runs this.
                val environment = Environment.PROD
                // Each section is copied with run and this?, so a null section yields an object
                // whose fields are all null rather than a null section.
                val orderFormLocal = OrderFormLocal(
                    ItemChanges(
                        orderFormDataParser.toRequestItems(localOrderForm!!.items!!.add),
                        orderFormDataParser.toRequestItems(localOrderForm.items!!.remove),
                    ),
                    localOrderForm.clientProfileData.run {
                        ClientProfile(
                            this?.firstName,
                            this?.lastName,
                            this?.document,
                            this?.documentType,
                            this?.phone,
                            this?.businessName,
                            this?.isWhoslicence,
                            this?.email,
                            this?.isCorporative,
                            this?.id,
                            this?.isGift
                        )
                    },
                    localOrderForm.shippingData.run {
                        // Copied field by field in the same order into the request's
                        // AddressChooseLocal.
                        val addrLocal =
                            localOrderForm!!.shippingData?.addressChooseBuyAndPickUpLocal.run {
                                AddressChooseLocal(
                                    this?.receiverName,
                                    this?.complement,
                                    this?.neighborhood,
                                    this?.country,
                                    this?.state,
                                    this?.number,
                                    this?.street,
                                    this?.geoCoordinates,
                                    this?.postalCode,
                                    this?.city,
                                    this?.addressType,
                                    this?.dependencyCode,
                                    this?.idCity
                                )
                            }

                        // isDisposable becomes false when the stored form has no address.
                        val address = localOrderForm.shippingData?.addresse.run {
                            Address(
                                this?.addressId,
                                this?.addressType,
                                this?.receiverName,
                                this?.geoCoordinates,
                                this?.isDisposable ?: false,
                                this?.postalCode,
                                this?.city,
                                this?.state,
                                this?.country,
                                this?.street,
                                this?.number,
                                this?.neighborhood,
                                this?.complement,
                                this?.reference,
                                this?.dependencyCode,
                            )
                        }
                        ShippingInfo(
                            addresse = address,
                            addressChooseBuyAndPickUpLocal = addrLocal
                        )
                    },
                    paymentData = PaymentData(paymentSystemToken = null, deliverySystemToken = null),
                    validateCoverage = localOrderForm?.validateCoverage.run {
                        // A missing coverage section is sent as CoverageValidation(null, null).
                        CoverageValidation(this?.datetime, this?.hasCoverage)
                    },
                    totalQuantityItems = localOrderForm!!.totalQuantityItems,
                    orderFormId = localOrderForm!!.orderFormId,
                    salesChannel = localOrderForm!!.salesChannel
                )
                // needWithExceptionPrice only travels inside the request; nothing else in this
                // method reads it.
                val orderForm = OrderFormRequest(orderFormLocal, needWithExceptionPrice)
                // The same trace goes into both callbacks, so it covers whichever outcome the
                // repository reports.
                val trace = syncOrderFormUseCase.performanceInstance.newTrace("syncOrderForm")
                // Reemplaza la dirección de envío por su versión convertida.
                orderForm.orderFormLocal?.shippingData?.addresse =
                    orderForm.orderFormLocal?.shippingData?.addresse?.let { AddressConverter.convert(it) }
                // Returns before the answer; the result reaches successSyncOrderForm or
                // failureSyncOrderForm only through the callbacks below.
                syncOrderFormUseCase.repository.syncOrderForm(
                    environment,
                    orderForm,
                    usedAnonymous.iaccessToken,
                    sessionTokens.vtexSegment,
                    usedAnonymous.accessToken,
                    "exito",
                    // The repository answers off the main thread; the flags are set on it.
                    TracedSuccessCallback(trace) { response -> scope.launch { successSyncOrderForm(response) } },
                    TracedFailureCallback(trace) { error -> scope.launch { failureSyncOrderForm(error) } },
                )
            }
        } else {
            // Without both token sets nothing is sent, and syncFinished is left as it was, so an
            // observer waiting on it sees no change.
            isLoading.setValue(false)
        }
        // Runs on every call, and before the launched block starts, because Dispatchers.Main
        // dispatches the launch instead of running it inline; the form to send was already read at
        // the top.
        cleanLocalCommentsFromOrderUseCase.execute()
    }

    /**
     * Método que se llama cuando la request de sincronización funcionó.
     */
    private fun successSyncOrderForm(orderFormLocal: OrderFormLocal) {
        // Comments are cleaned again once the answer arrives, before the answer is saved.
        cleanLocalCommentsFromOrderUseCase.execute()
        // items and shippingData must be non-null in the answer (!!), while missing totals fall
        // back: totalQuantityItems 0, orderFormId "" and salesChannel 1, so an answer with no id
        // is saved with "" and then skips the association block.
        val localOrderForm = LocalOrderForm(
            items = orderFormLocal.items!!.run {
                Items(
                    orderFormDataParser.toOrderItems(this.add),
                    orderFormDataParser.toOrderItems(orderFormLocal.items!!.remove),
                )
            },
            clientProfileData = orderFormLocal.clientProfileData.run {
                // isCorporative and isGift default to false; the null and "" arguments are not
                // taken from the answer.
                UserProfile(
                    this?.documentType,
                    this?.phone,
                    this?.lastName,
                    this?.document,
                    this?.id,
                    this?.email,
                    null,
                    this?.firstName,
                    this?.isWhoslicence,
                    this?.isCorporative ?: false,
                    this?.isGift ?: false,
                    null,
                    "",
                    null,
                )
            },
            shippingData = ShippingData(
                false,
                addresse = orderFormLocal.shippingData!!.addresse.run {
                    // Mirrors the address copy made when sending, with isDisposable again
                    // defaulting to false.
                    Address(
                        this?.addressId,
                        this?.addressType,
                        this?.receiverName,
                        this?.geoCoordinates,
                        this?.isDisposable ?: false,
                        this?.postalCode,
                        this?.city,
                        this?.state,
                        this?.country,
                        this?.street,
                        this?.number,
                        this?.neighborhood,
                        this?.complement,
                        this?.reference,
                        this?.dependencyCode,
                    )
                },
                addressChooseBuyAndPickUpLocal = orderFormLocal.shippingData!!.addressChooseBuyAndPickUpLocal.run {
                    // A null pick-up section still produces an AddressChooseBuyAndPickUpLocal
                    // whose fields are all null.
                    AddressChooseBuyAndPickUpLocal(
                        this?.receiverName,
                        this?.complement,
                        this?.neighborhood,
                        this?.country,
                        this?.state,
                        this?.number,
                        this?.street,
                        this?.geoCoordinates,
                        this?.postalCode,
                        this?.city,
                        this?.addressType,
                        this?.dependencyCode,
                        this?.idCity
                    )

                },
            ),
            customData = CustomData(null, null),
            validateCoverage = orderFormLocal.validateCoverage.run {
                ValidateCoverage(
                    this?.datetime,
                    this?.hasCoverage,
                )
            },
            totalQuantityItems = orderFormLocal.totalQuantityItems ?: 0,
            orderFormId = orderFormLocal.orderFormId ?: "",
            salesChannel = orderFormLocal.salesChannel ?: 1,
            false,
        )
        // Saved before the association block so that the read below returns this synced copy.
        updateLocalOrderFormUseCase.repository.saveLocalOrderForm(application, localOrderForm)

        // Association happens only with a non-empty id, and salesChannel!! then requires the
        // answer to carry a channel as well.
        if (!orderFormLocal.orderFormId.isNullOrEmpty()) {
            val orderId = orderFormLocal.orderFormId!!
            val channelId = orderFormLocal.salesChannel!!
            val formCallback = OrderFormCallback()
            formCallback.let { formCallback ->
                val orderFormAssociation = AssociationResult(orderId, channelId, formCallback)
                // The association is stored in shared preferences even when the token check below
                // fails.
                SharedPreferenceUtils.saveOrderFormAssociation(orderFormAssociation, application)
                // Re-reads the form just saved, so the channel association works on the synced
                // data.
                val orderFormDB = getLocalOrderFormUseCase.getLocalOrderForm(application)
                val sessionTokens = SharedPreferenceUtils.getSessionTokens(application)
                val usedAnonymous = SharedPreferenceUtils.getAppTokens(application, 1)
                if (usedAnonymous != null && sessionTokens != null) {
                    // Launched without waiting, so the flags below are set before the association
                    // finishes.
                    scope.launch {
                        asociateChannelIdUseCase.associateChannelId(orderFormDB, usedAnonymous)
                    }
                }
            }

        }
        // Loading is switched off before syncFinished turns true, so an observer of syncFinished
        // sees loading already false.
        isLoading.setValue(false)
        syncFinished.setValue(true)
    }

    /**
     * Método que se llama cuando la request de sincronización no funcionó.
     */
    private fun failureSyncOrderForm(error: SyncOrderFormResponse) {
        // Takes the first error's message and uses "" when the list is null or empty or the
        // message is null; for example errors = [{message = null}] gives "".
        val errorMessage = if (error.errors?.isNotEmpty() == true) error.errors!![0].message ?: "" else ""
        // The message goes to Crashlytics as a log line, not as a recorded exception.
        Firebase.crashlytics.log("Acme SyncException $errorMessage")
        isLoading.setValue(false)
        // false here, together with the text in orderFormError, marks the failed sync for
        // observers.
        syncFinished.setValue(false)
        orderFormError.setValue(errorMessage)
    }

    /**
     * Posts the stored local order form to orderForm and, with sync, also syncs it with the
     * backend (the synced copy is saved when the answer arrives).
     */
    fun loadOrderForm(sync: Boolean) {
        // The stored form is read right away, but postValue delivers it on the main thread later;
        // the sync that may follow does not update orderForm.
        orderForm.postValue(getLocalOrderFormUseCase.getLocalOrderForm(application))
        // Always asks for the sync with needWithExceptionPrice false.
        if (sync) syncOrderForm(false)
    }

    fun resetSyncFinished() {
        // Returning to null lets the next true or false reach observers as a new value.
        syncFinished.postValue(null)
    }

    fun resetLoading(){
        // null is distinct from false, so observers can tell a reset from a finished sync.
        isLoading.postValue(null)
    }

    /** Set once a paid order's anonymous cart was dropped (the shopping home watches it). */
    val isPaymentAndAnonymousUserDeleted = androidx.lifecycle.MutableLiveData<Boolean>()

    /** Leaving the cart after checkout: the local order form is dropped when [clear] holds. */
    fun exitCart(clear: Boolean) {
        if (clear) {
            // Removes only the "orderForm" preference key; other stored values such as tokens and
            // the association stay.
            unnamed.SharedPreferenceUtils.getPreferences(application).edit().remove("orderForm").apply()
            // Posted only when clear holds, so exitCart(false) changes nothing.
            isPaymentAndAnonymousUserDeleted.postValue(true)
        }
    }

    /**
     * Uses postValue, so it can be called from any thread, unlike the setValue calls elsewhere.
     */
    fun setLoading(loading: Boolean?) = isLoading.postValue(loading)

    /** The fashion subcategories' name for isPaymentAndAnonymousUserDeleted (the cart was cleared). */
    val clearCartState get() = isPaymentAndAnonymousUserDeleted

    /** The order form loaded again (the delivery address changed) and synced with the cart. */
    fun refreshOrderForm(sync: Boolean) = loadOrderForm(sync)

    /** The sellers of the order form's items, as the sync answered them (the fashion product page watches it). */
    val sellersResponse = androidx.lifecycle.MutableLiveData<Any?>()

    // pre-sale: the product page's add and its sync on return.
    /** The pre-sale product's line ([quantity] units, its seller) put in the local order form, then synced with the cart. */
    fun addTechPreventaMarcoPolo(product: unnamed.Product, quantity: Int) {
        // The seller falls back from product.seller to sellerId and then to "1", so a product with
        // neither gets seller "1"; the line is stored locally before the sync reads it.
        getLocalOrderFormUseCase.orderFormRepository.addItemsToLocalOrderForm(
            application, listOf(unnamed.OrderItem(product.id, quantity, product.seller ?: product.sellerId ?: "1"))
        )
        // The sync reads the form after the add above, so the new line is part of the request.
        syncOrderForm(false)
    }

    /** syncOrderForm under the argument name the pre-sale product page gives it. */
    fun syncOrderForm(simular: Boolean, vararg none: Unit) = syncOrderForm(simular)

    // delivery: the store-choice screen starts over without a session store.
    /** Forgets the loaded order form and its error, so no earlier selection shows. */
    fun resetFields() {
        // setValue requires the main thread; loading goes to false, not to the null that
        // resetLoading sets.
        orderForm.setValue(null)
        orderFormError.setValue(null)
        isLoading.setValue(false)
    }
}
