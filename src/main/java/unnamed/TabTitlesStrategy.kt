package unnamed

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.syverio.appcompania.R

/**
 * The lists host's tabs: each tab's card (item_my_lists_tab) with its title and, when it has one,
 * its icon; the selection indicator shows only on the selected tab.
 */
class TabTitlesStrategy(
    private val fragment: Fragment,
    private val titles: List<String>,
    private val icons: List<Int?>
) : TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val view = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.item_my_lists_tab, null, false)
        view.findViewById<AppCompatTextView>(R.id.appCompatTextView_category_name).text = titles[position]
        val icon = view.findViewById<AppCompatImageView>(R.id.appCompatImageView_category_icon)
        val iconId = icons.getOrNull(position)
        if (iconId != null) icon.setImageResource(iconId) else icon.visibility = View.GONE
        view.findViewById<View>(R.id.linearLayout_selected_indicator).visibility = View.INVISIBLE
        tab.customView = view
    }
}
