/*
 * Shows a food group's detail from a view model with three observed values: the suggestion, the
 * loading flag and an error message. init registers the three, and setting viewModel calls
 * bindViewModel. render first updates the spinner and the error, then, only if a suggestion is
 * present, fills the texts and rebuilds one TextView row per suggested product.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_healthy_life_food_detail: the group, its range, what to do and the products suggested. */
class FragmentHealthyLifeFoodDetailBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val btnBack: ImageView = root.findViewById(R.id.btnBack)
    val titleText: TextView = root.findViewById(R.id.titleText)
    val rangeText: TextView = root.findViewById(R.id.rangeText)
    val descriptionText: TextView = root.findViewById(R.id.descriptionText)
    val recommendationText: TextView = root.findViewById(R.id.recommendationText)
    val suggestionsList: LinearLayout = root.findViewById(R.id.suggestionsList)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val errorText: TextView = root.findViewById(R.id.errorText)

    var viewModel: HealthyLifeFoodDetailViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.suggestion }
        observe { viewModel?.isLoading }
        observe { viewModel?.errorMessage }
    }

    override fun render() {
        val model = viewModel ?: return
        // Only true shows the spinner; false or no value yet hides it.
        progressBar.visibility = if (model.isLoading.value == true) View.VISIBLE else View.GONE
        errorText.text = model.errorMessage.value.orEmpty()
        // The error text is shown only when there is a non-empty message.
        errorText.visibility = if (model.errorMessage.value.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Returning here keeps the spinner and error current before a suggestion arrives. When the
        // value turns null, the texts and rows of the previous suggestion stay on screen.
        val detail = model.suggestion.value ?: return
        titleText.text = detail.name
        rangeText.text = detail.rangeName
        descriptionText.text = detail.description
        recommendationText.text = detail.recommendation
        // Clearing first means a second render replaces the rows instead of appending a duplicate
        // set.
        suggestionsList.removeAllViews()
        detail.suggestions.forEach { product ->
            suggestionsList.addView(TextView(root.context).apply {
                text = product.name
                // textSize takes scaled pixels (sp), while setPadding below takes raw pixels, so
                // the 12 of top and bottom padding does not scale with screen density.
                textSize = 16f
                setPadding(0, 12, 0, 12)
            })
        }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentHealthyLifeFoodDetailBinding(bindingComponent, view)
    }
}
