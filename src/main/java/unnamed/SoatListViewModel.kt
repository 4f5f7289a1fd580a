package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.soat.SoatItem

/** The saved SOAT consultations: open one, delete one, or consult another. */
class SoatListViewModel(application: Application) : AndroidViewModel(application) {
    val soatItems = mutableListOf<SoatItem>()
    /** No consultations are saved. */
    val onError = MutableLiveData<Boolean>()
    /** "Consultar otro SOAT". */
    val onClick = MutableLiveData<Boolean>()
    val onSoatClick = MutableLiveData<SoatItem>()
    /** The position of the consultation the user swiped away. */
    val onDeleteClick = MutableLiveData<Int>()
    val itemCount = MutableLiveData<Int>()

    fun onItemCount() { itemCount.value = soatItems.size }
    fun onNewConsult() { onClick.value = true }
}
