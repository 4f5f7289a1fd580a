package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.syverio.appcompania.views.findus.FindUsFragment

/** Find us' dialogs, 0 "grant permissions": asked again; 1 "change position": the position is asked for again. */
class DialogRetryClickListener(private val dialog: AlertDialog?, private val fragment: FindUsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog?.dismiss()
        if (index == 0) fragment.requestLocationPermissions() else fragment.requestLocation(false)
    }
}
