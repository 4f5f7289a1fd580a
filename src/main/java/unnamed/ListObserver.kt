package unnamed

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/**
 * Observer of my lists; index tells which: 0 showEmpty (the lists changed: they show again with
 * the view model's message), 1 the adapter's actionEvent (a list's actions: rename or delete),
 * 2 isLoading (the progress; the loaded lists show once it ends).
 */
class ListObserver(private val fragment: MyListsFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val model = fragment.listsViewModel
        when (index) {
            0 -> if (value == true) {
                model.refreshListAdapter()
                model.message.value?.takeIf { it.isNotBlank() }?.let {
                    Toast.makeText(fragment.requireContext(), it, Toast.LENGTH_SHORT).show()
                    model.message.value = null
                }
            }
            1 -> {
                val position = (value as? Event<*>)?.getContentIfNotHandled() as? Int ?: return
                val name = model.lists.getOrNull(position)?.name ?: return
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(name)
                    .setItems(arrayOf(fragment.getString(R.string.lists_action_rename), fragment.getString(R.string.lists_action_delete))) { _, which ->
                        model.listAdapter.onAction(position, which)
                    }
                    .show()
            }
            2 -> {
                val loading = value == true
                fragment.binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
                if (!loading) model.refreshListAdapter()
            }
        }
    }
}
