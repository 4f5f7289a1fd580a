package unnamed

import com.google.gson.Gson
import com.syverio.appcompania.viewmodels.preventa.LegalInformationViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The legal information's load, started once by LegalInformationViewModel: loading while it
 * reads, then the pre-sale (kept as JSON under "PresaleData" for the pre-sale screens) or null.
 */
class LoadLegalInformationBlock(private val model: LegalInformationViewModel, private val completion: Any?) {
    suspend operator fun invoke(scope: CoroutineScope) {
        model.loading.setValue(true)
        val presale = model.legalInformationUseCase.invoke()
        if (presale != null) {
            model.preferences.getPreferences(model.application).edit()
                .putString("PresaleData", Gson().toJson(presale)).apply()
        }
        model.presale.setValue(presale)
        model.loading.setValue(false)
    }
}
