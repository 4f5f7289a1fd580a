package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * The product rows whose quantities the favourites' cart brings up to date (newlists CartViewModel);
 * the favourites screen watches their values: the rows (items), the product whose quantity was
 * changed (selectedItems, an OrderItem with its new quantity) and the row states the screen
 * shows (loading, empty, error, refresh, paging, sort, filter, scroll, message).
 */
abstract class PlpAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = MutableLiveData<List<Any>>()
    val selectedItems = MutableLiveData<OrderItem>()
    val loading = MutableLiveData<Boolean>()
    val emptyState = MutableLiveData<Boolean>()
    val errorState = MutableLiveData<Boolean>()
    val refreshState = MutableLiveData<Boolean>()
    val pageCount = MutableLiveData<Int>()
    val pageIndex = MutableLiveData<Int>()
    val pageSize = MutableLiveData<Int>()
    val sortOrder = MutableLiveData<String>()
    val filter = MutableLiveData<String>()
    val scrollPosition = MutableLiveData<Int>()
    val message = MutableLiveData<String>()
}
