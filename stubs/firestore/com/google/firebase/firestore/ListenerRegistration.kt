// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
package com.google.firebase.firestore

fun interface ListenerRegistration {
    /** Stops the listener; nothing more is delivered to it, even events already queued. */
    fun remove()
}
