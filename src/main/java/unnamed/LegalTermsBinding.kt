/*
 * Finds the header, list and spinner when bind wraps the root. It then sets the header's title
 * text and gives the list a vertical LinearLayoutManager, so the screen only has to attach an
 * adapter.
 */
package unnamed

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/** Binding of fragment_profile_legal_terms: the header's back button, the documents and the spinner. */
class LegalTermsBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val header = FragmentOrdersListBinding.Toolbar(root.findViewById(R.id.header))
    /**
     * The lookup is made inside the header view, so the text found is the header's own title.
     */
    val headerTitle: TextView = root.findViewById<View>(R.id.header).findViewById(R.id.toolbarTitle)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val progress: ProgressBar = root.findViewById(R.id.progress)

    init {
        headerTitle.setText(R.string.legal_terms_title)
        recyclerView.layoutManager = LinearLayoutManager(root.context)
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = LegalTermsBinding(bindingComponent, view)
    }
}
