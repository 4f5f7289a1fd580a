package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel

/**
 * An order's detail as the screen shows it (the detail stored under "orderDetail" by the orders
 * list or the lobby): its code, products, tracking steps, whether it was cancelled, and the
 * requests to open the help or the tracking web views.
 */
class OrderDetailViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context get() = getApplication()

    val orderDetail: ii5<OrderDetail> = ii5()
    var orderCode: String = ""
    val products: ii5<ArrayList<OrderProduct>> = ii5()
    val hasAdditionalInfo: ii5<Boolean> = ii5()
    val trackingEvents: ii5<ArrayList<TrackingEvent>> = ii5()
    val hasTracking: ii5<Boolean> = ii5()
    val isCancelled: ii5<Boolean> = ii5()
    var trackingUrl: String = ""
    val openTracking: ii5<Boolean?> = ii5()
    val openHelp: ii5<Boolean?> = ii5()
    val productsAdapter = OrderProductsAdapter()

    init {
        products.observeForever { productsAdapter.update(it.orEmpty()) }
    }

    /** "Need help?": the help web view opens. */
    fun requestHelp() = openHelp.l(true)
}
