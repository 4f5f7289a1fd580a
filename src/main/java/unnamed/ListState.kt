package unnamed

import androidx.databinding.BaseObservable

/** The rows of a list screen and the last one added, with the events its rows raise. */
class ListState(
    var listItem: ArrayList<Any>,
    var lastAdded: String
) : BaseObservable() {
    val itemSelected = MutableLiveData<Any?>()
    val itemRemoved = MutableLiveData<Any?>()
    val itemAdded = MutableLiveData<Any?>()
    val itemSubtracted = MutableLiveData<Any?>()
    val itemClicked = MutableLiveData<Any?>()
}
