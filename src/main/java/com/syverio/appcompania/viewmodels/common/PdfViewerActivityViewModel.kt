package com.syverio.appcompania.viewmodels.common

import android.app.Application
import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization
import unnamed.BaseViewModel2
import unnamed.Event
import unnamed.GetMaintenanceModeUseCase
import unnamed.Resource
import androidx.lifecycle.MutableLiveData

/**
 * Screen model for the PDF viewer, exposing the maintenance mode parametrization.
 */
class PdfViewerActivityViewModel(
    application: Application,
    private val getMaintenanceModeUseCase: GetMaintenanceModeUseCase,
): BaseViewModel2(application) {
    /**
     * Created without an initial value.
     */
    val maintenanceMode = MutableLiveData<Event<Resource<FBMaintenanceModeParametrization>>>()

    /**
     * Reads the maintenance mode before the PDF is shown: Loading first, then Success with the
     * parametrization, or Error when it cannot be read.
     */
    suspend fun loadPdf() {
        maintenanceMode.value = Event(Resource.Loading)
        val mode = getMaintenanceModeUseCase()
        maintenanceMode.value = Event(
            if (mode != null) Resource.Success(mode)
            else Resource.Error(message = "Maintenance mode could not be read")
        )
    }
}
