package unnamed

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHomeViewModel

/**
 * Snapshot listener of a view model's Firestore reads; owner is the view model, index which of its
 * listeners this is. On MyShoppingHomeViewModel (nativePuntosVisibility) it shows the Puntos
 * Colombia points when the first document's "visible" flag is true; an error hides them.
 */
class TicketsListener<T>(private val owner: Any, private val index: Int) : EventListener<T> {

    override fun onEvent(value: T?, error: FirebaseFirestoreException?) {
        val document = when (value) {
            is QuerySnapshot -> value.documents.firstOrNull()
            is DocumentSnapshot -> value
            else -> null
        }
        when (owner) {
            is MyShoppingHomeViewModel -> {
                val visible = error == null && document?.getBoolean("visible") == true
                owner.pointsVisible.postValue(visible)
                owner.showPoints.postValue(visible)
                owner.pointsError.postValue(error != null)
            }
            // The food halls' settings document (SettingStoreFront/homealimentos): its halls.
            is com.syverio.appcompania.viewmodels.myshopping.HallsAlimentosViewModel -> {
                owner.isLoading.postValue(false)
                owner.showError.postValue(error != null || document?.exists() != true)
                val settings = document?.toObject(com.syverio.appcompania.models.myshopping.alimentos.HomeAlimentosFirebaseObject::class.java)
                owner.homeSettings.postValue(settings?.let { HomeSettings(it.halls) })
            }
        }
    }
}
