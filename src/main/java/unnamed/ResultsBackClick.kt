/*
 * Routes a tap on the results screen by index: back out of the results, or open a food group's
 * detail.
 */
package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.healthylife.fragments.HealthyLifeResultsFragment

/** The results' taps: 0 back, 1 the fifth food group. */
class ResultsBackClick(private val owner: HealthyLifeResultsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> owner.findNavController().popBackStack()
            // Food groups are counted from 0 here, so 4 opens the fifth.
            1 -> owner.openResultDetail(4)
        }
    }
}
