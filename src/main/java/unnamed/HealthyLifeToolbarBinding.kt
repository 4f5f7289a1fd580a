package unnamed

import android.view.View
import android.widget.ImageView
import com.syverio.appcompania.R

/** The healthy-life screens' top bar (layout healthy_life_toolbar): back and info buttons. */
class HealthyLifeToolbarBinding(val root: View) {
    val backButton: ImageView = root.findViewById(R.id.backButton)
    val actionButton: ImageView = root.findViewById(R.id.actionButton)
}
