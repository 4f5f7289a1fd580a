package com.syverio.appcompania.firebase.models

/**
 * Maintenance-mode parametrization, read from Firestore (appConfig/maintenanceMode). The service is
 * in maintenance when success is true and codigoModo is 2.
 */
data class FBMaintenanceModeParametrization(
    var success: Boolean = false,
    var codigoModo: Int = 0
)
