/*
 * Backs a bottom sheet where a meat product is configured by cut, packaging and quantity, and
 * shows its delivery promises as rows of three cards, exposing all screen state as LiveData
 * fields. Construction asks Firestore for the appConfig collection, hands the result to
 * OnConfigSuccessListener and seeds the initial flags. selectCut fixes a piece weight and then
 * calls recalculatePrice, which turns weightStep into a piece count and a formatted price.
 * loadCutInfo rebuilds the cut, packaging and unit summaries from a stored comment. The three
 * toggle methods each collapse the other two sections while flipping their own.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import android.util.Log

import androidx.lifecycle.Observer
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
import unnamed.SingleLiveEvent
import androidx.lifecycle.MutableLiveData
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
    val isPrimeHidden = MutableLiveData<Boolean>()
    var rowCount = 0
    /**
     * Captured once at construction from the ControlUnitViewModel passed in.
     */
    private val controlUnitCallback = controlUnitViewModel.controlUnitCallback
    var isCutMode = false
    var unitPrice = 0.0
    var baseWeight = 0.0
    var pendingQuantity: Int? = null
    var maxQuantity: Int? = null
    lateinit var productDetail: ProductDetail
    var titleText = MutableLiveData<String>()
    var isLoading = MutableLiveData<Boolean>()
    var priceText = MutableLiveData<String>()
    var weightText = MutableLiveData<String>()
    var isSelectedCut = MutableLiveData<Boolean>()
    var cutName = MutableLiveData<String>()
    var promiseState = MutableLiveData<ProductPromiseUi>()
    var packagingName = MutableLiveData<String>()
    var isPackagingVisible = MutableLiveData<Boolean>()
    var selectedCutText = MutableLiveData<String>()
    var isButtonEnabled = MutableLiveData<Boolean>()
    var unitLabel = MutableLiveData<String>()
    var isUnitVisible = MutableLiveData<Boolean>()
    var quantityText = MutableLiveData<String>()
    var isQuantityVisible = MutableLiveData<Boolean>()
    var defaultQuantity = 3
    var isAddingToCart = MutableLiveData<Boolean>()
    var isMinusEnabled = MutableLiveData<Boolean>()
    var isPlusEnabled = MutableLiveData<Boolean>()
    var errorEvent = SingleLiveEvent<String>()
    var isPromiseVisible = MutableLiveData<Boolean>()
    var promiseAdapter = MutableLiveData<PromiseAdapter>()
    var priceSummary = MutableLiveData<String>()
    var totalText = MutableLiveData<String>()
    var isExpanded = MutableLiveData<Boolean>()
    var isTypeExpanded = MutableLiveData<Boolean>()
    var isPackExpanded = MutableLiveData<Boolean>()
    var weightSummary = MutableLiveData<String>()
    var typeName = MutableLiveData<String>()
    var quantitySummary = MutableLiveData<String>()
    var selectedCutName = MutableLiveData<String>()
    var selectedPackaging = MutableLiveData<String>()
    var cartItemState = MutableLiveData<CartItemState>()
    var cartResult = MutableLiveData<CartResult>()
    val productImage = MutableLiveData<String>()
    val isCartLoading = MutableLiveData<Boolean>()
    val isSuccess = MutableLiveData<Boolean>()
    val currencySymbol = "$ "
    var orderItem: OrderItems
    val promiseList = MutableLiveData<List<String>>()
    /**
     * German grouping uses a dot for thousands and a comma for decimals, so 12500.5 is shown as
     * "12.500,5".
     */
    val priceFormat = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
    var promises = ArrayList<PdpPromises>()
    private val promiseCount = MutableLiveData<Int>()
    var selectedType = ""
    val isLoaded = MutableLiveData<Boolean>()
    /**
     * Starts at 0.5; selectCut replaces it with baseWeight before every recalculation.
     */
    var weightStep = 500f / 1000f
    var unitMultiplier = 1
    var quantity = 1
    var pieceWeight = 1.0
    var isWeightMode = MutableLiveData<Boolean>()
    var isUnitMode = MutableLiveData<Boolean>()
    var isPackMode = MutableLiveData<Boolean>()
    var isCutSelected = MutableLiveData<Boolean>()
    var isCartEnabled = MutableLiveData<Boolean>()
    var isOutOfStock = MutableLiveData<Boolean>()
    private var cutSummary = MutableLiveData<String>()
    private var packagingSummary = MutableLiveData<String>()
    var unitsSummary = MutableLiveData<String>()
    var unitCount = MutableLiveData<Int>()
    var cutList = ArrayList<MeatExpTypeCut>()
    var packList = ArrayList<MeatExpTypePack>()
    /**
     * Both observers are assigned in init, so they can be read as soon as construction ends.
     */
    lateinit var setQuantityCallback: Observer<in Int>
    lateinit var setPackCallback: Observer<in Int>

    /**
     * Exceptions thrown while the query is being set up, such as Firestore not being initialized,
     * are caught and logged so construction still finishes; the result itself arrives later
     * through OnConfigSuccessListener.
     */
    init {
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

        // postValue works from any thread, but the values only reach observers once the main
        // thread runs the posted update.
        isButtonEnabled.postValue(true)
        isPackagingVisible.postValue(true)
        // orderItem has no initializer, so it must be assigned here; loadCutInfo later reads its
        // seller.
        orderItem = OrderItems("", 0, "")
        isExpanded.postValue(true)
        isTypeExpanded.postValue(false)
        isCartEnabled.postValue(true)
        isPackExpanded.postValue(false)
        quantitySummary.postValue(quantity.toString())
        isWeightMode.postValue(false)
        isUnitMode.postValue(false)
        isPackMode.postValue(false)
        isCutSelected.postValue(false)
        setQuantityCallback = QuantitySetterCallback(this)
        setPackCallback = CartObserver(this)
    }

    fun buildPromiseRows(items: List<ProductPromise>) {
        val list = items.toMutableList()
        // isPrime is the same list object as list, so the padding below writes into that copy of
        // items.
        var isPrime = list

        // Prime entries are dropped only when isPrimeHidden is explicitly true; a null value
        // keeps them.
        if (isPrimeHidden.getValue() == true) {
            var promiseList = ArrayList<ProductPromise>()

            for (i in 0 until isPrime.size) {
                if (isPrime[i].type != "Prime") {
                    promiseList.add(isPrime[i])
                }
            }

            isPrime = promiseList
        }

        // Example: seven promises give ceil(7 / 3) = 3 rows, and pending is 3 * 3 - 7 = 2 blank
        // entries; an empty input gives zero rows and an empty adapter.
        rowCount = ceil((isPrime.size.toFloat() / 3)).toInt()

        // Pads the list with empty promises so every row holds three
        var pending: Int
        pending = (rowCount * 3) - isPrime.size

        for (j in 0 until pending) {
            // Blank entries have an empty type, which getPromiseIcon maps to null.
            isPrime.add((ProductPromise("", "", "")))
        }

        var counter = 0

        for (i in 0 until rowCount) {
            val card = PdpPromises(
                isPrime[counter].title,
                isPrime[counter].description, getPromiseIcon(isPrime[counter].type),
                isPrime[counter + 1].title,
                isPrime[counter + 1].description, getPromiseIcon(isPrime[counter + 1].type),
                isPrime[counter + 2].title,
                isPrime[counter + 2].description, getPromiseIcon(isPrime[counter + 2].type)
            )

            // promises is not cleared in this method, so each call appends its cards after those
            // of earlier calls.
            promises.add(card)

            counter += 3
        }

        val adapter = PromiseAdapter(promises)
        promiseAdapter.postValue(adapter)
        adapter.notifyDataSetChanged()
        // setValue requires the main thread, so this method must be called there.
        promiseCount.setValue(promises.size)
    }

    private fun recalculatePrice() {
        // Both values are built from their string forms so the division is exact in decimal: a
        // weightStep of 0.3 with pieceWeight 0.1 gives 3, where double arithmetic gives
        // 2.9999999999999996 and would floor to 2. pieceWeight must not be zero or divide throws
        // ArithmeticException.
        if (isWeightMode.getValue() == true && selectedCutName.getValue() != "Entero") {
            quantity = BigDecimal(weightStep.toString())
                .divide(BigDecimal(pieceWeight.toString()), 0, RoundingMode.FLOOR).toInt()
        }

        weightSummary.postValue(weightStep.toString())
        quantitySummary.postValue(quantity.toString())

        // Example: unitPrice 12500.5 with unitMultiplier 1 is posted as "$ 12.500,5".
        val newPrice = unitPrice * unitMultiplier
        priceSummary.postValue("$ " + priceFormat.format(newPrice))
    }

    private fun getPromiseIcon(promiseType: String): Int? {
        // Unknown types, including the blank padding, get no icon; ShippingCost and ShippedBy
        // share the same drawable.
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
        // An unmatched name leaves selectedCutName and pieceWeight as they were but still runs the
        // common steps below.
        when (selected) {
            "Filete sencillo" -> {
                selectedCutName.postValue("Filete sencillo")
                pieceWeight = 0.1
            }

            "Cubos" -> {
                selectedCutName.postValue("Cubos")
                pieceWeight = 0.15
            }

            "Tiras" -> {
                selectedCutName.postValue("Tiras")
                pieceWeight = 0.05
            }

            "Mariposa" -> {
                selectedCutName.postValue("Mariposa")
                pieceWeight = 0.2
            }

            "Medallones" -> {
                selectedCutName.postValue("Medallones")
                pieceWeight = 0.2
            }

            "Entero" -> {
                selectedCutName.postValue("Entero")
                // Entero keeps the previous pieceWeight and fixes the count at one piece.
                quantity = 1
            }
        }

        unitMultiplier = 1
        isCutSelected.postValue(true)
        isWeightMode.postValue(true)
        // Example: baseWeight 1.0 with Cubos (0.15) gives floor(1.0 / 0.15) = 6 pieces in
        // recalculatePrice.
        weightStep = baseWeight.toFloat()
        recalculatePrice()
    }

    fun selectPackaging(selected: String) {
        // Other names are lowercased with the device locale and get a capital first letter, so
        // "CAJA" is posted as "Caja".
        when (selected) {
            "Bolsa" -> selectedPackaging.postValue("Bolsa")
            "Empaque al vacío" -> selectedPackaging.postValue("Empaque al vacío")
            "Bandeja" -> selectedPackaging.postValue("Bandeja")
            else -> selectedPackaging.postValue(selected.lowercase(Locale.getDefault()).capitalize())
        }
        isCutSelected.postValue(true)
        isPackMode.postValue(true)
    }

    fun loadCutInfo(idItem: String) {
        // The comment is expected in the form "Corte: 0.2 | Empaque: Bolsa", which yields the cut
        // value "0.2" and the packaging "Bolsa".
        val comment = fetchCommentProductFromLocalOrderFormUseCase.fetchComment(idItem)
        val units = getProductUnitsUseCase.getUnits(
            app,
            idItem,
            orderItem.seller
        )

        // The stored comment carries the chosen cut and packaging
        if (comment.isNotEmpty() && comment.startsWith("Corte:")) {
            cutSummary.postValue(
                comment.substringAfter("Corte:").substringBefore("|").trim()
            )

            val cutValue = (cutSummary.getValue() ?: "").toSafeDouble()

            // A zero cut value falls back to the raw unit count, which avoids dividing by zero
            // below.
            if (selectedCutName.getValue() == "Entero" || cutValue == 0.0) {
                quantity = units
            } else {
                // Example: 2 units at a baseWeight of 0.5 with a cut value of 0.2 give floor(1.0 /
                // 0.2) = 5 pieces.
                quantity = floor((units * baseWeight) / cutValue).toInt()
            }

            unitsSummary.postValue(quantity.toString())
            // When the comment has no Empaque label, substringAfter returns the whole comment, so
            // the text before its first pipe is posted instead.
            packagingSummary.postValue(
                comment.substringAfter("Empaque:").substringBefore("|").trim()
            )
            unitCount.postValue(units)
        }
    }

    fun toggleWeightMode() {
        // Only acts once unit or weight mode is on; it then collapses the quantity and pack
        // sections and forces unit mode.
        if (isUnitMode.getValue() == true || isWeightMode.getValue() == true) {
            isExpanded.postValue(false)
            isPackExpanded.postValue(false)
            isUnitMode.postValue(true)
            isCutSelected.postValue(true)
            // A null value counts as collapsed, so the first toggle expands the type section.
            isTypeExpanded.postValue((isTypeExpanded.getValue() ?: false) == false)
        }
    }

    fun toggleUnitMode() {
        if (isPackMode.getValue() == true || isUnitMode.getValue() == true) {
            isExpanded.postValue(false)
            isTypeExpanded.postValue(false)
            // Opens or closes the pack section, treating null as closed, after the quantity and
            // type sections are collapsed.
            isPackExpanded.postValue((isPackExpanded.getValue() ?: false) == false)
        }
    }

    fun toggleQuantityMode() {
        isTypeExpanded.postValue(false)
        isPackExpanded.postValue(false)
        // Runs without any mode check; the quantity section starts expanded from init, so the
        // first call closes it.
        isExpanded.postValue((isExpanded.getValue() ?: false) == false)
    }
}
