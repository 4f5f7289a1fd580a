package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import android.util.Log

import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.MeatExpTypeCut
import com.syverio.appcompania.models.myshopping.MeatExpTypePack
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.myshopping.PdpPromises
import com.google.firebase.firestore.FirebaseFirestore

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import kotlin.math.ceil
import kotlin.math.floor

import unnamed.BaseAppViewModel
import unnamed.CartItemState
import unnamed.CartObserver
import unnamed.CartResult
import unnamed.CleanCommentInLocalUseCase
import unnamed.CleanCommentInOrderFormUseCase
import unnamed.ControlUnitViewModel
import unnamed.FetchCommentFromLocalOrderFormUseCase
import unnamed.FetchCommentFromLocalUseCase
import unnamed.GetProductUnitsUseCase
import unnamed.OnConfigSuccessListener
import unnamed.ProductDetail
import unnamed.ProductPromise
import unnamed.ProductPromiseUi
import unnamed.PromiseAdapter
import unnamed.QuantitySetterCallback
import unnamed.SetProductUnitsUseCase
import unnamed.SetterCallback
import unnamed.SingleLiveEvent
import unnamed.ii5
import unnamed.toSafeDouble

class MyShoppingMeatExperienceBottomMenuViewModel(
    private val app: Application,
    private val controlUnitViewModel: ControlUnitViewModel,
    private val getProductUnitsUseCase: GetProductUnitsUseCase,
    private val fetchCommentProductFromLocalOrderFormUseCase: FetchCommentFromLocalOrderFormUseCase,
    private val cleanCommentToProductInLocalUseCase: CleanCommentInLocalUseCase,
    private val setProductUnitsUseCase: SetProductUnitsUseCase,
    private val cleanCommentToProductInOrderFormUseCase: CleanCommentInOrderFormUseCase,
    private val fetchCommentProductFromLocalUseCase: FetchCommentFromLocalUseCase
) : BaseAppViewModel(app) {
    val isPrimeHidden = ii5<Boolean>()
    var rowCount = 0
    private val controlUnitCallback = controlUnitViewModel.controlUnitCallback
    var isCutMode = false
    var unitPrice = 0.0
    var baseWeight = 0.0
    var pendingQuantity: Int? = null
    var maxQuantity: Int? = null
    lateinit var productDetail: ProductDetail
    var titleText = ii5<String>()
    var isLoading = ii5<Boolean>()
    var priceText = ii5<String>()
    var weightText = ii5<String>()
    var isSelectedCut = ii5<Boolean>()
    var cutName = ii5<String>()
    var promiseState = ii5<ProductPromiseUi>()
    var packagingName = ii5<String>()
    var isPackagingVisible = ii5<Boolean>()
    var selectedCutText = ii5<String>()
    var isButtonEnabled = ii5<Boolean>()
    var unitLabel = ii5<String>()
    var isUnitVisible = ii5<Boolean>()
    var quantityText = ii5<String>()
    var isQuantityVisible = ii5<Boolean>()
    var defaultQuantity = 3
    var isAddingToCart = ii5<Boolean>()
    var isMinusEnabled = ii5<Boolean>()
    var isPlusEnabled = ii5<Boolean>()
    var errorEvent = SingleLiveEvent<String>()
    var isPromiseVisible = ii5<Boolean>()
    var promiseAdapter = ii5<PromiseAdapter>()
    var priceSummary = ii5<String>()
    var totalText = ii5<String>()
    var isExpanded = ii5<Boolean>()
    var isTypeExpanded = ii5<Boolean>()
    var isPackExpanded = ii5<Boolean>()
    var weightSummary = ii5<String>()
    var typeName = ii5<String>()
    var quantitySummary = ii5<String>()
    var selectedCutName = ii5<String>()
    var selectedPackaging = ii5<String>()
    var cartItemState = ii5<CartItemState>()
    var cartResult = ii5<CartResult>()
    val productImage = ii5<String>()
    val isCartLoading = ii5<Boolean>()
    val isSuccess = ii5<Boolean>()
    val currencySymbol = "$ "
    var orderItem: OrderItems
    val promiseList = ii5<List<String>>()
    /**
     * With German grouping, 12345.5 formats as "12.345,5".
     */
    val priceFormat = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
    var promises = ArrayList<PdpPromises>()
    private val promiseCount = ii5<Int>()
    var selectedType = ""
    val isLoaded = ii5<Boolean>()
    /**
     * This starting value of 0.5 is replaced by baseWeight on every selectCut call.
     */
    var weightStep = 500f / 1000f
    var unitMultiplier = 1
    var quantity = 1
    var pieceWeight = 1.0
    var isWeightMode = ii5<Boolean>()
    var isUnitMode = ii5<Boolean>()
    var isPackMode = ii5<Boolean>()
    var isCutSelected = ii5<Boolean>()
    var isCartEnabled = ii5<Boolean>()
    var isOutOfStock = ii5<Boolean>()
    private var cutSummary = ii5<String>()
    private var packagingSummary = ii5<String>()
    var unitsSummary = ii5<String>()
    var unitCount = ii5<Int>()
    var cutList = ArrayList<MeatExpTypeCut>()
    var packList = ArrayList<MeatExpTypePack>()
    lateinit var setQuantityCallback: SetterCallback<Int>
    lateinit var setPackCallback: SetterCallback<Int>

    init {
        // A Firestore failure is only logged, and the defaults below are set either way.
        try {
            val firestore = FirebaseFirestore.getInstance()
            firestore.collection("appConfig")
                .get()
                .addOnSuccessListener(OnConfigSuccessListener(this))
                .addOnFailureListener { exception ->

                };
        } catch (exception: Exception) {
            Log.d("ViewModel", "error firebase")
        }

        isButtonEnabled.l(true)
        isPackagingVisible.l(true)
        orderItem = OrderItems("", 0, "")
        isExpanded.l(true)
        isTypeExpanded.l(false)
        isCartEnabled.l(true)
        isPackExpanded.l(false)
        quantitySummary.l(quantity.toString())
        isWeightMode.l(false)
        isUnitMode.l(false)
        isPackMode.l(false)
        isCutSelected.l(false)
        // Both lateinit callbacks are assigned here, so they exist before any caller can reach
        // them.
        setQuantityCallback = QuantitySetterCallback(this)
        setPackCallback = CartObserver(this)
    }

    fun buildPromiseRows(items: List<ProductPromise>) {
        // The copy lets padding and filtering run without touching the caller's list.
        val list = items.toMutableList()
        var isPrime = list

        // Prime entries are dropped only when isPrimeHidden is explicitly true; a null value
        // keeps them.
        if (isPrimeHidden.d() == true) {
            var promiseList = ArrayList<ProductPromise>()

            for (i in 0 until isPrime.size) {
                if (isPrime[i].type != "Prime") {
                    promiseList.add(isPrime[i])
                }
            }

            isPrime = promiseList
        }

        rowCount = ceil((isPrime.size.toFloat() / 3)).toInt()

        // Pads the list with empty promises so every row holds three
        var pending: Int
        // Worked example: 7 promises give rowCount 3 and pending 2, so rows hold 3, 3 and 1 real
        // entries plus 2 blanks.
        pending = (rowCount * 3) - isPrime.size

        for (j in 0 until pending) {
            isPrime.add((ProductPromise("", "", "")))
        }

        var counter = 0

        // The padding above keeps counter + 2 inside the list on the last row.
        for (i in 0 until rowCount) {
            val card = PdpPromises(
                isPrime[counter].title,
                isPrime[counter].description, getPromiseIcon(isPrime[counter].type),
                isPrime[counter + 1].title,
                isPrime[counter + 1].description, getPromiseIcon(isPrime[counter + 1].type),
                isPrime[counter + 2].title,
                isPrime[counter + 2].description, getPromiseIcon(isPrime[counter + 2].type)
            )

            // promises is not cleared here, so a second call appends its rows after the earlier
            // ones, and promiseCount reports the total.
            promises.add(card)

            counter += 3
        }

        val adapter = PromiseAdapter(promises)
        promiseAdapter.l(adapter)
        adapter.notifyDataSetChanged()
        promiseCount.j(promises.size)
    }

    private fun recalculatePrice() {
        if (isWeightMode.d() == true && selectedCutName.d() != "Entero") {
            // This is the number of whole pieces that fit in weightStep, e.g. 0.5 / 0.15 gives
            // 3.33, floored to 3. "Entero" keeps the quantity that selectCut set to 1.
            quantity = BigDecimal(weightStep.toString())
                .divide(BigDecimal(pieceWeight.toString()), 0, RoundingMode.FLOOR).toInt()
        }

        weightSummary.l(weightStep.toString())
        quantitySummary.l(quantity.toString())

        // The price uses only unitPrice and unitMultiplier, so changes to quantity or weight do
        // not alter it.
        val newPrice = unitPrice * unitMultiplier
        priceSummary.l("$ " + priceFormat.format(newPrice))
    }

    private fun getPromiseIcon(promiseType: String): Int? {
        // Blank padding entries and unknown types get no icon.
        return when (promiseType) {
            "DeliveryTime" -> R.drawable.ic_delivery_time
            "ShippingCost" -> R.drawable.ic_shipped_by
            "Prime" -> R.drawable.ic_exito_prime
            "Warrantly" -> R.drawable.ic_warranty
            "SoldBy" -> R.drawable.ic_sold_by
            "ShippedBy" -> R.drawable.ic_shipped_by
            "InternationalShipping" -> R.drawable.ic_ico_internacional_mini
            "BuyAndPick" -> R.drawable.ic_buy_and_collect
            "PuntosColombia" -> R.drawable.ic_puntoscolombia_mini
            else -> null
        }
    }

    fun selectCut(selected: String) {
        // An unmatched name leaves pieceWeight and selectedCutName unchanged, but weight mode is
        // still switched on below.
        when (selected) {
            "Filete sencillo" -> {
                selectedCutName.l("Filete sencillo")
                pieceWeight = 0.1
            }

            "Cubos" -> {
                selectedCutName.l("Cubos")
                pieceWeight = 0.15
            }

            "Tiras" -> {
                selectedCutName.l("Tiras")
                pieceWeight = 0.05
            }

            "Mariposa" -> {
                selectedCutName.l("Mariposa")
                pieceWeight = 0.2
            }

            "Medallones" -> {
                selectedCutName.l("Medallones")
                pieceWeight = 0.2
            }

            "Entero" -> {
                selectedCutName.l("Entero")
                quantity = 1
            }
        }

        unitMultiplier = 1
        isCutSelected.l(true)
        isWeightMode.l(true)
        // This must run before recalculatePrice, because the piece count is derived from the new
        // step.
        weightStep = baseWeight.toFloat()
        recalculatePrice()
    }

    fun selectPackaging(selected: String) {
        when (selected) {
            "Bolsa" -> selectedPackaging.l("Bolsa")
            "Empaque al vacío" -> selectedPackaging.l("Empaque al vacío")
            "Bandeja" -> selectedPackaging.l("Bandeja")
            else -> selectedPackaging.l(selected.lowercase(Locale.getDefault()).capitalize())
        }
        isCutSelected.l(true)
        isPackMode.l(true)
    }

    fun loadCutInfo(idItem: String) {
        val comment = fetchCommentProductFromLocalOrderFormUseCase.fetchComment(idItem)
        val units = getProductUnitsUseCase.getUnits(
            app,
            idItem,
            orderItem.seller
        )

        // The stored comment carries the chosen cut and packaging
        if (comment.isNotEmpty() && comment.startsWith("Corte:")) {
            cutSummary.l(
                comment.substringAfter("Corte:").substringBefore("|").trim()
            )

            // The number read after "Corte:" becomes the divisor for the piece count.
            val cutValue = (cutSummary.d() ?: "").toSafeDouble()

            // This relies on selectCut having already set selectedCutName. Otherwise the weight
            // formula below is used even for a whole piece.
            if (selectedCutName.d() == "Entero" || cutValue == 0.0) {
                quantity = units
            } else {
                // Example: with 2 units, baseWeight 0.5 and cut value 0.25, this gives floor(1.0 /
                // 0.25) = 4.
                quantity = floor((units * baseWeight) / cutValue).toInt()
            }

            unitsSummary.l(quantity.toString())
            packagingSummary.l(
                comment.substringAfter("Empaque:").substringBefore("|").trim()
            )
            unitCount.l(units)
        }
    }

    fun toggleWeightMode() {
        if (isUnitMode.d() == true || isWeightMode.d() == true) {
            isExpanded.l(false)
            isPackExpanded.l(false)
            isUnitMode.l(true)
            isCutSelected.l(true)
            // This flips the type section, treating null as closed, and closes the other two
            // sections. It acts only once unit or weight mode is on.
            isTypeExpanded.l((isTypeExpanded.d() ?: false) == false)
        }
    }

    fun toggleUnitMode() {
        if (isPackMode.d() == true || isUnitMode.d() == true) {
            isExpanded.l(false)
            isTypeExpanded.l(false)
            // This does nothing until pack or unit mode is on. It then flips the pack section and
            // closes the others.
            isPackExpanded.l((isPackExpanded.d() ?: false) == false)
        }
    }

    fun toggleQuantityMode() {
        // Closing the other sections first leaves at most one section open.
        isTypeExpanded.l(false)
        isPackExpanded.l(false)
        isExpanded.l((isExpanded.d() ?: false) == false)
    }
}
