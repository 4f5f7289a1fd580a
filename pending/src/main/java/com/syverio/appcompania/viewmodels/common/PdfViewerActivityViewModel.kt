package com.syverio.appcompania.viewmodels.common

import android.app.Application
import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization
import unnamed.BaseViewModel2
import unnamed.GetMaintenanceModeUseCase
import unnamed.ii5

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
    val maintenanceMode = ii5<FBMaintenanceModeParametrization>()
}
