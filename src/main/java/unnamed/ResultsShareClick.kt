/*
 * Opens the third food group's detail, or shares the results as plain text through the system
 * chooser.
 */
package unnamed

import android.content.Intent
import android.view.View
import com.syverio.appcompania.R
import com.syverio.appcompania.views.healthylife.fragments.HealthyLifeResultsFragment

/** The results' taps: 0 the third food group, 1 share my results. */
class ResultsShareClick(private val owner: HealthyLifeResultsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            0 -> owner.openResultDetail(2)
            1 -> {
                // The six result sections, in screen order; only the visible ones are shared.
                val sections = listOf(R.id.firstSection, R.id.secondSection, R.id.thirdSection, R.id.fourthSection, R.id.fifthSection, R.id.sixthSection)
                // Hidden or missing sections are dropped, and all of them are when the fragment
                // has no view, so the text may hold only the title.
                val lines = sections.mapNotNull { id ->
                    owner.view?.findViewById<View>(id)?.takeIf { it.visibility == View.VISIBLE }?.let { HealthyLifeResultSectionBinding(it) }
                }.map { "${it.title.text}: ${it.percentage.text} (${it.range.text})" }
                // Each shared line reads title: percentage (range), one per visible section under
                // the share title.
                val text = owner.getString(R.string.str_healthylife_share_title) + "\n" + lines.joinToString("\n")
                owner.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
            }
        }
    }
}
