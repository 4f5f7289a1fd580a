package unnamed

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.perf.metrics.Trace

/** Statics under their short names: d0 stops a performance trace, s finds a fragment's NavController. */
object m61 {
    fun d0(trace: Trace) = trace.stop()

    fun s(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)
}
