/*
 * Subscribes to the Firestore collection "nativePuntosVisibility" and exposes a visibility flag
 * that starts as false. A snapshot listener is registered when the model is created. If
 * registration throws, the flag is set to false. The listener is removed when the model is
 * cleared.
 */
package com.syverio.appcompania.views.firestore

import android.app.Application

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query

import unnamed.BaseViewModel
import unnamed.VisibilityListener
import androidx.lifecycle.MutableLiveData

class FirestoreViewModel(app: Application) : BaseViewModel(app) {
    val visibility = MutableLiveData<Boolean>(false)
    private var registration: ListenerRegistration? = null
    init {
        val db : FirebaseFirestore = FirebaseFirestore.getInstance()

        try {
            val query: Query = db.collection("nativePuntosVisibility")
            registration = query.addSnapshotListener(VisibilityListener(this, 4))
        } catch (e: Exception) {
            visibility.setValue(false)
        }
    }

    override fun onCleared() {
        // The listener is removed before the handle is dropped. Otherwise snapshot callbacks would
        // keep reaching this model after it is cleared.
        registration?.remove()
        registration = null
        super.onCleared()
    }
}
