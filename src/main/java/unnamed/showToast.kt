package unnamed

import android.widget.Toast
import androidx.fragment.app.Fragment

/** Shows message in a short toast. */
fun Fragment.showToast(message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}
