/*
 * Gives typed access to the views of lobby_onboarding_view, each looked up by id once when the
 * binding is built. Only inflate can build it, since the constructor is private.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of lobby_onboarding_view: the dimmed highlight and the tour popup. */
class LobbyOnboardingViewBinding private constructor(private val rootView: ConstraintLayout) : ViewBinding {

    val onboardingBackground: OnboardingHighlightView = rootView.findViewById(R.id.onboarding_background)
    val popupContainer: ConstraintLayout = rootView.findViewById(R.id.popup_container)
    val imageviewUpperTriangle: ImageView = rootView.findViewById(R.id.imageview_upper_triangle)
    val imageviewBottomTriangle: ImageView = rootView.findViewById(R.id.imageview_bottom_triangle)
    val textViewTitle: TextView = rootView.findViewById(R.id.textView_title)
    val textViewDescription: TextView = rootView.findViewById(R.id.textView_description)
    val buttonSkip: Button = rootView.findViewById(R.id.button_skip)
    val buttonNext: Button = rootView.findViewById(R.id.button_next)

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): LobbyOnboardingViewBinding {
            // Inflated without attaching, so the returned view is the layout's own root rather
            // than container. Attaching is left to the next line, and with a null container it
            // never happens.
            val view = inflater.inflate(R.layout.lobby_onboarding_view, container, false)
            if (attachToParent) container?.addView(view)
            // The cast throws if the layout's root is not a ConstraintLayout.
            return LobbyOnboardingViewBinding(view as ConstraintLayout)
        }
    }
}
