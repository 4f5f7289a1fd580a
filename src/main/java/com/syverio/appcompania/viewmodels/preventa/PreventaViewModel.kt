package com.syverio.appcompania.viewmodels.preventa

import android.app.Application
import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.models.common.SearchParams
import com.syverio.appcompania.models.preventa.PickUpPoints
import com.syverio.appcompania.models.preventa.PresaleBean
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import unnamed.BaseViewModel
import unnamed.CategoryProducts
import unnamed.CategoryProductsListener
import unnamed.ChooseBuyAndPickUpDeliveryUseCase
import unnamed.ChooseBuyAndPickUpRequest
import com.syverio.appcompania.models.deliverymethods.AddressChooseBuyAndPickUpLocal
import unnamed.Environment
import unnamed.GetOrderFormIdUseCase
import unnamed.SessionTokens as GetSessionBean
import unnamed.SearchProductUseCase
import unnamed.SharedPreferenceUtils
import com.syverio.appcompania.models.localorderform.ShippingData
import unnamed.SimulateCartListener
import unnamed.ValidateCoverageUseCase

/**
 * Looks up presale products by barcode and picks the pickup point whose radius contains the user,
 * reporting results through LiveData.
 */
class PreventaViewModel(val validateCoverageUseCase: ValidateCoverageUseCase, val searchProductUseCase: SearchProductUseCase, application: Application, val getOrderFormIdUseCase: GetOrderFormIdUseCase, val chooseBuyAndPickUpDeliveryUseCase: ChooseBuyAndPickUpDeliveryUseCase): BaseViewModel(application){

    private val context = application
    private val preferences = SharedPreferenceUtils

    /**
     * Read once when the view model is built. With no "PresaleData" stored, the empty string makes
     * Gson return null, so presaleBean is null.
     */
    var presaleBean: PresaleBean? = Gson().fromJson(preferences.getSharedPreferences(context).getString("PresaleData", ""), object : TypeToken<PresaleBean>(){}.type)

    var appTokens : GetAppTokens? = null

    // Flag para saber si se está haciendo una búsqueda de una precompra
    var isSearching:Boolean = false

    // Flag para saber si se ha intentado una única vez la búsqueda de un producto, no descartar las búsquedas a una entrada de 12 posiciones
    var isFirstAttempt:Boolean = true

    /**
     * Set back to true once saving the pickup point choice finishes.
     */
    var isReady:Boolean = true

    // Variable para indicar cuando se está buscando información
    val loading: MutableLiveData<Boolean> = MutableLiveData()

    // Variable para indicar si se ha encontrado un punto de entrega
    val pickUpPointFound: MutableLiveData<Boolean> = MutableLiveData()

    // Variable para indicar si un producto no se encontro
    val productNotFound: MutableLiveData<Boolean> = MutableLiveData()

    // Variable para indicar si se ha encontrado un producto de preventa
    val presaleProductFound: MutableLiveData<Boolean> = MutableLiveData()

    // Variable para indicar el punto de entrega seleccionado
    val selectedPickUpPoint: MutableLiveData<PickUpPoints> = MutableLiveData()

    // Variable para indicar cuando se termine la consulta de puntos de entrega
    val pickUpPointsLoaded: MutableLiveData<Boolean> = MutableLiveData()

    // Variable para almacenar la información de ubicación del usuario
    lateinit var coordenadas: Location

