// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
package com.google.firebase.firestore

class CollectionReference internal constructor(firestore: FirebaseFirestore, collectionPath: String) :
    Query(firestore, collectionPath, emptyList()) {

    fun document(documentPath: String): DocumentReference =
        DocumentReference(firestore, collectionPath, documentPath)
}
