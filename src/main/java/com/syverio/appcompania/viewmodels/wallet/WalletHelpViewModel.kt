package com.syverio.appcompania.viewmodels.wallet

import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.wallet.WalletHelpCenterModel
import unnamed.BaseViewModel
import unnamed.GetItemsMenuHelpCenterUseCase

class WalletHelpViewModel(
    private val getItemsMenuHelpCenterUseCase: GetItemsMenuHelpCenterUseCase
) : BaseViewModel() {

    /**
     * isLoading starts false. The other holders start with no value until something is posted.
     */
    /** The video (its page) chosen to play. */
    var selectedHelpItem = MutableLiveData<String>()
    val isLoading = MutableLiveData<Boolean>(false)
    val isError = MutableLiveData<Boolean>()
    val helpCenterItems = MutableLiveData<List<WalletHelpCenterModel>>()

    /** The help video playing: its place in the list and its page. */
    val playing = MutableLiveData<Pair<Int, String>>()

    /** Loads the help menu (Firestore nativeWalletHelpCenter): its visible entries, in order. */
    suspend fun loadHelpCenter() {
        isLoading.value = true
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("nativeWalletHelpCenter").orderBy("order").get()
            .addOnSuccessListener { snapshot ->
                helpCenterItems.value = snapshot.documents
                    .mapNotNull { it.toObject(com.syverio.appcompania.firebase.models.wallet.FBWalletHelpCenterModel::class.java) }
                    .filter { it.visible == true }
                    .map { WalletHelpCenterModel(it.image, it.title, it.url, it.order, it.visible) }
                isLoading.value = false
            }
            .addOnFailureListener {
                isLoading.value = false
                isError.value = true
            }
    }

    /** Plays the chosen help video (its page). */
    fun onClickPlay(index: Int, url: String) {
        playing.value = index to url
    }
}
