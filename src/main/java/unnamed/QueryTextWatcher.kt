/*
 * Acts only after an edit. Text equal to the view model's query is ignored (null counts as empty),
 * which avoids a repeat search. Otherwise the query is stored, passed to onQueryChanged, and
 * startSearch runs.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.syverio.appcompania.views.search.fragments.SearchFragment

/** What is typed in the search field becomes the query, whose suggestions are then searched. */
class QueryTextWatcher(private val field: EditText, private val fragment: SearchFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val query = s?.toString().orEmpty()
        if (query == fragment.searchViewModel.query) return
        fragment.searchViewModel.query = query
        fragment.searchViewModel.onQueryChanged.onChanged(query)
        fragment.startSearch()
    }
}
