package unnamed

import android.app.Application
import androidx.lifecycle.MutableLiveData

/**
 * The favourites' request (NewListsViewModel): the session it is asked with and the page, from
 * position pageNumber to position pageSize (1-based, both included); result holds the last page's
 * answer and isNetworkError is raised when the device is offline.
 */
class FavoritesRequest(val context: Application) {
    var isGuest = false
    var profileId = ""
    var iaccessToken = ""
    var accessToken = ""
    var userId = ""
    var pageNumber = 1
    var pageSize = 19
    var offset = 0
    val isNetworkError = MutableLiveData<Boolean>()
    val result = MutableLiveData<ProductFavoriteResponse>()
}
