package unnamed

import com.google.firebase.firestore.FirebaseFirestore
import com.syverio.appcompania.firebase.models.FBMaintenanceModeParametrization
import kotlinx.coroutines.tasks.await

/** Reads the maintenance-mode parametrization from Firestore (appConfig/maintenanceMode). */
class GetMaintenanceModeUseCase {

    /** The parametrization, or null when the document is missing or cannot be read. */
    suspend operator fun invoke(): FBMaintenanceModeParametrization? = try {
        FirebaseFirestore.getInstance().collection("appConfig").document("maintenanceMode")
            .get().await().toObject(FBMaintenanceModeParametrization::class.java)
    } catch (e: Exception) {
        null
    }

    companion object {
        /** codigoModo of a service in maintenance. */
        const val MAINTENANCE_MODE = 2
    }
}