    /**
     * Método para buscar una precompra por EAN
     **/
    fun searchByBarcode(barcode:String, fullTextSearch:Boolean){
        loading.postValue(true)
        viewModelScope.launch {
            val searchParams = SearchParams(barcode)
            // If appTokens or the session tokens are null, no search runs and loading stays true.
            appTokens?.let { appTokens:GetAppTokens ->
                preferences.getSessionTokens(context)?.let { sessionTokens: GetSessionBean ->
                    val listener = object : CategoryProductsListener {
                            override fun onSuccess(data: CategoryProducts) {
                                // Si el termino de búsqueda tiene 12 posiciones y no se encontro el producto
                                if (data.products.isEmpty() && isFirstAttempt && barcode.length == 12){

                                    // Se intenta una búsqueda para el mismo EAN con un 0 a la izquierda
                                    searchByBarcode("0${barcode}", fullTextSearch)
                                    isFirstAttempt = false
                                    return

                                }

                                // Se desactiva el progreso
                                loading.value = false
                                isFirstAttempt = true

                                // Si se ha encontrado un producto y tiene fecha de disponibilidad
                                if (data.products.isNotEmpty() && data.products[0].estimatedDateArrival != null){
                                    // Obtener la fecha de la precompra y la recibida en el producto

                                    val dateOfPresale = presaleBean?.presaleDate
                                    val dataFormat = SimpleDateFormat("yyyy-mm-dd")
                                    val productDate = dataFormat.parse(data.products[0].estimatedDateArrival)
                                    val presaleDate = dateOfPresale?.let { dataFormat.parse(it) }

                                    // Si se encuentra el producto y es para una fecha valida
                                    if (presaleDate != null && productDate.compareTo(presaleDate) == 0){

                                        val product = data.products[0]
                                        val productData = Gson().toJson(product)
                                        // The matched product is kept as JSON under
                                        // "ProductPreventa" before observers are told it was
                                        // found.
                                        preferences.getSharedPreferences(context).edit().putString("ProductPreventa", productData).apply()
                                        presaleProductFound.value = true

                                    } else {
                                        // Si no se encuentra el producto
                                        presaleProductFound.value = false
                                    }

                                } else {
                                    // Si no se encuentra el producto
                                    presaleProductFound.value = false
                                }
                            }

                            override fun onError() {

                                // Si el termino de búsqueda tiene 12 posiciones
                                if (isFirstAttempt && barcode.length == 12){

                                    // Se intenta una búsqueda para el mismo EAN con un 0 a la izquierda
                                    searchByBarcode("0${barcode}", fullTextSearch)
                                    isFirstAttempt = false
                                    return

                                }

                                loading.value = false
                                isFirstAttempt = true
                                productNotFound.value = true
                            }
                        }

                    // Armar la ruta y el mapa de filtros de la búsqueda
                    val linkBuilder = StringBuilder()
                    val mapBuilder = StringBuilder()
                    // Each filter that is present adds one path segment and its matching map key
                    // in the same order. For example, department "a" and brand "b" give "a/b/" and
                    // "category-1,brand,".
                    searchParams.department?.let { department ->
                        linkBuilder.append("$department/")
                        mapBuilder.append("category-1,")
                    }
                    searchParams.departmentCategory?.let { departmentCategory ->
                        linkBuilder.append("$departmentCategory/")
                        mapBuilder.append("category-2,")
                    }
                    searchParams.departmentSubcategory?.let { departmentSubcategory ->
                        linkBuilder.append("$departmentSubcategory/")
                        mapBuilder.append("category-3,")
                    }
                    searchParams.idBrand?.let { idBrand ->
                        linkBuilder.append("$idBrand/")
                        mapBuilder.append("brand,")
                    }
                    searchParams.idCollection?.let { idCollection ->
                        linkBuilder.append("$idCollection/")
                        mapBuilder.append("productClusterIds,")
                    }

                    searchProductUseCase.catalogRepository.searchCategoryProducts(Environment.PROD, appTokens.iaccessToken, appTokens.accessToken, "examplestore", sessionTokens.vtexSegment, searchParams.searchKeyWord, 0, 1, "", linkBuilder.toString(), mapBuilder.toString(), null, { listener.onSuccess(it) }, { listener.onError() })
                }
            }
        }
    }

    /**
     * The pickup point kept under "pickUpPoints" chosen for the order form's pickup
     * (choosebuyandpickup); the listener gets it as the order's shipping data.
     */
    fun savePickUpPointChoice(listener: SimulateCartListener) {
        val pickUpPoint = Gson().fromJson(preferences.getSharedPreferences(context).getString("pickUpPoints", ""), PickUpPoints::class.java)
        val tokens = appTokens
        val orderFormId = getOrderFormIdUseCase.execute(context)
        if (pickUpPoint == null || tokens == null || orderFormId.isEmpty()) return listener.onError()
        isReady = false
        chooseBuyAndPickUpDeliveryUseCase.profileRepository.chooseBuyAndPickUpDelivery(
            Environment.PROD, ChooseBuyAndPickUpRequest(orderFormId, pickUpPoint.dependencyCode.toString()),
            tokens.iaccessToken, tokens.accessToken, "exito",
            { viewModelScope.launch { listener.onSuccess(ShippingData(null, null, AddressChooseBuyAndPickUpLocal(pickUpPoint.pickupName, null, null, "COL", pickUpPoint.state, null, pickUpPoint.street, pickUpPoint.geoCoordinates, pickUpPoint.postalCode, pickUpPoint.city, "pickup", pickUpPoint.dependencyCode.toString(), null))) } },
            { viewModelScope.launch { listener.onError() } }
        )
    }

