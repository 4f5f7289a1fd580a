package unnamed

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.syverio.appcompania.R

/**
 * Tells the user the coupons shown are the saved ones (cached), then runs [onShown] (the home
 * decides there whether to retry).
 */
class NewMyDiscountSnackbar(view: View, onShown: () -> Unit) {
    init {
        Snackbar.make(view, R.string.new_my_discount_cached, Snackbar.LENGTH_SHORT).show()
        onShown()
    }
}
