package unnamed

import com.google.firebase.firestore.ListenerRegistration

/** Holds a Firestore listener's registration, set once addSnapshotListener returns it, so the listener can remove itself. */
class ListenerHolder {
    var registration: ListenerRegistration? = null
}
