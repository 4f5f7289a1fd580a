package unnamed

import android.app.Application
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.soat.SoatItem
import repository.soat.SoatRespository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Consulting a SOAT by the owner's document and the vehicle's plate (SoatRespository.getSOAT): the
 * first tap consults; once the certificate is here, the next tap keeps it among the saved ones.
 */
class ConsultSoatViewModel(application: Application) : AndroidViewModel(application) {

    val repository = SoatRespository()

    var iaccessToken: String = ""
    var accessToken: String = ""

    lateinit var adapterExposedDropdownDocumentType: ArrayAdapter<String>

    /** Document number typed, and plate. */
    val documentNumber = MutableLiveData<String>("")
    val plate = MutableLiveData<String>("")

    /** The certificate found (Base64), for the document and plate it was found for. */
    val ordersResult = MutableLiveData<String>()
    /** The consult's error message. */
    val errorResult = MutableLiveData<String>()
    val userResult = MutableLiveData<UserProfile?>(SharedPreferenceUtils.getProfile(application))
    /** True while consulting. */
    val stateResult = MutableLiveData<Boolean>(false)

    /** The document type chosen: its position in the list (0, the default, is the citizen ID). */
    var documentTypePosition = 0
        private set

    /** The default document type takes longer numbers (at least 6), the others at least 4. */
    var isExtendedLength = true
        private set

    private var consulted: Triple<Int, String, String>? = null

    fun onItemClickExposedDropdownDocumentType(item: String?, adapterView: AdapterView<*>?, position: Int) {
        documentTypePosition = position
        isExtendedLength = position == 0
    }

    private fun inputs() = Triple(documentTypePosition, documentNumber.value.orEmpty(), plate.value.orEmpty().uppercase())

    fun onSearchSoatClick() {
        val inputs = inputs()
        if (stateResult.value == true || (consulted == inputs && ordersResult.value != null)) return
        stateResult.value = true
        errorResult.value = ""
        repository.getSOAT(Environment.PROD, iaccessToken, accessToken,
            SoatRequest(DOCUMENT_TYPES[inputs.first], inputs.second, inputs.third), "exito", { soat ->
                consulted = inputs
                stateResult.value = false
                ordersResult.value = soat
            }, { errors ->
                stateResult.postValue(false)
                errorResult.postValue(errors.firstOrNull()?.message ?: "")
            })
    }

    /** The consultation to keep: only once the certificate for the current inputs is here. */
    fun collectSoatItem(): SoatItem? {
        val soat = ordersResult.value ?: return null
        if (consulted != inputs()) return null
        val date = SimpleDateFormat("dd/MM/yyyy", Locale("es", "CO")).format(Date())
        return SoatItem(date, inputs().third, soat)
    }

    /** Whether the certificate of the current inputs is here (the button then keeps it). */
    fun isReady(): Boolean = ordersResult.value != null && consulted == inputs()

    companion object {
        /** The service's codes for the document types, in the order the list shows them. */
        val DOCUMENT_TYPES = listOf("CC", "CE", "NIT", "PA", "TI")
    }
}
