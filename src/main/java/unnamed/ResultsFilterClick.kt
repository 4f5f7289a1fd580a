package unnamed

import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.healthylife.fragments.HealthyLifeResultsFragment

/** The results' taps: 0 the footer (my personal data, to change them), 1 the second food group, 2 "Ir a comprar". */
class ResultsFilterClick(private val owner: HealthyLifeResultsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> owner.findNavController().navigate(
                R.id.action_healthyLifeResultsFragment_to_healthyLifePersonalInfoFragment,
                Bundle().apply { putBoolean("isEditing", true) }
            )
            1 -> owner.openResultDetail(1)
            2 -> owner.checkDeliveryMethodsAndNavigate()
        }
    }
}
