/*
 * Binds the saved-consultations screen to a SoatListViewModel. Its itemCount is observed to fill
 * the count label through render, and the new-consult button calls onNewConsult. Assigning a model
 * re-runs bindViewModel.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/** Binding of fragment_soat_list: the saved consultations, their count and "consult another". */
class SoatListBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val countText: TextView = root.findViewById(R.id.countText)
    val recyclerViewSoatConsultation: RecyclerView = root.findViewById(R.id.recyclerViewSoatConsultation)
    val newConsultButton: Button = root.findViewById(R.id.newConsultButton)

    var soatListViewModel: SoatListViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { soatListViewModel?.itemCount }
        newConsultButton.setOnClickListener { soatListViewModel?.onNewConsult() }
    }

    override fun render() {
        // With no model or no count yet, count falls back to 0, and the plural text for zero is
        // shown.
        val count = soatListViewModel?.itemCount?.value ?: 0
        // count is passed twice: first to pick the plural form, then as the format argument. For
        // example, 3 picks the plural text and fills in 3.
        countText.text = root.resources.getQuantityString(R.plurals.soat_count, count, count)
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = SoatListBinding(bindingComponent, view)
    }
}
