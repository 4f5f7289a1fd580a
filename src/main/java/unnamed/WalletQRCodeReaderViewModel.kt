package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import repository.tuya.TuyaRepository

/**
 * The QR reader's state: a scan runs until a code is read; the code read is checked with the
 * wallet service (validateQr, Tuya getQRInfo): a valid one is published in qrInfo, an unknown one
 * shows the scan error.
 */
class WalletQRCodeReaderViewModel(application: Application) : AndroidViewModel(application), CoroutineScope {

    override val coroutineContext: CoroutineContext get() = viewModelScope.coroutineContext

    val context: Context get() = getApplication()

    val torchOn = MutableLiveData(false)
    val qrText = MutableLiveData<String>()
    val loading = MutableLiveData(false)
    val tokenMissing = MutableLiveData<Boolean>()
    val showAlert = MutableLiveData<Boolean>()
    val showScanError = MutableLiveData<Boolean>()
    val showLoading = MutableLiveData<Boolean>()
    val showDialog = MutableLiveData<Boolean>()
    val navigateBack = MutableLiveData<Boolean>()
    val qrInfo = MutableLiveData<QrInfoResponse>()
    val errors = MutableLiveData<List<ServiceError>>()

    var cameraPermissionGranted = false
    var scanProcessed = false
    var scanning = false
        private set

    fun startScan() {
        scanning = true
    }

    fun resetScan() {
        scanning = false
    }

    /** The code read, checked with the wallet service under the session's tokens. */
    fun validateQr(tokens: GetAppTokens, text: String) {
        if (scanProcessed) return
        scanProcessed = true
        TuyaRepository().getQRInfo(Environment.PROD, text, tokens.iaccessToken, tokens.accessToken, "exito", { response ->
            loading.postValue(false)
            if (response.payload?.valid == true) qrInfo.postValue(response) else showScanError.postValue(true)
        }, { error ->
            loading.postValue(false)
            errors.postValue(error)
            showScanError.postValue(true)
        })
    }
}
