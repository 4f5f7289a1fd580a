package unnamed

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.myshopping.OrderItems
import repository.catalog.CatalogRepository

/**
 * The new-list form of the add-to-list sheet: creates a list with the given name holding the item
 * (or items) the sheet was opened with (Catalog.addWishList). listsResult gives the new list's name,
 * saveResult true once it is saved, error the service's message.
 */
class MyListsViewModel(app: Application) : BaseAppViewModel(app) {
    val app = app
    var catalogRepository = CatalogRepository()
    val listsResult = MutableLiveData<String?>()
    val error = MutableLiveData<String?>()
    val saveResult = MutableLiveData<Boolean>()

    fun createList(name: String, item: OrderItems?, items: ArrayList<OrderItems>?) {
        val tokens = SharedPreferenceUtils.getAppTokens(app, 1) ?: return
        val products = item?.let { listOf(it.id) } ?: items?.map { it.id } ?: emptyList()
        error.value = null
        catalogRepository.addWishList(
            Environment.PROD, AddListRequest(name.trim(), products), tokens.iaccessToken, tokens.accessToken, "exito",
            { list ->
                listsResult.value = list.name
                saveResult.value = true
            },
            { errors -> error.value = errors.firstOrNull()?.message ?: "" }
        )
    }
}
