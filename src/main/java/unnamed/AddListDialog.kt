/*
 * Shows one dialog that either creates a wish list or renames the one handed in, choosing by
 * whether list is null. openToCreate and openToRename set list and position before show, and
 * onViewCreated reads them to pick the title and prefill the name. Save checks the trimmed name,
 * disables itself and calls the catalog repository.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.syverio.appcompania.R
import repository.catalog.CatalogRepository

/**
 * Dialog to create a list or rename one: the name is required; the catalog service creates
 * (addWishList) or renames (updateWishList) the list, and the answer goes to onBackAdded or
 * onBackUpdated (with the list's position); cancelling calls onBackNoAction.
 */
class AddListDialog(
    private val onBackNoAction: () -> Unit = {},
    private val onBackAdded: (GetList) -> Unit = {},
    private val onBackUpdated: (GetList, Int) -> Unit = { _, _ -> }
) : DialogFragment() {

    private val catalogRepository = CatalogRepository()
    /** The list being renamed; null to create one. */
    private var list: GetList? = null
    private var position = -1

    fun openToCreate(manager: FragmentManager) {
        // Both fields are reset, so an instance last opened for renaming creates a list instead of
        // renaming the old one again.
        list = null
        position = -1
        show(manager, TAG)
    }

    // list and position must be set before show, because onViewCreated reads list when the view is
    // built.
    fun openToRename(manager: FragmentManager, list: GetList, position: Int) {
        this.list = list
        this.position = position
        show(manager, TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_add_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Captured once, so the save handler keeps the mode that was chosen when the view was
        // built.
        val renaming = list
        val name = view.findViewById<EditText>(R.id.editText_listName)
        val error = view.findViewById<TextView>(R.id.textView_listNameError)
        val save = view.findViewById<Button>(R.id.button_saveList)
        view.findViewById<TextView>(R.id.textView_addListTitle)
            .setText(if (renaming == null) R.string.lists_add_title else R.string.lists_rename_title)
        name.setText(renaming?.name.orEmpty())
        view.findViewById<Button>(R.id.button_cancelList).setOnClickListener { onBackNoAction() }
        save.setOnClickListener {
            val text = name.text.toString().trim()
            // For example, "   " trims to empty, so the required-name error shows and no request
            // is made.
            if (text.isEmpty()) {
                error.setText(R.string.lists_name_required)
                error.visibility = View.VISIBLE
                return@setOnClickListener
            }
            // Without tokens the tap ends here with no message shown, and the button stays
            // enabled.
            val tokens = SharedPreferenceUtils.getAppTokens(requireContext(), 1) ?: return@setOnClickListener
            error.visibility = View.GONE
            // Only the failure path enables the button again.
            save.isEnabled = false
            // The failure handler posts through the activity. If the dialog is no longer attached,
            // activity is null and nothing is shown. Otherwise it shows the first error's message,
            // or the generic string when the list is empty.
            val failure: (List<ServiceError>) -> Unit = { errors ->
                activity?.runOnUiThread {
                    save.isEnabled = true
                    error.text = errors.firstOrNull()?.message ?: getString(R.string.lists_generic_error)
                    error.visibility = View.VISIBLE
                }
            }
            if (renaming == null) {
                // A new list is reported with productsQuantity 0, since it is created with an
                // empty product list.
                catalogRepository.addWishList(
                    Environment.PROD, AddListRequest(text, emptyList()), tokens.iaccessToken, tokens.accessToken, "exito",
                    { created -> onBackAdded(GetList(created.id, created.name, 0)) }, failure
                )
            } else {
                catalogRepository.updateWishList(
                    Environment.PROD, UpdateListRequest(renaming.id, text), tokens.iaccessToken, tokens.accessToken, "exito",
                    { updated ->
                        val data = updated.data
                        // Each field falls back when the reply lacks it: with data null, the
                        // result is the old id, the typed name and the old product count.
                        onBackUpdated(GetList(data?.id ?: renaming.id, data?.name ?: text, data?.productsQuantity ?: renaming.productsQuantity), position)
                    }, failure
                )
            }
        }
    }

    companion object {
        const val TAG = "AddListDialog"
    }
}
