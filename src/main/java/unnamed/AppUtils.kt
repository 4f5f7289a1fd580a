package unnamed

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.perf.metrics.Trace

/** Small helpers the screens share: a performance trace started, a fragment's nav controller. */
object AppUtils {
    fun startTrace(trace: Trace) = trace.start()

    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)
}
