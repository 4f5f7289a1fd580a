/*
 * Returns Visible with the banner only when the document maps and both visible and showBanner are
 * true. A missing document or either flag false or null gives Hidden.
 */
package unnamed

import com.syverio.appcompania.models.newmydiscount.LobbyMyDiscountBanner

/** Reads the lobby's my-discount banner from Firestore (lobby/myDiscountBanner). */
class GetMyDiscountBannerUseCase {

    suspend fun execute(): MyDiscountBannerState {
        val banner = FirestoreDocuments.read("lobby", "myDiscountBanner")
            ?.toObject(LobbyMyDiscountBanner::class.java)
        return if (banner != null && banner.visible == true && banner.showBanner == true) {
            MyDiscountBannerState.Visible(banner)
        } else {
            MyDiscountBannerState.Hidden
        }
    }
}
