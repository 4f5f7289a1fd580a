/*
 * Fetches the lobby banners document once and turns each entry of its list into a LobbyRedirect by
 * a Gson round trip. The listener hears either success with the parsed banners or an error.
 */
package unnamed

import com.syverio.appcompania.models.lobby.LobbyRedirect
import com.google.gson.Gson
import com.google.firebase.firestore.FirebaseFirestore

/** Reads the lobby's banners from Firestore (lobby/banners, list field "banners" of redirects). */
class GetLobbyBannersUseCase {

    interface Listener {
        fun onLobbyBannersSuccess(banners: List<LobbyRedirect>)
        fun onLobbyBannersError() {}
    }

    fun execute(listener: Listener) {
        FirebaseFirestore.getInstance().collection("lobby").document("banners").get()
            .addOnSuccessListener { snapshot ->
                val items = snapshot.data?.get("banners") as? List<*>
                // A missing document, a missing field and a field that is not a list all count as
                // an error.
                if (items == null) {
                    listener.onLobbyBannersError()
                } else {
                    val gson = Gson()
                    // An entry that Gson cannot map is dropped, so success may carry fewer banners
                    // than the list, even none.
                    val banners = items.mapNotNull { item ->
                        try {
                            gson.fromJson(gson.toJson(item), LobbyRedirect::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }
                    listener.onLobbyBannersSuccess(banners)
                }
            }
            .addOnFailureListener { listener.onLobbyBannersError() }
    }
}
