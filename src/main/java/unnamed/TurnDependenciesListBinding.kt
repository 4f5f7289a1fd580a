/*
 * Connects the turn-taking form's views to TurnDependenciesListViewModel. The init block sets the
 * toolbar title, links nameField both ways with searchText, and registers primaryError and
 * selectedSecondary with observe. render copies primaryError onto the store field's layout and
 * empties the line field when no line is selected.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.ToolbarGenericBinding

/**
 * Binding of fragment_turn_dependencies_list: the store and line pickers, the name the turn is
 * called by (bound both ways to the view model's searchText) and "Pedir turno".
 */
class TurnDependenciesListBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val toolbar: ToolbarGenericBinding = ToolbarGenericBinding.bind(root.findViewById(R.id.toolbar))
    val primaryMenuTitle: TextView = root.findViewById(R.id.primaryMenuTitle)
    val primaryFieldLayout: LoadingFieldLayout = root.findViewById(R.id.primaryFieldLayout)
    val primaryField: MaterialAutoCompleteTextView = root.findViewById(R.id.primaryField)
    val secondaryMenuTitle: TextView = root.findViewById(R.id.secondaryMenuTitle)
    val secondaryFieldLayout: LoadingFieldLayout = root.findViewById(R.id.secondaryFieldLayout)
    val secondaryField: MaterialAutoCompleteTextView = root.findViewById(R.id.secondaryField)
    val nameField: TextInputEditText = root.findViewById(R.id.nameField)
    val submitButton: Button = root.findViewById(R.id.submitButton)

    /**
     * Each assignment, null included, stores the value before calling bindViewModel, so the
     * lambdas given in init read the new view model.
     */
    var viewModel: TurnDependenciesListViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        toolbar.setTitle(root.context.getString(R.string.turn_title))
        // The lambda is evaluated when it is called, not here, so it returns the searchText of
        // whatever view model is set at that moment, or null before any is set.
        twoWay(nameField, { viewModel?.searchText })
        observe { viewModel?.primaryError }
        observe { viewModel?.selectedSecondary }
    }

    /**
     * The line field is emptied only when it still holds text, so a second render leaves an empty
     * field alone; the false argument keeps that change from filtering the field's dropdown.
     */
    override fun render() {
        primaryFieldLayout.error = viewModel?.primaryError?.value
        // A new store clears the line chosen before.
        if (viewModel?.selectedSecondary?.value == null && secondaryField.text.isNotEmpty()) secondaryField.setText("", false)
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = TurnDependenciesListBinding(bindingComponent, view)
    }
}
