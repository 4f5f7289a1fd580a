package unnamed

import androidx.fragment.app.Fragment

/** The camera permission helper the price checker keeps (the screen asks for the permission itself). */
class PermissionHandler(val fragment: Fragment)
