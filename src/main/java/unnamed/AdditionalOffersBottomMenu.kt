package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The product page's sheet of the product's additional indications to choose with it. */
class AdditionalOffersBottomMenu : BottomSheetDialogFragment() {

    /** The indications shown, set by the product page when it opens the sheet. */
    var indications: List<String> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(32, 32, 32, 32)
        for (indication in indications) {
            val row = TextView(requireContext())
            row.text = indication
            row.setPadding(0, 12, 0, 12)
            row.setOnClickListener { dismiss() }
            layout.addView(row)
        }
        return layout
    }
}
