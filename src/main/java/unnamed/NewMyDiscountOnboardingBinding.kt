/*
 * Inflates the onboarding layout and looks up its container and pager once, when the binding is
 * built, so callers reach them as fields; inflate decides separately whether the view joins the
 * parent.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.syverio.appcompania.R

/** Binding of new_my_discount_onboarding: the pages' container and pager. */
class NewMyDiscountOnboardingBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Both lookups run in the constructor; a layout lacking either id fails here with a
     * NullPointerException, not at first use.
     */
    val layContainer: FrameLayout = rootView.findViewById(R.id.layContainer)
    val viewPager: ViewPager2 = rootView.findViewById(R.id.viewPager)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean): NewMyDiscountOnboardingBinding {
            // Inflating with attach false returns the layout's own root rather than the parent,
            // which is what the binding must wrap.
            val view = inflater.inflate(R.layout.new_my_discount_onboarding, parent, false)
            // Attaching is done by hand so the same inflated view is both added to the parent and
            // kept as root.
            if (attachToParent) parent.addView(view)
            return NewMyDiscountOnboardingBinding(view)
        }
    }
}
