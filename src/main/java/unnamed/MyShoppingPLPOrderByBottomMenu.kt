package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syverio.appcompania.R

/**
 * The product list's sort sheet: the sorts the list's view model knows, the stored one ("orderBy")
 * checked; a choice is stored and onResult gets it.
 */
class MyShoppingPLPOrderByBottomMenu(private val onResult: (String) -> Unit = {}) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val storage = StorageDataHelper(requireContext())
        val current = storage.getString("orderBy").ifEmpty { OPTIONS[0] }
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(32, 32, 32, 32)
        layout.addView(TextView(requireContext()).apply { setText(R.string.plp_order_by_title); textSize = 18f })
        for (option in OPTIONS) {
            layout.addView(RadioButton(requireContext()).apply {
                text = option
                isChecked = option == current
                setOnClickListener {
                    storage.putString("orderBy", option)
                    dismissAllowingStateLoss()
                    onResult(option)
                }
            })
        }
        return layout
    }

    companion object {
        /** The labels MyShoppingPLPViewModel.updateSortOrder turns into the catalogue's sorts. */
        val OPTIONS = listOf("Relevancia", "Menor precio", "Mayor precio", "Más vendidos", "Descuento")
    }
}
