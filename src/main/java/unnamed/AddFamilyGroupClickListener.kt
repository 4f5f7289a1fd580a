package unnamed

import android.view.View
import com.syverio.appcompania.views.healthylife.fragments.HealthyLifeFamilyGroupFragment

/** "Añadir a mi grupo familiar": the member form, empty. */
class AddFamilyGroupClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        (owner as? HealthyLifeFamilyGroupFragment)?.showAddFamilyGroupDialog()
    }
}
