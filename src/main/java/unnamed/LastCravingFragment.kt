package unnamed

import androidx.fragment.app.Fragment

/**
 * The last-craving screen shown over the cart before the checkout: [onBack] runs on its back
 * action and [onDismiss] when it is closed (the checkout then loads).
 */
class LastCravingFragment(val onBack: () -> Unit, val onDismiss: () -> Unit) : Fragment()
