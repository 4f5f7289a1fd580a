/*
 * Finds the family group screen's views by id and draws them from FamilyGroupViewModel. The
 * loading wheel shows while isLoading is true. The empty text shows only when loading is done and
 * the group list is null or empty. Assigning viewModel calls bindViewModel, and init registers
 * familyGroups and isLoading, the only two values render reads.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/**
 * Binding of fragment_healthy_life_family_group: the members' list, its empty text and the
 * loading wheel from the view model, the add, next and continue buttons, the back and info buttons.
 */
class HealthyLifeFamilyGroupBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The included info row: its button. */
    class InfoLayout(root: View) {
        val infoButton: ImageView = root.findViewById(R.id.infoButton)
    }

    val backButton: ImageView = root.findViewById(R.id.backButton)
    /**
     * The included layout is found first, and its button is then looked up inside it.
     */
    val infoLayout = InfoLayout(root.findViewById(R.id.infoLayout))
    val addFamilyGroupButton: Button = root.findViewById(R.id.addFamilyGroupButton)
    val familyGroupList: RecyclerView = root.findViewById(R.id.familyGroupList)
    val emptyText: TextView = root.findViewById(R.id.emptyText)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val nextButton: Button = root.findViewById(R.id.nextButton)
    val continueButton: Button = root.findViewById(R.id.continueButton)

    var viewModel: FamilyGroupViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.familyGroups }
        observe { viewModel?.isLoading }
    }

    override fun render() {
        // Without a view model render returns early and changes no view.
        val model = viewModel ?: return
        val loading = model.isLoading.value == true
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        // Example: with loading false and an empty list the text shows, while loading true hides
        // it even with no groups. The empty text therefore never appears beside the wheel.
        emptyText.visibility = if (!loading && model.familyGroups.value.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = HealthyLifeFamilyGroupBinding(bindingComponent, view)
    }
}
