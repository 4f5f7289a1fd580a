package unnamed

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener
import com.syverio.appcompania.views.findus.FindUsFragment

/** The device's last position for Find us: with none known (or a mock position), no store near it is shown. */
class LocationSuccessListener(private val fragment: FindUsFragment, private val isMock: Boolean) : OnSuccessListener<Location?> {
    override fun onSuccess(location: Location?) {
        if ((location == null || isMock) && fragment.isAdded) fragment.showNotFoundDialog()
    }
}
