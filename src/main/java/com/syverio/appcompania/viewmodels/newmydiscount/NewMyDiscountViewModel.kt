package com.syverio.appcompania.viewmodels.newmydiscount

import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.syverio.appcompania.models.myshopping.OrderItems

import android.app.Application
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.models.newmydiscount.DiscountAddress
import com.syverio.appcompania.models.newmydiscount.DiscountAdpaterAction
import com.syverio.appcompania.models.newmydiscount.DiscountCategory
import com.syverio.appcompania.models.newmydiscount.DiscountDepartment
import com.syverio.appcompania.models.newmydiscount.DiscountFilter
import com.syverio.appcompania.models.newmydiscount.DiscountFilterApplied
import com.syverio.appcompania.models.newmydiscount.DiscountHomeData
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.syverio.appcompania.models.newmydiscount.DiscountParameterization
import com.syverio.appcompania.models.newmydiscount.DiscountSeeMore
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import java.text.Normalizer
import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import unnamed.ActivateOrDeactivateCouponUseCase
import unnamed.ActivateOrDeactivateCouponWowUseCase
import unnamed.CartQuantityAction
import unnamed.CouponActivationResponse
import unnamed.CouponActivationState
import unnamed.GetCurrentDeliveryMethodUseCase
import unnamed.GetDiscountParametrizationUseCase
import unnamed.GetDiscountWowUseCase
import unnamed.GetDiscountsUseCase
import unnamed.GetLastSearchedItemsUseCase
import unnamed.GetMyDiscountAppConfigUseCase
import unnamed.GetProductShortInfoUseCase
import unnamed.NetworkHelper
import unnamed.NewMyDiscountUiState
import unnamed.PreferenceStorage
import unnamed.ProductSellerInfo
import unnamed.SaveKeyWordInSearchHistoryUseCase
import unnamed.ServiceError
import unnamed.SingleEvent
import unnamed.ValidateDeliveryMethodUseCase
import androidx.lifecycle.MutableLiveData
import unnamed.SavedStateStore

