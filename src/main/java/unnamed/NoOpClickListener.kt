package unnamed

import android.view.View

/** A button that does nothing when tapped. */
class NoOpClickListener private constructor() : View.OnClickListener {
    override fun onClick(v: View?) = Unit

    companion object {
        @JvmField
        val instance = NoOpClickListener()
    }
}
