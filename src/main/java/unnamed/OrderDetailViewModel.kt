package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * An order's detail as the screen shows it (the detail stored under "orderDetail" by the orders
 * list or the lobby): its code, products, tracking steps, whether it was cancelled, and the
 * requests to open the help or the tracking web views.
 */
class OrderDetailViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context get() = getApplication()

    val orderDetail: MutableLiveData<OrderDetail> = MutableLiveData()
    var orderCode: String = ""
    val products: MutableLiveData<ArrayList<OrderProduct>> = MutableLiveData()
    val hasAdditionalInfo: MutableLiveData<Boolean> = MutableLiveData()
    val trackingEvents: MutableLiveData<ArrayList<TrackingEvent>> = MutableLiveData()
    val hasTracking: MutableLiveData<Boolean> = MutableLiveData()
    val isCancelled: MutableLiveData<Boolean> = MutableLiveData()
    var trackingUrl: String = ""
    val openTracking: MutableLiveData<Boolean?> = MutableLiveData()
    val openHelp: MutableLiveData<Boolean?> = MutableLiveData()
    val productsAdapter = OrderProductsAdapter()

    init {
        products.observeForever { productsAdapter.update(it.orEmpty()) }
    }

    /** "Need help?": the help web view opens. */
    fun requestHelp() = openHelp.postValue(true)
}