class NewMyDiscountViewModel(
    var app: Application,
    val dispatcher: CoroutineDispatcher,
    val getDiscountsUseCase: GetDiscountsUseCase,
    val getProductShortInfoUseCase: GetProductShortInfoUseCase,
    val validateDeliveryMethodUseCase: ValidateDeliveryMethodUseCase,
    val activateOrDeactivateCouponUseCase: ActivateOrDeactivateCouponUseCase,
    val saveKeyWordInSearchHistoryUseCase: SaveKeyWordInSearchHistoryUseCase,
    val getLastSearchedItemsUseCase: GetLastSearchedItemsUseCase,
    val getCurrentDeliveryMethodUseCase: GetCurrentDeliveryMethodUseCase,
    val getDiscountParametrizationUseCase: GetDiscountParametrizationUseCase,
    val getMyDiscountAppConfigUseCase: GetMyDiscountAppConfigUseCase,
    val getDiscountWowUseCase: GetDiscountWowUseCase,
    val activateOrDeactivateCouponWowUseCase: ActivateOrDeactivateCouponWowUseCase,
    val network: NetworkHelper,
    val savedStateHandle: SavedStateStore
) : AndroidViewModel(app), GetProductShortInfoUseCase.Listener, ActivateOrDeactivateCouponUseCase.Listener {

    var selectedDiscount: DiscountModel? = null
    var selectedSubDiscount: DiscountModel? = null
    var isSellersLoading = false
    var pendingPluNumber: String? = null
    var requestedPluNumber: String? = null
    var performanceTrace: Trace? = null
    var isFirstLoad = false
    var onCompleteCallback: (() -> Unit)? = null

    var discounts: List<DiscountModel> = emptyList()
    var departments: ArrayList<DiscountDepartment> = ArrayList()
    var categories: ArrayList<DiscountCategory> = ArrayList()

    val discountsFlow: MutableStateFlow<NewMyDiscountUiState> = MutableStateFlow(NewMyDiscountUiState.Initial)
    val viewTypeState: MutableStateFlow<String> = MutableStateFlow("regular")
    val loadingVisible = MutableLiveData<Boolean>()
    val textActionLiveData = MutableLiveData<String?>(null)
    val couponStatusMessage = MutableLiveData<String?>(null)
    val couponStatusMessageWithoutBack = MutableLiveData<String?>(null)
    val seeMoreAction = MutableLiveData<DiscountSeeMore?>(null)
    val selectedCategory = MutableLiveData<String?>(null)
    val noDiscountsVisible = MutableLiveData<Boolean?>(null)
    val innerCouponDetail = MutableLiveData<DiscountModel>()
    val couponDialogVisible = MutableLiveData<Boolean>()
    val showSuccessDialog = MutableLiveData<Boolean>()
    val showEmptyState = MutableLiveData<Boolean>()
    val showAddressRequired = MutableLiveData<Boolean>()
    val showNetworkError = MutableLiveData<Boolean?>(null)
    val showDeliverySelector = MutableLiveData<Boolean?>(null)
    val showMaxReached = MutableLiveData<Boolean?>(null)
    val showActivationLimit = MutableLiveData<Boolean?>(null)
    val showGroupedActivationError = MutableLiveData<Boolean?>(null)
    val showServerError = MutableLiveData<Boolean?>(null)
    val showCouponError = MutableLiveData<Boolean?>(null)
    val isCouponsUpdated = MutableLiveData<Boolean?>(null)
    val showLoaderDone = MutableLiveData<Boolean?>(null)
    val showDialogOk = MutableLiveData<Boolean?>(null)
    val deliveryAddress = MutableLiveData<DiscountAddress>(DiscountAddress())
    val clearSearchState = MutableLiveData<Boolean>()
    val resultCount = MutableLiveData(0)
    val errorList = MutableLiveData<List<String>>()
    val showNotFoundState = MutableLiveData<Boolean?>(null)

    val selectedCouponState = MutableLiveData<SingleEvent<CartQuantityAction>>()
    val couponListState = MutableLiveData<DiscountParameterization>()
    var searchTextLiveData = MutableLiveData<String>()
    var pendingSearchText = MutableLiveData<String?>()
    var cartCountText = MutableLiveData<String>()
    var activatedCountText = MutableLiveData<String>()
    var searchActive = MutableLiveData<Boolean>()
    var departmentsFilter = DiscountFilter()
    var appliedFilter = DiscountFilter()

    var textValue = MutableLiveData<String?>(null)
    var isSearchMode = MutableLiveData<Boolean?>(false)
    var isFilterVisible = MutableLiveData<Boolean?>(false)
    val showRecommended = MutableLiveData<Boolean>()
    val selectedDiscountDetail = MutableLiveData<DiscountModel>()
    val diacriticRegex = "\\p{InCombiningDiacriticalMarks}+".toRegex()
    val sellerPresenceFlag = MutableLiveData<Boolean?>(false)
    var hasLoadedFilters = MutableLiveData<Boolean>()
    val performanceInstance = FirebasePerformance.getInstance()

    // Recupera el LiveData guardado para la llave o crea uno nuevo
    val savedStateLiveData: MutableLiveData<Any?> = run {
        // An entry in liveDatas under the key is reused. Otherwise one is built with newLiveData,
        // seeded from values when they hold the key, and stored back in liveDatas so later reads
        // get the same instance.
        var liveData = savedStateHandle.liveDatas[KEY_CURRENT_STATE] as? MutableLiveData<Any?>
        if (liveData == null) {
            liveData = if (savedStateHandle.values.containsKey(KEY_CURRENT_STATE))
                SavedStateStore.newLiveData(savedStateHandle, savedStateHandle.values[KEY_CURRENT_STATE])
            else
                SavedStateStore.newLiveData(savedStateHandle)
            savedStateHandle.liveDatas[KEY_CURRENT_STATE] = liveData
        }
        liveData
    }

    val uiState: MutableStateFlow<NewMyDiscountUiState> = MutableStateFlow(NewMyDiscountUiState.Initial)
    val couponActivationState: MutableStateFlow<CouponActivationState?> = MutableStateFlow(null)
    var selectedCouponStateFlow: MutableStateFlow<DiscountModel?> = MutableStateFlow(null)
    var selectedCouponFlow: MutableStateFlow<List<DiscountModel>> = MutableStateFlow(emptyList())
    val selectedDepartmentIndex: MutableStateFlow<Int> = MutableStateFlow(0)

    init {
        val viewType = getMyDiscountAppConfigUseCase.execute().viewType
        // Loops until i accepts the value read in the same pass.
        do {
            val current = viewTypeState.value
        } while (!viewTypeState.compareAndSet(current, viewType))
    }

    /**
     * couponType 2 or 3 on the coupon or any inner qualifies. The "Segmento" department is
     * excluded, compared ignoring case.
     */
    fun isKillerEligible(discountModel: DiscountModel): Boolean =
        (discountModel.couponType == 2 || discountModel.couponType == 3 ||
            discountModel.innerDiscount.any { it.couponType == 2 || it.couponType == 3 }) &&
            !"Segmento".lowercase().equals(discountModel.depto.lowercase())

    /**
     * Abre el cupon indicado por [requestedPluNumber] si no es un plu reservado
     */
    fun openRequestedCoupon() {
        val pluNumber = requestedPluNumber ?: return
        val discount = discounts.firstOrNull { it.pluNumber == pluNumber }
        val reservedPlus = listOf("2", "3", "1")
        if (discount != null) {
            // Reserved plus ("1", "2", "3", compared trimmed) never open a coupon and never show
            // the not-found state. typeView 3 coupons do not open the dialog here either.
            val isReserved = reservedPlus.any { requestedPluNumber?.trim() == it }
            if (!isReserved && discount.typeView != 3) setSelectedCoupon(false, discount, null)
            return
        }
        val isReserved = reservedPlus.any { requestedPluNumber?.trim() == it }
        if (!isReserved) showNotFoundState.setValue(true)
    }

    fun onAction(action: DiscountAdpaterAction) {
        // Buscar descuento si es agrupado
        val discountModel: DiscountModel?
        val dhDiscountModel: DiscountModel?

        if (action.isGrouped) {
            dhDiscountModel = discounts.firstOrNull {
                it.code == action.parentCode
                        && it.dhCouponId == action.parentdhCuponId
                        && it.pluNumber == action.parentPlu
            }

            discountModel = dhDiscountModel?.innerDiscount?.firstOrNull {
                it.code == action.code
                        && it.dhCouponId == action.dhCouponId
                        && it.pluNumber == action.plu
            }
        } else {
            discountModel = discounts.firstOrNull {
                it.code == action.code
                        && it.dhCouponId == action.dhCouponId
                        && it.pluNumber == action.plu
            }
            dhDiscountModel = null
        }

        when (action.actionType) {
            1 -> {
                val isGrouped = action.isGrouped
                val behavesAsDirect = action.isBehavesAsDirect
                if (discountModel != null) {
                    // The limit is checked only when activating, so deactivation always proceeds.
                    // Grouped coupons that do not behave as direct get their own error instead of
                    // the limit message.
                    if (!discountModel.active && countActiveCoupons() >= getActivationLimit()) {
                        if (isGrouped && !behavesAsDirect)
                            showGroupedActivationError.setValue(true)
                        else
                            showActivationLimit.setValue(true)
                    } else {
                        // The coupon is marked loading before the request. countActiveCoupons
                        // counts loading coupons, so repeated taps cannot exceed the limit while a
                        // request is in flight.
                        updateCoupon(discountModel, dhDiscountModel, isLoading = true, isGrouped = isGrouped)
                        activateOrDeactivateCouponUseCase.execute(discountModel, dhDiscountModel, isGrouped, behavesAsDirect, this)
                    }
                }
            }
            2 -> if (discountModel != null) {
                if (discountModel.quantity == 0) {
                    discountModel.quantityAction = 1
                    selectedCouponState.setValue(SingleEvent(CartQuantityAction.Add(discountModel)))
                } else if (discountModel.quantity < 4) {
                    discountModel.quantityAction = discountModel.quantity + 1
                    selectedCouponState.setValue(SingleEvent(CartQuantityAction.Update(discountModel)))
                }
            }
            3 -> if (discountModel != null) {
                // At quantity 1, or 0, a decrement becomes a Remove rather than an Update to 0.
                if (discountModel.quantity <= 1) {
                    discountModel.quantityAction = 0
                    selectedCouponState.setValue(SingleEvent(CartQuantityAction.Remove(discountModel)))
                } else {
                    discountModel.quantityAction = discountModel.quantity - 1
                    selectedCouponState.setValue(SingleEvent(CartQuantityAction.Update(discountModel)))
                }
            }
            4 -> setSelectedCoupon(
                action.isGrouped,
                discountModel,
                dhDiscountModel
            )
            5 -> openCouponDetail(discountModel, action.isPartiallyGrouped)
            6 -> seeMoreAction.setValue(action.seeMoreAction)
            7 -> textActionLiveData.setValue(action.textAction)
            8 -> selectedCategory.setValue(action.textAction)
            9 -> clearSearch()
            10 -> showNoDiscountsOn()
            11 -> showSuccessDialogOn()
            12 -> showNetworkErrorOn()
            13 -> showMaxReached.setValue(true)
            14 -> showEmptyStateOn()
            15 -> showAddressRequired.setValue(true)
        }
    }

    /**
     * Cupones del departamento seleccionado.
     *
     * Para departamentos killer y "Tus marcas" se dejan unicamente los inner que aplican.
     */
    fun getFilteredCoupons(): List<DiscountModel> {

        val selectedDepartment = departments.firstOrNull { it.isSelected }

        if (selectedDepartment == null) return emptyList()

        return when {
            selectedDepartment.isKiller ->
                discounts
                    .filter { isKillerEligible(it) }
                    .map { model ->
                        val inner = model.innerDiscount.filter { inner -> inner.couponType == 2 || inner.couponType == 3 }
                        // With exactly one eligible inner, that inner is shown in place of the
                        // parent but keeps the parent's code, dhCouponId and pluNumber. This lets
                        // onAction's lookup over discounts still find the parent.
                        if (model.typeView == 3 && inner.size == 1) inner[0].copy(
                            dhCouponId = model.dhCouponId,
                            code = model.code,
                            pluNumber = model.pluNumber,
                            quantity = model.quantity,
                            loaderBuy = model.loaderBuy,
                            innerDiscount = inner,
                            calledCart = model.calledCart,
                            allowAddCart = model.allowAddCart,
                            sellerId = model.sellerId,
                            categories = model.categories,
                            isRequiredCoverageAndAvailability = model.isRequiredCoverageAndAvailability
                        )
                        else if (model.typeView == 3 && inner.size > 1) model.copy(isPartiallyGrouped = true, innerDiscount = inner)
                        else model.copy()
                    }

            selectedDepartment.departmentId.equals("Tus marcas", true) ->
                discounts
                    .filter { isTusMarcasEligible(it) }
                    .map { model ->
                        val inner = model.innerDiscount.filter { inner -> inner.pluNumber == "1" }
                        // Same collapsing as the killer branch, but an inner qualifies when its
                        // pluNumber is "1".
                        if (model.typeView == 3 && inner.size == 1) inner[0].copy(
                            dhCouponId = model.dhCouponId,
                            code = model.code,
                            pluNumber = model.pluNumber,
                            quantity = model.quantity,
                            loaderBuy = model.loaderBuy,
                            innerDiscount = inner,
                            calledCart = model.calledCart,
                            allowAddCart = model.allowAddCart,
                            sellerId = model.sellerId,
                            categories = model.categories,
                            isRequiredCoverageAndAvailability = model.isRequiredCoverageAndAvailability
                        )
                        else if (model.typeView == 3 && inner.size > 1) model.copy(isPartiallyGrouped = true, innerDiscount = inner)
                        else model.copy()
                    }

            else ->
                discounts.filter { discountModel ->
                    discountModel.depto == selectedDepartment.departmentId
                }.map { it.copy() }
        }
    }

    /**
     * Agrupa los descuentos filtrados por categoría y construye las secciones del HOME.
     */
    fun getHomeSections(): List<DiscountHomeData> {
        val data = mutableListOf<DiscountHomeData>()
        val selectedDepartment = departments.firstOrNull { it.isSelected } ?: return data

        // Get filtered coupons for the selected department
        val filteredCoupons = discounts.filter { it.depto == selectedDepartment.departmentId }

        // Group by category
        val categorizedCoupons = filteredCoupons.groupBy { it.category }

        for ((categoryKey, coupons) in categorizedCoupons) {
            // Con mas de dos cupones se agrega la celda de ver mas
            val sectionCoupons = if (coupons.size > 2) {
                // With more than two coupons, a section shows the first two plus a see-more cell.
                // For example, 5 coupons become 3 cells.
                val seeMore = DiscountModel(typeView = 8, seeMoreStyle = couponListState.getValue()?.seeMoreCell)
                (coupons.take(2) + seeMore).map { it.copy() }
            } else {
                coupons.take(2).map { it.copy() }
            }

            val section = DiscountHomeData(
                categoryId = categoryKey,
                categoryTitle = categoryKey,
                department = selectedDepartment.departmentId ?: "",
                discountList = sectionCoupons,
                type = 14
            )

            // Enrich with category info from parametrization
            val categoryInfo = couponListState.getValue()?.categories?.firstOrNull {
                it.id.equals(categoryKey, ignoreCase = true)
            }

            if (categoryInfo != null) {
                // Parametrization names and logos override the raw category key, matched on id
                // ignoring case.
                section.categoryTitle = categoryInfo.name ?: categoryKey
                section.categoryIcon = categoryInfo.logoURL ?: ""
            }

            data.add(section)
        }

        // Sections are sorted after renaming, so the order follows the displayed title.
        return data.sortedWith(compareBy<DiscountHomeData> { it.categoryTitle })
    }

    /** Elegibilidad "Tus marcas": pluNumber == "1" o contiene inner con "1", excluyendo depto Segmento. */
    fun isTusMarcasEligible(discountModel: DiscountModel): Boolean =
        (discountModel.pluNumber == "1" || discountModel.innerDiscount.any { it.pluNumber == "1" }) &&
            !"Segmento".lowercase().equals(discountModel.depto.lowercase())

    /** Cuenta cupones activos o en carga. Los de typeView 3 suman [DiscountModel.quantityActivated]. */
    fun countActiveCoupons(): Int {
        // Regular coupons count once if active or loading. A typeView 3 coupon contributes its
        // quantityActivated and ignores its own flag. For example, 3 active regular coupons plus
        // one typeView 3 with quantityActivated 2 gives 5.
        val regular = discounts.count { it.typeView != 3 && (it.active || it.loaderActivate) }
        val tuya = discounts.filter { it.typeView == 3 }.sumOf { it.quantityActivated }
        return regular + tuya
    }

    /** Filtra [coupons] por el departamento en la posición [idx] de la lista ordenada de departamentos. */
    fun filterByDepartmentIndex(idx: Int, coupons: List<DiscountModel>): List<DiscountModel> {
        // Department names are distinct and sorted alphabetically, so idx refers to that order. An
        // idx outside the range throws.
        val departments = getDepartmentNames(coupons)
        val isActive = selectedCouponStateFlow.value?.active ?: false
        // Every returned coupon takes the selected coupon's active flag, or false when none is
        // selected.
        return coupons.filter { it.depto == departments[idx] }.map { it.copy(active = isActive) }
    }

    /** Retorna la lista ordenada de nombres de departamento presentes en [coupons]. */
    fun getDepartmentNames(coupons: List<DiscountModel>): List<String> =
        coupons.map { it.depto }.toSortedSet().toList()

    /** Actualiza el indice del departamento, los cupones y publica el nuevo [uiState]. */
    fun applyCouponChanges(departmentIndex: Int, isSuccess: Boolean) {
        // Each loop retries until i accepts the value read in that pass.
        do {
            val current = selectedDepartmentIndex.value
        } while (!selectedDepartmentIndex.compareAndSet(current, departmentIndex))
        if (isSuccess) {
            do {
                val current = selectedCouponStateFlow.value
                val updated = selectedCouponStateFlow.value?.copy(active = true)
            } while (!selectedCouponStateFlow.compareAndSet(current, updated))
            do {
                val current = selectedCouponFlow.value
                val updated = selectedCouponFlow.value.map { it.copy(active = true) }
            } while (!selectedCouponFlow.compareAndSet(current, updated))
        } else {
            do {
                val current = couponActivationState.value
            } while (!couponActivationState.compareAndSet(current, null))
        }
        // discounts is replaced by the coupon list with the selected coupon, if any, appended
        // last.
        discounts = selectedCouponFlow.value + listOfNotNull(selectedCouponStateFlow.value)
        do {
            val current = uiState.value
            val updated = NewMyDiscountUiState.Content(
                filterByDepartmentIndex(selectedDepartmentIndex.value, selectedCouponFlow.value),
                selectedCouponStateFlow.value,
                getDepartmentNames(selectedCouponFlow.value)
            )
        } while (!uiState.compareAndSet(current, updated))
    }

    /**
     * Consulta los sellers por coleccion de plusList
     */
    fun updateSellers(plusList: List<String>, errorCode: Int) {
        // A nonzero errorCode runs the request even while another is loading. Otherwise an empty
        // list or a load already in flight skips it.
        if ((plusList.isNotEmpty() && !isSellersLoading) || errorCode != 0) {
            isSellersLoading = true
            discounts.forEach {
                // A sellerId of 0 is reset to null before sellers are requested again.
                if (it.sellerId == 0) it.sellerId = null
            }
            isCouponsUpdated.setValue(true)
            viewModelScope.launch(dispatcher) {
                getProductShortInfoUseCase.execute(plusList, errorCode, this@NewMyDiscountViewModel)
            }
        }
    }

    fun retryInactiveCoupons(errorCode: Int) {
        // Collects coupons that are active or that have at least one active inner.
        val retryList = discounts.filter {
            it.active || (it.innerDiscount.isNotEmpty() && it.innerDiscount.any { innerItem ->
                innerItem.active
            })
        }
        updateSellers(retryList.map { discountModel -> discountModel.pluNumber }, errorCode)
    }

    /**
     * Agrega el cupon seleccionado
     * @param isGrouped indica si es un cupon agrupado
     */
    fun setSelectedCoupon(isGrouped: Boolean, discountModel: DiscountModel?, dhDiscountModel: DiscountModel?) {

        if(discountModel == null) return

        if (isGrouped && dhDiscountModel != null) {
            selectedDiscount = discountModel
            selectedSubDiscount = dhDiscountModel
        } else {
            selectedDiscount = discountModel
            selectedSubDiscount = null
        }
        couponDialogVisible.setValue(true)
    }

    /**
     * Vista de detalle de cupon
     */
    fun openCouponDetail(discountModel: DiscountModel?, isGrouped: Boolean) {

        if(discountModel == null) return

        if (!isGrouped)
            innerCouponDetail.setValue(discountModel)
        else
            innerCouponDetail.setValue(
                discountModel.copy(
                    innerDiscount = discountModel.innerDiscount.filter { it.couponType == 2 || it.couponType == 3 }
                        .toMutableList()
                )
            )
    }

    /**
     * Lista de categorias presentes en los descuentos
     */
    fun getCategories(): List<DiscountCategory> {
        // The list is cached once it is non-empty. With no discounts it stays empty and is rebuilt
        // on the next call.
        if (this.categories.isEmpty())
            this.categories.addAll(discounts.map { it.category }.distinct().map {
                DiscountCategory(categoryName = it, categoryAlias = it)
            }.toList())
        // Callers get copies with nothing selected, so the cached entries keep their flags.
        return this.categories.map { it.copy(isSelected = false) }
    }

    // Get the order of department
    fun getDepartmentOrder(department: DiscountDepartment): Int? {
        // Departamentos fijos primero; el resto usa departmentOrder
        return when (department.departmentId?.lowercase()) {
            "Hot Sale".lowercase() -> 0
            "Tus marcas".lowercase() -> 1
            "Tuya".lowercase() -> 2
            "Viajes".lowercase() -> 3
            "Segmento".lowercase() -> 4
            else -> department.departmentOrder?.toInt()
        }
    }

    /**
     * Actualiza el estado de activacion de un cupon
     * @param couponDetail Cupon a actualizar
     * @param innerCouponDetail Cupon padre que agrupa a [couponDetail]
     * @param isActive Indica si el cupon debe ser activo, null para no cambiarlo
     * @param isLoading Indica si el cupon esta en carga
     * @param isGrouped Indica si el cupon viene agrupado
     */
    fun updateCouponState(
        couponDetail: DiscountModel,
        innerCouponDetail: DiscountModel?,
        isActive: Boolean?,
        isLoading: Boolean,
        isGrouped: Boolean
    ) {
        if (isGrouped) {
            // Actualiza el inner
            couponDetail.loaderActivate = isLoading
            // With isActive null, only the loading flag of couponDetail changes; inner and parent
            // flags are left as they were.
            if (isActive != null) {
                innerCouponDetail?.innerDiscount?.filter {
                    it.code == couponDetail.code && it.pluNumber == couponDetail.pluNumber
                }?.forEach {
                    it.loaderActivate = isLoading
                    it.active = isActive
                }

                // Actualiza el padre tomando en cuenta los true o false de los inner
                innerCouponDetail?.active = innerCouponDetail?.innerDiscount?.any { it.active } == true
                innerCouponDetail?.loaderActivate = innerCouponDetail?.innerDiscount?.any { it.loaderActivate } == true
            }
        } else {
            if (isActive != null) {
                couponDetail.active = isActive
            }
            couponDetail.loaderActivate = isLoading
        }
        // The parent's count is recomputed from its inners on every call, including non-grouped
        // calls that pass a parent. A loading inner counts as activated.
        innerCouponDetail?.quantityActivated = (innerCouponDetail?.innerDiscount ?: emptyList()).count { it.active || it.loaderActivate }

        // Aqui actualizo el estado de la lista
        isCouponsUpdated.setValue(true)
        searchResultsUpdated.setValue(true)

        if (isGrouped) showLoaderDone.setValue(isLoading)
    }

    /**
     * Se verifica si hubo un error de conexion
     */
    fun isNetworkError(errors: List<ServiceError>): Boolean =
        (errors.isNotEmpty() && errors[0].code == "not network") || !network.isConnected(app)

    fun updateCoupon(
        couponDetail: DiscountModel,
        innerCouponDetail: DiscountModel?,
        isLoading: Boolean,
        isGrouped: Boolean
    ) {
        updateCouponState(couponDetail, innerCouponDetail, null, isLoading = isLoading, isGrouped = isGrouped)
    }

    /*----------------------------------------------------------------------------
    Funciones implementadas de los delegados
    ----------------------------------------------------------------------------*/
    override fun onProductShortInfoError(errors: List<ServiceError>) {
        if (errors.isNotEmpty() && errors[0].code == "RETRY_ERROR" && (errors[0].message?.toInt() ?: 0) != 0)
            // The message of a RETRY_ERROR must be numeric text, which is passed on as the retry
            // errorCode; a null or zero message ends the load instead.
            retryInactiveCoupons(errors[0].message?.toInt() ?: 0)
        else
            isSellersLoading = false
    }

    override fun onProductShortInfoSuccess(sellers: List<ProductSellerInfo>) {
        sellers.forEach { seller ->
            val discountList = discounts.filter {
                // Every coupon sharing the seller's pluNumber gets the seller data. Null
                // categories become an empty list.
                it.pluNumber == seller.pluNumber
            }
            discountList.forEach { discountModel ->
                discountModel.sellerId = seller.sellerId
                discountModel.allowAddCart = seller.allowAddCart
                discountModel.isRequiredCoverageAndAvailability = seller.requiredCoverageAndAvailability
                discountModel.categories = seller.categories ?: emptyList()
            }
        }
        isCouponsUpdated.setValue(true)

        isSellersLoading = false
    }

    override fun onCouponActivationResponse(coupon: DiscountModel, dhDiscountModel: DiscountModel?, isSuccess: Boolean, isLoading: Boolean, errorCode: Int, response: CouponActivationResponse) {
        if (response.isSuccessful) {
            // errorCode 2 skips seller data and, below, marks the coupon inactive.
            if (errorCode != 2 && validateDeliveryMethodUseCase.execute()) {
                // si la respuesta es exitosa se actualiza la información del seller
                val seller = response.productShortInfo
                seller?.let {
                    // Seller data goes to the parent when one is given and isSuccess is true,
                    // otherwise to the coupon itself.
                    val discountModelUtil = if (isSuccess && dhDiscountModel != null) {
                        dhDiscountModel
                    } else coupon
                    discountModelUtil.sellerId = it.sellerId
                    discountModelUtil.allowAddCart = it.allowAddCart
                    discountModelUtil.isRequiredCoverageAndAvailability = it.requiredCoverageAndAvailability
                    discountModelUtil.categories = it.categories ?: emptyList()
                }
            }

            updateCouponState(
                couponDetail = coupon,
                innerCouponDetail = dhDiscountModel,
                isActive = errorCode != 2,
                isLoading = false,
                isGrouped = isSuccess
            )

            if (coupon.active) {
                // The delivery selector is offered at most once, tracked by a flag in the "data"
                // preferences. It appears only when no valid delivery method exists and the
                // address still shows the no-address text.
                if ((!isSuccess || isLoading) && !validateDeliveryMethodUseCase.execute() && deliveryAddress.getValue()?.addressName == app.getString(R.string.new_my_discount_no_address)) {
                    val showDialog = app.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("showDeliveryMethodsNewMyDiscount", false)
                    if (!showDialog) {
                        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("showDeliveryMethodsNewMyDiscount", true).apply()
                        showDeliverySelector.setValue(true)
                        updateActivatedCount()
                        // The early return skips the status message but still refreshes the
                        // activated count.
                        return
                    }
                }
                val couponStatus = app.getString(R.string.new_my_discount_activate_coupon)
                if (isSuccess && !isLoading) couponStatusMessageWithoutBack.setValue(couponStatus)
                else couponStatusMessage.setValue(couponStatus)
            } else {
                val couponDeactiveStatus = app.getString(R.string.new_my_discount_deactivate_coupon)
                if (isSuccess && !isLoading) couponStatusMessageWithoutBack.setValue(couponDeactiveStatus)
                else couponStatusMessage.setValue(couponDeactiveStatus)
            }
        } else updateCoupon(coupon, dhDiscountModel, isLoading = false, isGrouped = isSuccess)
        updateActivatedCount()
    }

    override fun onCouponActivationError(errors: List<ServiceError>, coupon: DiscountModel, dhDiscountModel: DiscountModel?, isSuccess: Boolean) {
        if (isNetworkError(errors))
            showServerError.setValue(true)
        else
            showCouponError.setValue(true)

        updateCoupon(coupon, dhDiscountModel, isLoading = false, isGrouped = isSuccess)
    }

    fun updateActivatedCount() = activatedCountText.setValue(countActiveCoupons().toString())
    fun updateCartCount(count: Int) = cartCountText.setValue(count.toString())
    fun refreshSelectedCoupon() { selectedDiscount?.let { selectedDiscountDetail.postValue(it.copy()) } }

    /**
     * Actualiza los nombres de las categorias del filtro con los de la parametrizacion
     */
    fun updateFilterCategoryNames() {
        val filter = departmentsFilter
        // Names are matched to the parametrization by id, ignoring case, and fall back to the
        // current name. The list is re-sorted by the new names.
        filter.categoriesList = filter.categoriesList.map { category ->
            val name = couponListState.getValue()?.categories?.firstOrNull {
                it.id.equals(category.categoryName, true)
            }?.name ?: category.categoryName
            category.copy(categoryName = name)
        }.sortedWith(compareBy<DiscountCategory> { it.categoryName })
    }

    /**
     * Toma la direccion del metodo de entrega actual y recarga los sellers si cambio
     */
    fun refreshDeliveryAddress() {
        val currentAddress = deliveryAddress.getValue()
        val deliveryMethod: DeliveryMethodsModel? = getCurrentDeliveryMethodUseCase.preferences.getDeliveryMethod(getCurrentDeliveryMethodUseCase.context)
        val noAddress = getCurrentDeliveryMethodUseCase.context.getString(R.string.new_my_discount_no_address)
        val address = DiscountAddress(addressName = noAddress)
        // Any other delivery type, or missing data, keeps the no-address text with an empty id.
        if (deliveryMethod != null) {
            when (deliveryMethod.type) {
                "DO" -> if (!deliveryMethod.address?.id.isNullOrEmpty()) {
                    address.addressId = deliveryMethod.address?.id ?: ""
                    address.addressName = deliveryMethod.address?.fullAddress ?: ""
                }
                "PE" -> if ((deliveryMethod.store?.complement ?: "").isNotEmpty()) {
                    // For pickup, the store street serves as the address id and the complement as
                    // its name.
                    address.addressId = deliveryMethod.store?.street ?: ""
                    address.addressName = deliveryMethod.store?.complement ?: ""
                }
            }
        }
        // Sellers are reloaded only when both the name and the id changed and the new address is a
        // real one. The address is stored either way.
        if (address.addressName != currentAddress?.addressName &&
            address.addressId != currentAddress?.addressId &&
            address.addressName != getCurrentDeliveryMethodUseCase.context.getString(R.string.new_my_discount_no_address)
        ) {
            retryInactiveCoupons(0)
        }
        setDeliveryAddress(address)
    }

    /**
     * Quita las tildes del texto conservando la ñ
     */
    fun removeDiacritics(text: CharSequence): String {
        // ñ and Ñ are swapped for placeholders before NFD so their combining tilde survives the
        // strip. Other accents split into a base letter plus a mark, which the regex removes:
        // "Cañón" becomes "Cañon".
        val temp = Normalizer.normalize(
            text.toString().replace("ñ", "*nn*").replace("Ñ", "*nm*"),
            Normalizer.Form.NFD
        )
        return diacriticRegex.replace(temp, "").replace("*nn*", "ñ").replace("*nm*", "Ñ")
    }

    fun clearShowAddressRequired() = showAddressRequired.postValue(null)
    fun clearShowEmptyState() = showEmptyState.postValue(null)
    fun clearSearchStateValue() = clearSearchState.postValue(null)
    fun clearActivationLimit() = showActivationLimit.postValue(null)
    fun clearNetworkError() = showNetworkError.postValue(null)
    fun clearCouponError() = showCouponError.postValue(null)
    fun clearDeliverySelector() = showDeliverySelector.postValue(null)
    fun clearServerError() = showServerError.postValue(null)
    fun clearTextAction() = textActionLiveData.postValue(null)
    fun clearCouponStatus() = couponStatusMessage.postValue(null)
    fun resetCouponsUpdated() = isCouponsUpdated.postValue(null)
    fun getViewTypeFlow(): StateFlow<String> = viewTypeState.asStateFlow()
    fun setDeliveryAddress(deliveryMethod: DiscountAddress) = deliveryAddress.setValue(deliveryMethod)
    fun setLoadingVisible(visible: Boolean?) = loadingVisible.postValue(visible)

    fun showSuccessDialogOn() {
        showSuccessDialog.setValue(true)
    }
    fun showEmptyStateOn() {
        showEmptyState.setValue(true)
    }
    fun showNoDiscountsOn() {
        noDiscountsVisible.setValue(true)
    }
    fun showNetworkErrorOn() {
        showNetworkError.setValue(true)
    }

    fun getAppliedFilters(): List<DiscountFilterApplied> {

        val filters = mutableListOf<DiscountFilterApplied>()

        // orderBy 1 is the default order and adds no chip; 2 and 3 both use filter type 3.
        when (appliedFilter.orderBy) {
            2 -> filters.add(DiscountFilterApplied(filterName = "Mayor % de descuento", type = 3))
            3 -> filters.add(DiscountFilterApplied(filterName = "Próximos a vencer", type = 3))
        }

        if (appliedFilter.filterOwnCard) filters.add(
            DiscountFilterApplied(
                type = 2,
                filterName = app.getString(R.string.new_my_discount_own_card_title)
            )
        )

        if (appliedFilter.filterPuntosColombia) filters.add(
            DiscountFilterApplied(
                type = 2,
                filterName = app.getString(R.string.new_my_discount_puntos_colombia_title)
            )
        )

        appliedFilter.categoriesList.filter { it.isSelected }.forEach {
            filters.add(
                DiscountFilterApplied(it.categoryAlias, it.categoryName, 1)
            )
        }

        return filters
    }

    /**
     * orderBy 1 is the default order and matches what getAppliedFilters reports as no ordering.
     */
    fun resetFilters() {
        appliedFilter.categoriesList.forEach { it.isSelected = false }
        appliedFilter.orderBy = 1
        appliedFilter.filterPuntosColombia = false
        appliedFilter.filterOwnCard = false
    }

    fun clearSearch() {
        resultCount.postValue(0)
        pendingSearchText.postValue("")
        searchTextLiveData.postValue("")
    }

    fun shouldShowCategories(): Boolean {
        val dep = departments.firstOrNull { it.isSelected }

        // Killer, "Tus marcas" and an unselected department never show categories. Otherwise only
        // an explicit true does.
        return if (dep != null && !dep.isKiller && !dep.departmentId.equals("Tus marcas", ignoreCase = true))
            dep.showCategories == true
        else
            false
    }

    /**
     * Obtiene el limite de activacion de cupones de la parametrizacion
     */
    fun getActivationLimit(): Long = couponListState.getValue()?.general?.activationLimit ?: 120L

    /*----------------------------------------------------------------------------
    Carrusel "Mi descuento" del lobby
    ----------------------------------------------------------------------------*/
    val discountsList = MutableLiveData<List<DiscountModel>>()
    val availableDiscounts = MutableLiveData<List<DiscountModel>>()
    val discountsState = MutableLiveData<NewMyDiscountUiState>(NewMyDiscountUiState.Initial)
    val discountsLoading = MutableLiveData<Boolean>(false)
    val discountsError = MutableLiveData<List<ServiceError>?>(null)
    val discountsCount = MutableLiveData<Int>(0)
    val discountsSummary = MutableLiveData<String?>(null)
    val turnMessage = MutableLiveData<String?>(null)
    val activateResult = MutableLiveData<SingleEvent<CouponActivationState>>()
    val deactivateResult = MutableLiveData<SingleEvent<CouponActivationState>>()
    val parameterization: MutableLiveData<DiscountParameterization> get() = couponListState

    /** Vuelve a pedir los cupones del lobby y publica lista, conteo y resumen. */
    fun refreshDiscounts() {
        discountsLoading.postValue(true)
        val ttl = getMyDiscountAppConfigUseCase.execute().ttlMinGetDiscountLobby
        getDiscountsUseCase.getLobbyDiscounts(ttl, object : GetDiscountsUseCase.Listener {
            override fun onLobbyDiscountsSuccess(coupons: List<DiscountModel>) {
                discounts = coupons
                discountsError.postValue(null)
                discountsList.postValue(coupons)
                // Coming-soon coupons are listed but cannot be activated yet.
                availableDiscounts.postValue(coupons.filter { !it.isComingSoon })
                discountsState.postValue(NewMyDiscountUiState.Content(coupons, selectedDiscount, getDepartmentNames(coupons)))
                publishDiscountsSummary()
                discountsLoading.postValue(false)
            }

            override fun onLobbyDiscountsError(errors: List<ServiceError>) {
                discountsError.postValue(errors)
                discountsLoading.postValue(false)
            }
        })
    }

    /** Conteo de cupones activos y el texto "n de m cupones activados". */
    fun publishDiscountsSummary() {
        val active = countActiveCoupons()
        discountsCount.postValue(active)
        discountsSummary.postValue(app.getString(R.string.lobby_discounts_summary, active, discounts.size))
        updateActivatedCount()
    }

    /**
     * Activa un cupon inactivo o desactiva uno activo desde el carrusel (tras aceptar sus terminos
     * y condiciones). El limite de activacion aplica solo al activar.
     */
    fun toggleCoupon(coupon: DiscountModel) {
        if (coupon.loaderActivate) return
        if (!coupon.active && countActiveCoupons() >= getActivationLimit()) {
            showActivationLimit.postValue(true)
            return
        }
        updateCoupon(coupon, null, isLoading = true, isGrouped = false)
        val viewModel = this
        activateOrDeactivateCouponUseCase.execute(coupon, null, false, false, object : ActivateOrDeactivateCouponUseCase.Listener {
            override fun onCouponActivationResponse(coupon: DiscountModel, dhDiscountModel: DiscountModel?, isSuccess: Boolean, isLoading: Boolean, errorCode: Int, response: CouponActivationResponse) {
                viewModel.onCouponActivationResponse(coupon, dhDiscountModel, isSuccess, isLoading, errorCode, response)
                val activated = errorCode != 2
                val result = SingleEvent(CouponActivationState.Success(coupon))
                if (activated) activateResult.postValue(result) else deactivateResult.postValue(result)
                turnMessage.postValue(app.getString(if (coupon.active) R.string.new_my_discount_activate_coupon else R.string.new_my_discount_deactivate_coupon))
                publishDiscountsSummary()
            }

            override fun onCouponActivationError(errors: List<ServiceError>, coupon: DiscountModel, dhDiscountModel: DiscountModel?, isSuccess: Boolean) {
                viewModel.onCouponActivationError(errors, coupon, dhDiscountModel, isSuccess)
                val result = SingleEvent(CouponActivationState.Error(coupon))
                if (!coupon.active) activateResult.postValue(result) else deactivateResult.postValue(result)
            }
        })
    }

    /*----------------------------------------------------------------------------
    Home de "Mi descuento"
    ----------------------------------------------------------------------------*/
    /** The home's data has been brought up to date (coupons, counts), so its lists are drawn again. */
    val syncFinished = MutableLiveData<Boolean?>(null)
    val showTooltip = MutableLiveData<Boolean?>(null)
    val navigateToSearch = MutableLiveData<SingleEvent<Boolean>>()
    val navigateToCart = MutableLiveData<SingleEvent<Boolean>>()
    val couponsWithoutSellers = MutableLiveData<List<DiscountModel>>()
    val categoriesResult = MutableLiveData<List<DiscountCategory>>()
    val filtersResult = MutableLiveData<DiscountFilter>()
    val deliveryMethodResult = MutableLiveData<Boolean?>(null)
    val ioDispatcher: CoroutineDispatcher get() = Dispatchers.IO
    val configProvider: GetMyDiscountAppConfigUseCase get() = getMyDiscountAppConfigUseCase
    val savedState: SavedStateHandle get() = savedStateHandle.handle

    /** The view model's values under the names the home observes. */
    val activateCouponResult get() = activateResult
    val deactivateCouponResult get() = deactivateResult
    val couponsResult get() = discountsList
    val couponDetailResult get() = selectedDiscountDetail
    val loadingState get() = loadingVisible
    val errorMessage get() = couponStatusMessage
    val successMessage get() = couponStatusMessageWithoutBack
    val networkError get() = showNetworkError
    val emptyState get() = showEmptyState
    /** The search submitted (what the lists search with), apart from the text being typed. */
    val searchTextValue get() = pendingSearchText
    val navigateToDetail get() = innerCouponDetail
    val selectedDepartment get() = selectedCategory
    val addToCartResult get() = selectedCouponState
    val removeFromCartResult get() = isCouponsUpdated
    val discountsResult get() = discountsState
    val sellersResult get() = sellerPresenceFlag

    fun setLoading(visible: Boolean?) = setLoadingVisible(visible)

    fun openSearch() = navigateToSearch.postValue(SingleEvent(true))

    /**
     * Brings the home's counts up to date and tells it to draw its lists again (posted: loadHome
     * runs it off the main thread).
     */
    fun refreshHome() {
        activatedCountText.postValue(countActiveCoupons().toString())
        syncFinished.postValue(true)
    }

    /** The cart's item count kept with the order form ("cartItemsNumber"). */
    fun loadCart() {
        val count = app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("cartItemsNumber", null)?.toIntOrNull() ?: 0
        updateCartCount(count)
    }

    /** Reads the parametrization (departments, categories, activation limit) for the filters. */
    fun loadFilters() {
        getDiscountParametrizationUseCase.execute { parameterization ->
            parameterization?.let {
                couponListState.postValue(it)
                updateFilterCategoryNames()
            }
            hasLoadedFilters.postValue(true)
        }
    }

    /** The home's parametrization, then its counts. */
    fun loadHome() {
        loadFilters()
        refreshHome()
    }

    /*----------------------------------------------------------------------------
    Detalle del cupon
    ----------------------------------------------------------------------------*/
    /** The coupon the detail shows (a copy of [selectedDiscount], made again by refreshSelectedCoupon). */
    val selectedDiscountLive get() = selectedDiscountDetail
    /** The group the selected coupon belongs to, when it was opened from a group. */
    val selectedSubCoupon: DiscountModel? get() = selectedSubDiscount
    /** Whether the coupon the detail shows is active (the detail sets it on opening and clears it on leaving). */
    val lastSelectedFilter = MutableLiveData<Boolean>(false)
    /** A coupon's cart quantity asked to change (add, update or remove), as the lists and the detail observe it. */
    val quantityChanges get() = selectedCouponState
    /** Set when the delivery address changed: the order form is loaded again on the next resume. */
    var needsOrderFormRefresh: Boolean = false

    /**
     * The delivery menu closed: the address is read again from the current delivery method (the
     * coupons' sellers are reloaded when it changed) and the order form is refreshed on resume.
     */
    fun updateDeliveryAddress() {
        val before = deliveryAddress.getValue()?.addressId
        refreshDeliveryAddress()
        if (deliveryAddress.getValue()?.addressId != before) needsOrderFormRefresh = true
    }

    /*----------------------------------------------------------------------------
    Listado vertical
    ----------------------------------------------------------------------------*/
    /** The screens' view type ("regular" or "wow"), as the lists collect it. */
    @get:JvmName("viewTypeFlowState")
    val viewTypeFlow get() = getViewTypeFlow()
    /** The search, the filters or the coupons' quantities changed: the lists draw their coupons again. */
    val searchResultsUpdated = MutableLiveData<Boolean?>(null)
    /** A coupon's status said without going back (as the lists show it). */
    val textActionMessage get() = couponStatusMessageWithoutBack
    /** The department selected on the "wow" home, as the lists read it. */
    val selectedDepartmentIndexState get() = selectedDepartmentIndex

    /** "Activar" on the coupon's dialog: the selected coupon (or the group's one) is activated. */
    fun onActivationClick() {
        val discount = selectedDiscount ?: return
        val group = selectedSubDiscount
        onAction(
            DiscountAdpaterAction(
                discount.pluNumber, discount.code, isGrouped = group != null, dhCouponId = discount.dhCouponId,
                actionType = 1, isBehavesAsDirect = group == null, parentPlu = group?.pluNumber ?: "",
                parentCode = group?.code, parentdhCuponId = group?.dhCouponId ?: ""
            )
        )
    }

    /** The cart's total quantity changed: the count is kept and the lists show the coupons' units again. */
    fun setStateStandardCartQuantity(quantity: Int) {
        updateCartCount(quantity)
        searchResultsUpdated.setValue(true)
    }

    /** The cart's lines for the coupons' products: each coupon takes its product's quantity. */
    fun onReplenishmentReceived(items: MutableList<OrderItems>) {
        items.forEach { item ->
            discounts.filter { it.pluNumber == item.id }.forEach {
                it.quantity = item.quantity
                it.quantityAction = item.quantity
            }
        }
        searchResultsUpdated.setValue(true)
    }

    /** A tap on a list's search box: the search mode is asked for. */
    fun showSearchField() = isSearchMode.setValue(true)

    /** The search box's search icon: the list's coupons are searched with the text typed. */
    fun search() {
        pendingSearchText.setValue(searchTextLiveData.getValue().orEmpty().trim())
        searchResultsUpdated.setValue(true)
    }

    /**
     * The coupons of [defaultCategory] in [departmentSelected] (or, with no category, those the
     * applied filters leave), searched with the pending text; with [isFilterEnabled] only the active
     * ones.
     */
    fun filterAndSearchDiscounts(defaultCategory: String, departmentSelected: String, isFilterEnabled: Boolean = false): List<DiscountModel> =
        NewMyDiscountViewModel.filterAndSearchDiscounts(this, defaultCategory, departmentSelected, filterTusMarcas = isFilterEnabled)

    /*----------------------------------------------------------------------------
    Buscador
    ----------------------------------------------------------------------------*/
    /** The screen the coupons are shown on ("buscador" on the search). */
    var screenName: String = ""
    /** Where the last searches are kept (the search lists them, newest first). */
    val latestSearchesStore get() = getLastSearchedItemsUseCase

    /** The search's search button: the typed text is submitted, as the keyboard's search does. */
    fun onSearchActionClicked() {
        pendingSearchText.setValue(searchTextLiveData.getValue().orEmpty().trim())
        clearSearchState.postValue(true)
    }

    /** The search header's logo or title: the search starts over (text and count cleared). */
    fun onHeaderClicked() = clearSearch()

    /** The loading dialog closed. */
    fun onLoadingHidden() = setLoadingVisible(false)

    /*----------------------------------------------------------------------------
    Filtro
    ----------------------------------------------------------------------------*/
    /** The filter being edited on the filter sheet (applied on "Aplicar" as [appliedFilter]). */
    var filterState: DiscountFilter
        get() = departmentsFilter
        set(value) { departmentsFilter = value }

    /**
     * The filter's categories as the parametrization names them: each keeps its id as its name
     * (what the coupons are matched on) and shows the parametrization's name and logo.
     */
    fun localizeCategories() {
        val parametrized = couponListState.getValue()?.categories.orEmpty()
        filterState.categoriesList = filterState.categoriesList.map { category ->
            val info = parametrized.firstOrNull { it.id.equals(category.categoryName, true) }
            category.copy(categoryAlias = info?.name ?: category.categoryAlias ?: category.categoryName, categoryImage = info?.logoURL ?: category.categoryImage)
        }.sortedWith(compareBy<DiscountCategory> { it.categoryAlias })
    }

    /** "Aplicar" on the filter sheet: the sheet's choices become the applied filter. */
    fun applyFilter(ownCard: Boolean, puntosColombia: Boolean) {
        appliedFilter = filterState.copy(
            categoriesList = filterState.categoriesList.map { it.copy() },
            filterOwnCard = ownCard,
            filterPuntosColombia = puntosColombia
        )
        filtersResult.setValue(appliedFilter)
    }

    /*----------------------------------------------------------------------------
    Home "wow"
    ----------------------------------------------------------------------------*/
    /** The coupons' use case, as the "wow" home reaches its repository, context, store and customer. */
    val discountsManager: GetDiscountsUseCase get() = getDiscountsUseCase
    /** The "wow" home's configuration once read (null again when its view goes). */
    val _myDiscountRootConfigResult = kotlinx.coroutines.flow.MutableStateFlow<com.syverio.appcompania.models.newmydiscount.DiscountAppConfig?>(null)

    /** The "wow" home's sections: its configuration and the parametrization (departments, categories). */
    fun fetchHomeSections() {
        _myDiscountRootConfigResult.value = configProvider.getConfig()
        loadFilters()
    }

    /** The "wow" home's count of active coupons. */
    fun fetchActiveDiscounts() = activatedCountText.postValue(countActiveCoupons().toString())

    /** The "wow" home's checkout: what the cart holds. */
    fun fetchCheckout() = loadCart()

    companion object {
        private const val KEY_CURRENT_STATE = "current_state"

        /**
         * Abre el cupon de [pendingPluNumber] o avisa que no se encontro.
         */
        @JvmStatic
        fun openPendingCoupon(model: NewMyDiscountViewModel) {
            // A null or empty pendingPluNumber does nothing.
            if (!model.pendingPluNumber.isNullOrEmpty()) {
                val discount = model.discounts.firstOrNull { it.pluNumber == model.pendingPluNumber }
                if (discount != null) {
                    // typeView 3 coupons open the detail view instead of the coupon dialog.
                    if (discount.typeView == 3) {
                        model.openCouponDetail(discount, false)
                        return
                    }
                    model.setSelectedCoupon(false, discount, null)
                    return
                }
                model.showNotFoundState.setValue(true)
            }
        }

        /**
         * Filtra, busca y reordena la lista de [discounts] según los filtros activos actuales.
         *
         * Cuando [filterTusMarcas] es true solo quedan los cupones activos o en carga.
         *
         * Cuando [filterKillerCoupons] es true se usa la cabecera de recomendados por defecto.
         */
        @JvmStatic
        fun filterAndSearchDiscounts(
            model: NewMyDiscountViewModel,
            defaultCategory: String,
            departmentSelected: String,
            filterKillerCoupons: Boolean = false,
            filterTusMarcas: Boolean = false
        ): List<DiscountModel> {
            // A new trace is created on every call and replaces the previous one.
            model.performanceTrace = model.performanceInstance.newTrace("filterAndSearchDiscounts")
            var baseDiscounts = model.discounts

            // Filtro de búsqueda de texto
            val searchText = model.pendingSearchText.getValue()
            if (!searchText.isNullOrEmpty()) {
                // Normalizar texto de búsqueda
                val tokens = searchText
                    .split(" ")
                    .map {
                        model.removeDiacritics(it)
                            .trim()
                    }

                var query = tokens.toMutableList()

                // A one-character search skips stop-word removal. Otherwise a lone "a" or "y"
                // would be removed, leaving no tokens and no results.
                if (query.count() == 1 && query[0].length == 1)
                    query = query[0].toList().map { it.uppercase() }.toMutableList()
                else
                    query.removeAll(listOf(
                    "y", "o", "para", "el", "a", "de"
                ).toSet())

                // Buscar coincidencias en campos del Cupón
                baseDiscounts = baseDiscounts.filter { item ->
                    query.any { token ->
                        val normalizedDesc = model.removeDiacritics(item.couponDescription)
                        normalizedDesc.split(" ").any { word -> word.startsWith(token, ignoreCase = true) }
                    } ||
                    query.any { token ->
                        model.removeDiacritics(item.pluNumber)
                            .contains(token, ignoreCase = true)
                    } ||
                    query.any { token ->
                        val normalizedBrand = model.removeDiacritics(item.brand)
                        normalizedBrand.split(" ").any { word -> word.startsWith(token, ignoreCase = true) }
                    }
                }

                // Solo se guarda en el historial una busqueda con resultados
                if (baseDiscounts.isNotEmpty()) {
                    val keyword = searchText.lowercase()
                    val lastSearchList = model.saveKeyWordInSearchHistoryUseCase.preferences.getLastSearchedList(model.saveKeyWordInSearchHistoryUseCase.context)

                    if (!lastSearchList.contains(keyword)) {
                        if (lastSearchList.size >= 5) {
                            // The list is full (five or more), so rotating by one moves the last,
                            // oldest entry to index 0 and the keyword overwrites it. For example,
                            // [a,b,c,d,e] becomes [e,a,b,c,d], then [k,a,b,c,d]. The size never
                            // grows past what it was.
                            Collections.rotate(lastSearchList, 1)
                            lastSearchList[0] = keyword
                        } else {
                            lastSearchList.add(0, keyword)
                        }
                    } else {
                        // A repeated keyword is moved to the front instead of being duplicated.
                        lastSearchList.removeAt(lastSearchList.indexOf(keyword))
                        lastSearchList.add(0, keyword)
                    }
                    PreferenceStorage.saveString(
                        model.saveKeyWordInSearchHistoryUseCase.preferences,
                        model.saveKeyWordInSearchHistoryUseCase.context,
                        "lastSearchedListNewMyDiscount",
                        Gson().toJson(lastSearchList)
                    )
                }
            }

            // Aplicar filtro de categorías
            if (defaultCategory.isEmpty()) {
                val selectedCategories = model.appliedFilter.categoriesList.filter { it.isSelected }.map { it.categoryName ?: "" }
                baseDiscounts = when {
                    // filterTusMarcas takes precedence over selected categories. It keeps active
                    // or loading coupons and typeView 3 coupons with at least one activated inner.
                    filterTusMarcas -> baseDiscounts.filter {
                        it.active || it.loaderActivate || (it.typeView == 3 && it.quantityActivated > 0)
                    }

                    selectedCategories.isNotEmpty() -> baseDiscounts.filter { discount ->
                        selectedCategories.any { label ->
                            label.equals(discount.category, ignoreCase = true)
                        }
                    }.sortedWith(compareBy { it.category })

                    else -> baseDiscounts
                }
            } else {
                // Si se pasa una categoría por parámetro, filtramos estrictamente por ella y el departamento
                baseDiscounts = baseDiscounts.filter { discount ->
                    discount.category == defaultCategory && discount.depto.lowercase().trim() == departmentSelected.lowercase().trim()
                }
            }

            // Aplicar filtros de tarjetas (Puntos Colombia y Tarjeta Propia)
            baseDiscounts = when {
                // Both card filters together keep the union of own-card and Puntos Colombia
                // payment methods.
                model.appliedFilter.filterPuntosColombia && model.appliedFilter.filterOwnCard -> {
                    baseDiscounts.filter { it.paymentMethod in listOf("tuyaexito", "tuyaexitocarulla", "puntoscolombia") }
                }
                model.appliedFilter.filterOwnCard -> {
                    baseDiscounts.filter { it.paymentMethod in listOf("tuyaexito", "tuyaexitocarulla") }
                }
                model.appliedFilter.filterPuntosColombia -> {
                    baseDiscounts.filter { it.paymentMethod == "puntoscolombia" }
                }
                else -> baseDiscounts
            }

            // Aplicar ordenamiento
            val orderBy = model.appliedFilter.orderBy
            when (orderBy) {
                2 -> {
                    // Percent coupons come first, sorted by couponPercent in descending order.
                    // Amount coupons follow in their existing order, and typeView 3 coupons go
                    // last.
                    val tuyaCoupons = baseDiscounts
                        .filter { it.typeView == 3 }
                    val regularPercent = baseDiscounts
                        .filter { it.typeView != 3 && it.isPercent }
                        .sortedWith(Comparator { a, b -> b.percent.compareTo(a.percent) })
                    val regularAmount = baseDiscounts
                        .filter { it.typeView != 3 && !it.isPercent }
                    baseDiscounts = regularPercent + regularAmount + tuyaCoupons
                }
                3 -> {
                    val tuyaCoupons = baseDiscounts
                        .filter { it.typeView == 3 }
                    // Sorted by endDate, earliest first. Coupons without an endDate go after dated
                    // ones, and typeView 3 coupons go last.
                    val regularCoupons = baseDiscounts
                        .filter { it.typeView != 3 }
                        .sortedWith(compareBy { it.endDate?.time ?: Long.MAX_VALUE })
                    baseDiscounts = regularCoupons + tuyaCoupons
                }
            }

            // The count reflects every filter and search step, not the recommended header.
            model.resultCount.postValue(baseDiscounts.size)

            model.performanceTrace?.let { it.stop() }
            return baseDiscounts.map {
                val recommendHeaderCell = if (filterKillerCoupons) DiscountParameterization.getDefaultRecommendHeaderCell()
                else model.couponListState.getValue()?.recommendHeaderCell
                it.copy(recommendStyle = recommendHeaderCell)
            }
        }
    }
}
