package com.syverio.appcompania

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Builds the app's view models, whose constructors take the Application and the use cases they
 * work with: each parameter is the Application, the main dispatcher (the view models set their
 * LiveData from it), an object, or a dependency built the same way from its own constructor.
 */
class AppViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(build(modelClass))!!

    private fun build(type: Class<*>): Any {
        if (Application::class.java.isAssignableFrom(type) || type == Context::class.java) return application
        if (CoroutineDispatcher::class.java.isAssignableFrom(type)) return Dispatchers.Main
        if (type == com.google.firebase.firestore.FirebaseFirestore::class.java) return com.google.firebase.firestore.FirebaseFirestore.getInstance()
        // A Kotlin object is its one instance.
        type.fields.firstOrNull { it.name == "INSTANCE" && it.type == type }?.let { return it.get(null)!! }
        val constructor = type.constructors.minByOrNull { it.parameterCount }
            ?: throw IllegalArgumentException("No public constructor for ${type.name}")
        return constructor.newInstance(*constructor.parameterTypes.map { build(it) }.toTypedArray())
    }
}
