package unnamed

import android.content.Context
import android.view.View

/** The view drawn over the camera preview while it reads codes (the scanning frame). */
class CameraOverlay(context: Context) : View(context)
