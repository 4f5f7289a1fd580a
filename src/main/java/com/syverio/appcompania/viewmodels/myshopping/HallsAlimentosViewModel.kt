/*
 * Reads the food-home settings document "homealimentos" in the Firestore collection
 * "SettingStoreFront" in two ways. listenToSettings keeps a live snapshot listener, and loadHalls
 * does a single read that publishes the visible halls. Several properties are aliases that return
 * the same LiveData or use case object under another name. onCleared removes the listener.
 */
package com.syverio.appcompania.viewmodels.myshopping

import android.app.Application
import com.syverio.appcompania.models.myshopping.alimentos.Hall
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import unnamed.BaseViewModel2
import unnamed.ErrorObserver
import unnamed.HasCoverageForBuyAndPickupUseCase
import unnamed.HomeSettings
import androidx.lifecycle.MutableLiveData
import unnamed.TicketsListener

class HallsAlimentosViewModel(
    app: Application,
    val getHasCoverageForBuyAndPickupUseCase : HasCoverageForBuyAndPickupUseCase
    ) : BaseViewModel2(app) {
    val homeSettings = MutableLiveData<HomeSettings?>()
    val isLoading = MutableLiveData<Boolean>()
    val selectedHall = MutableLiveData<Hall>()
    var selectedIndex = -1
    val hasCoverage = MutableLiveData<Boolean>()
    val showError = MutableLiveData<Boolean>()
    /**
     * Returns the constructor's use case itself, not a new instance.
     */
    val getHasCoverageUseCase: HasCoverageForBuyAndPickupUseCase get() = getHasCoverageForBuyAndPickupUseCase

    private var settingsRegistration: ListenerRegistration? = null

    fun listenToSettings() {
        val db = FirebaseFirestore.getInstance()
        val settings = db.collection("SettingStoreFront")
        // Each call replaces the listener on the "homealimentos" document, and its snapshots are
        // handled by TicketsListener.
        settingsRegistration?.remove()
        settingsRegistration = settings.document("homealimentos").addSnapshotListener(TicketsListener(this, 2))
    }

    /**
     * The listener is removed so that snapshots stop arriving after the ViewModel is cleared.
     */
    override fun onCleared() {
        settingsRegistration?.remove()
        settingsRegistration = null
        super.onCleared()
    }

    var errorObserver = ErrorObserver(this, 4)

    // The halls as the food home shows them: its header's visibility, the visible halls of the
    // settings (loadHalls reads them once), the tapped hall and the loading state.
    var headerVisibility = 0
    val halls = MutableLiveData<List<Hall>>()
    /**
     * Both aliases return the same LiveData objects, so observers of either name see the same
     * values.
     */
    val hallProducts: MutableLiveData<Hall> get() = selectedHall
    val hallsLoading: MutableLiveData<Boolean> get() = isLoading

    fun loadHalls() {
        isLoading.setValue(true)
        FirebaseFirestore.getInstance().collection("SettingStoreFront").document("homealimentos").get()
            .addOnSuccessListener { document ->
                isLoading.setValue(false)
                val settings = document.toObject(com.syverio.appcompania.models.myshopping.alimentos.HomeAlimentosFirebaseObject::class.java)
                // A missing document or halls field yields an empty list, and halls whose visible
                // flag is false are dropped.
                halls.setValue(settings?.halls?.filter { it.visible }.orEmpty())
            }
            .addOnFailureListener {
                // On failure the previous halls value is left unchanged.
                isLoading.setValue(false)
                showError.setValue(true)
            }
    }
}
