package unnamed

import android.content.Context
import android.widget.ArrayAdapter

/** A pick-only drop-down list's adapter; loadingText is what the list says while its items load. */
class DropdownAdapter(context: Context, val loadingText: String) :
    ArrayAdapter<Any>(context, android.R.layout.simple_list_item_1)
