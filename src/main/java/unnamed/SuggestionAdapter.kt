package unnamed

import android.content.Context
import android.widget.ArrayAdapter

/**
 * The adapter of the edit-address form's lists: the suggestions shown by name, each row's id
 * being its suggestion's (numeric) id; loadingText is what the list says while it loads.
 */
class SuggestionAdapter(context: Context, val loadingText: String) :
    ArrayAdapter<Suggestion>(context, android.R.layout.simple_dropdown_item_1line) {

    /** The list shown now. */
    fun setItems(items: List<Suggestion>?) {
        clear()
        addAll(items.orEmpty())
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = getItem(position)?.id?.toLongOrNull() ?: position.toLong()

    override fun hasStableIds(): Boolean = true
}
