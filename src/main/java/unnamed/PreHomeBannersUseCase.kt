/*
 * Reads the prehome document once and reports either the visible banners or a clear. An empty
 * result and a failed read both end in clearBannerList.
 */
package unnamed

import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.syverio.appcompania.models.home.BannerItem

/** Reads the pre-home's banners from Firestore (SettingStoreFront/prehome, list field "banners"); only visible ones. */
class PreHomeBannersUseCase {

    interface Callback {
        fun onBannersLoaded(banners: List<BannerItem>)
        fun clearBannerList()
    }

    fun execute(callback: Callback) {
        FirebaseFirestore.getInstance().collection("SettingStoreFront").document("prehome").get()
            .addOnSuccessListener { snapshot ->
                val gson = Gson()
                // A missing or non-list field gives an empty list. Each raw entry goes to JSON and
                // back to become a BannerItem, and a null visible counts as shown.
                val banners = (snapshot.data?.get("banners") as? List<*>).orEmpty()
                    .map { gson.fromJson(gson.toJson(it), BannerItem::class.java) }
                    .filter { it.visible != false }
                if (banners.isEmpty()) callback.clearBannerList() else callback.onBannersLoaded(banners)
            }
            .addOnFailureListener { callback.clearBannerList() }
    }
}
