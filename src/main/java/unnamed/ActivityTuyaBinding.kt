package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of `activity_tuya`, the wallet's activity: its header, overlay, bottom bar and nav host. */
class ActivityTuyaBinding private constructor(
    private val rootView: View,
    val overlay: View,
    val backButton: View,
    val modelWallet: View,
    val bottomContainer: View,
    val bottomNavigation: View
) : ViewBinding {

    override fun getRoot(): View = rootView

    /** The generated binding's pending-bindings flush: the views are bound as they are inflated. */
    fun C() = Unit

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityTuyaBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityTuyaBinding =
            bind(inflater.inflate(R.layout.activity_tuya, parent, attach))

        @JvmStatic
        fun bind(root: View) = ActivityTuyaBinding(
            root,
            root.findViewById(R.id.overlay),
            root.findViewById(R.id.backButton),
            root.findViewById(R.id.modelWallet),
            root.findViewById(R.id.bottomContainer),
            root.findViewById(R.id.bottomNavigation)
        )
    }
}
