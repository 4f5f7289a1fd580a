// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
package com.google.firebase.firestore

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}
