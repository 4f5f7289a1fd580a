package unnamed

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.syverio.appcompania.views.findus.FindUsFragment

/** Location updates of Find us: no position in an update, no store to show. */
class FindUsLocationCallback(private val fragment: FindUsFragment) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
        if (result.lastLocation == null && fragment.isAdded) fragment.showNotFoundDialog()
    }
}
