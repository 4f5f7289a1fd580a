/*
 * Fills one food group's result card from an AnalysisItem, and hides the whole card when there is
 * no item.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.syverio.appcompania.R

/** A food group's card of the results (layout healthy_life_result_section): title, share, range, "Ver más". */
class HealthyLifeResultSectionBinding(val root: View) {
    val card: View = root
    val title: TextView = root.findViewById(R.id.sectionTitle)
    val percentage: TextView = root.findViewById(R.id.sectionPercentage)
    val range: TextView = root.findViewById(R.id.sectionRange)
    val button: Button = root.findViewById(R.id.sectionButton)

    /**
     * Visibility is set before the null return, so a null item hides a card that showed data
     * earlier, while its texts stay as they were.
     */
    fun show(item: AnalysisItem?) {
        root.visibility = if (item == null) View.GONE else View.VISIBLE
        item ?: return
        title.text = item.title
        percentage.text = root.context.getString(R.string.str_healthylife_share, item.percentage, item.recommended)
        // Only the first detail's text is shown; with no details the range is blank.
        range.text = item.details.firstOrNull()?.text.orEmpty()
    }
}
