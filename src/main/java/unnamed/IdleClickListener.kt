package unnamed

import android.view.View

/** The list screen's overlay: it takes the taps meant for what lies under it, which do nothing while it shows. */
class IdleClickListener private constructor() : View.OnClickListener {
    override fun onClick(view: View?) {}

    companion object {
        @JvmField
        val INSTANCE = IdleClickListener()
    }
}
