package unnamed

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingAlimentosViewModel

/** Snapshot listener of the food home's store front (SettingStoreFront/homealimentos); index 1 hands it to the view model. */
class StoreFrontSnapshotListener(private val model: MyShoppingAlimentosViewModel, private val index: Int) : EventListener<DocumentSnapshot> {
    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (index == 1) model.onStoreFront(value, error)
    }
}
