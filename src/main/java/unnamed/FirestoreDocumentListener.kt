package unnamed

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel

/** appConfig/addCartTimeControl read for the product list: its values go to the view model. */
class FirestoreDocumentListener(private val viewModel: MyShoppingPLPViewModel, private val index: Int) :
    OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(document: DocumentSnapshot?) {
        viewModel.addCartTimeControl = document?.data ?: emptyMap()
    }
}
