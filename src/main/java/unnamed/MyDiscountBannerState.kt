package unnamed

import com.syverio.appcompania.models.newmydiscount.LobbyMyDiscountBanner

/** The my-discount banner of the lobby: shown with its image, or hidden. */
sealed class MyDiscountBannerState {
    data class Visible(val banner: LobbyMyDiscountBanner) : MyDiscountBannerState()
    object Hidden : MyDiscountBannerState()
}
