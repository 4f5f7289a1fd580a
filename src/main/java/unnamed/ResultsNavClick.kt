/*
 * Routes a results-screen tap by index to a long toast explaining the results or to a food group's
 * detail.
 */
package unnamed

import android.view.View
import android.widget.Toast
import com.syverio.appcompania.R
import com.syverio.appcompania.views.healthylife.fragments.HealthyLifeResultsFragment

/** The results' taps: 0 the info button, 1 the first food group, 2 the sixth. */
class ResultsNavClick(private val owner: HealthyLifeResultsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any index other than 0, 1 or 2 does nothing.
        when (index) {
            0 -> Toast.makeText(owner.requireContext(), R.string.str_healthylife_results_info, Toast.LENGTH_LONG).show()
            1 -> owner.openResultDetail(0)
            2 -> owner.openResultDetail(5)
        }
    }
}
