package unnamed

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener
import com.syverio.appcompania.views.findus.FindUsFragment

/** The device's last position for Find us: the stores near it are asked for; with none known (or a mock position), no store near it is shown. */
class LocationSuccessListener(private val fragment: FindUsFragment, private val isMock: Boolean) : OnSuccessListener<Location?> {
    override fun onSuccess(location: Location?) {
        if (!fragment.isAdded) return
        if (location == null || isMock) fragment.showNotFoundDialog()
        else fragment.viewModel.getDependencies(Position(location.latitude, location.longitude))
    }
}
