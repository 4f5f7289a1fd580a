// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
// The store is filled once, from the classpath resource firestore-seed.json, when the instance is
// first asked for.
package com.google.firebase.firestore

class FirebaseFirestore private constructor(internal val store: MemoryStore) {

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    companion object {
        private val shared: FirebaseFirestore by lazy {
            FirebaseFirestore(MemoryStore(MemoryStore.loadSeed("firestore-seed.json")))
        }

        @JvmStatic
        fun getInstance(): FirebaseFirestore = shared
    }
}
