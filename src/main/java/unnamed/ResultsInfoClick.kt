package unnamed

import android.view.View
import com.syverio.appcompania.views.healthylife.fragments.HealthyLifeResultsFragment

/** The results' tap on the fourth food group. */
class ResultsInfoClick(private val owner: HealthyLifeResultsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.openResultDetail(3)
    }
}