    /**
     * Método para buscar el punto de recogida más cercano
     **/
    fun findNearestPickUpPoint(location: Location?) {

        // Si el usuario acepto el permiso de geolocalización
        if (location != null) {
            // This is the only assignment, so reading coordenadas before a non-null location
            // arrives throws UninitializedPropertyAccessException.
            coordenadas = location

            // Flag que indica si se encontro un punto de recogida aceptable
            var pickUpPointFounded = false
            presaleBean?.let { presaleBean: PresaleBean ->
                presaleBean.pickupPoints?.let { pickupPoints: List<PickUpPoints> ->

                    // Recorrer todos los puntos de entrega para verificar si el usuario se encuentra dentro de alguno
                    pickupPoints.forEach { pickUpPoint: PickUpPoints ->

                        val coordinates = pickUpPoint.geoCoordinates
                        val latitude = coordenadas.latitude
                        val longitude = coordenadas.longitude
                        // Index 0 is read as longitude and index 1 as latitude. A point with fewer
                        // than two coordinates throws here.
                        val lonPickUpPoint = coordinates[0]
                        val latPickUpPoint = coordinates[1]

                        // The radius is in meters and falls back to 500 when presaleBean or its
                        // radius is null.
                        val radius = this@PreventaViewModel.presaleBean?.radius ?: 500

                        // Distancia en metros entre el usuario y el punto de recogida (fórmula de haversine)
                        val deltaLat = validateCoverageUseCase.degreesToRadians(latPickUpPoint - latitude)
                        val deltaLon = validateCoverageUseCase.degreesToRadians(lonPickUpPoint - longitude)
                        val userLatRad = validateCoverageUseCase.degreesToRadians(latitude)
                        val pickUpPointLatRad = validateCoverageUseCase.degreesToRadians(latPickUpPoint)
                        val haversine = sin(deltaLat / 2) * sin(deltaLat / 2) + sin(deltaLon / 2) * sin(deltaLon / 2) * cos(userLatRad) * cos(pickUpPointLatRad)
                        // 12742 is the Earth's diameter in km, so asin(sqrt(h)) times it gives the
                        // great-circle distance, and times 1000 gives meters. For example, h =
                        // 0.25 gives asin(0.5) ≈ 0.5236, which is about 6,671,000 m.
                        val distance = asin(sqrt(haversine)) * 12742 * 1000

                        // There is no break after a match, so every point within range is selected
                        // and saved in turn. With overlapping areas, the last matching point in
                        // list order overwrites "pickUpPoints".
                        if (distance <= radius){
                            selectedPickUpPoint.postValue(pickUpPoint)
                            val pickUpPointSerialized = Gson().toJson(pickUpPoint)
                            preferences.getSharedPreferences(context).edit().putString("pickUpPoints", pickUpPointSerialized).apply()
                            pickUpPointFound.value = true
                            loading.value = false
                            viewModelScope.launch {
                                savePickUpPointChoice(object : SimulateCartListener {
                                    override fun onSuccess(shipData: ShippingData) {
                                        this@PreventaViewModel.isReady = true
                                        pickUpPointFound.value = true
                                        loading.value = false
                                    }

                                    // A failed save reports that no pickup point was applied.
                                    override fun onError() {
                                        this@PreventaViewModel.isReady = true
                                        pickUpPointFound.value = false
                                    }

                                })
                            }
                            pickUpPointFounded = true
                        }

                    }
                }
            }

            // This also runs when presaleBean or its pickupPoints are null, so the screen always
            // leaves the loading state.
            if (!pickUpPointFounded) {
                pickUpPointFound.value = false
                loading.value = false
            }

        } else {

            // Si el usuario no acepto el permiso de geolocalización no se ejecuta ninguna funcionalidad
            pickUpPointFound.value = false
            loading.value = false

        }

    }

}
