package unnamed

import android.view.View

/** The results' footer card (my personal data). */
class HealthyLifeFooterBinding(val root: View) {
    val card: View = root
}
