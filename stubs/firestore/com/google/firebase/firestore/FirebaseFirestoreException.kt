// Stand-in for the Firestore SDK (in-memory, seeded from a data file), written for this project.
// The in-memory store never fails, so nothing raises this; it is the error type listeners receive.
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

class FirebaseFirestoreException(message: String) : FirebaseException(message)
