/*
 * Shows the results of the food-group analysis in six fixed section cards, along with a spinner,
 * an error text and the buttons. init registers the analysis, loading and error values with the
 * base class's observe. setViewModel stores the model and calls bindViewModel, and render maps the
 * analysis items onto the sections by position.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_healthy_life_results: six food groups' cards, the buttons and the footer. */
class FragmentHealthyLifeResultsBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val toolbar = HealthyLifeToolbarBinding(root.findViewById(R.id.toolbar))
    /**
     * The same view as toolbar.backButton, exposed at the top level for callers.
     */
    val backButton: ImageView = toolbar.backButton
    val firstSection = HealthyLifeResultSectionBinding(root.findViewById(R.id.firstSection))
    val secondSection = HealthyLifeResultSectionBinding(root.findViewById(R.id.secondSection))
    val thirdSection = HealthyLifeResultSectionBinding(root.findViewById(R.id.thirdSection))
    val fourthSection = HealthyLifeResultSectionBinding(root.findViewById(R.id.fourthSection))
    val fifthSection = HealthyLifeResultSectionBinding(root.findViewById(R.id.fifthSection))
    val sixthSection = HealthyLifeResultSectionBinding(root.findViewById(R.id.sixthSection))
    val primaryButton: Button = root.findViewById(R.id.primaryButton)
    val secondaryButton: Button = root.findViewById(R.id.secondaryButton)
    val footer = HealthyLifeFooterBinding(root.findViewById(R.id.footer))
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val errorText: TextView = root.findViewById(R.id.errorText)
    /** "Mi grupo familiar": the family group (no first-commit line opens it; the results' analytics name it as their previous screen). */
    val familyGroupButton: TextView = root.findViewById<TextView>(R.id.familyGroupButton).apply {
        // Navigation.findNavController(it) looks up the NavController from the clicked view, so
        // this works only while the screen sits in a navigation host that defines this action.
        setOnClickListener { androidx.navigation.Navigation.findNavController(it).navigate(R.id.action_healthyLifeResultsFragment_to_healthyLifeFamilyGroupFragment) }
    }

    /**
     * Private, so the model can only be set through setViewModel, which also calls bindViewModel.
     */
    private var viewModel: HealthyLifeResultsViewModel? = null

    fun setViewModel(value: HealthyLifeResultsViewModel?) {
        viewModel = value
        bindViewModel()
    }

    init {
        // viewModel is null while init runs; the lambdas read it each time they are run.
        observe { viewModel?.analysis }
        observe { viewModel?.loadingState }
        observe { viewModel?.errorMessage }
    }

    override fun render() {
        val model = viewModel ?: return
        // A missing analysis or missing items both count as an empty list.
        val items = model.analysis.value?.items.orEmpty()
        listOf(firstSection, secondSection, thirdSection, fourthSection, fifthSection, sixthSection)
            .forEachIndexed { i, section -> section.show(items.getOrNull(i)) }
        progressBar.visibility = if (model.loadingState.value == true) View.VISIBLE else View.GONE
        errorText.text = model.errorMessage.value.orEmpty()
        errorText.visibility = if (model.errorMessage.value.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The primary button is enabled only when at least one item is present.
        primaryButton.isEnabled = items.isNotEmpty()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentHealthyLifeResultsBinding(bindingComponent, view)
    }
}
