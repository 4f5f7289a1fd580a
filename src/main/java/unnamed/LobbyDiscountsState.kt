package unnamed

import com.syverio.appcompania.models.newmydiscount.DiscountModel

/** The lobby's discount carousel: loading, hidden (guests), failed, or its coupons. */
sealed class LobbyDiscountsState {
    object Loading : LobbyDiscountsState()
    object Hidden : LobbyDiscountsState()
    object Error : LobbyDiscountsState()
    data class Success(val coupons: List<DiscountModel>) : LobbyDiscountsState()
}
