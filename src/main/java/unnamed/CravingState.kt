package unnamed

import com.syverio.appcompania.models.myshopping.plp.PlpItem

/** What the last-craving screen shows: the suggested products, an error or nothing. */
sealed class CravingState {
    data class Success(val plpData: List<PlpItem>) : CravingState()
    object Error : CravingState()
    object Empty : CravingState()
}
