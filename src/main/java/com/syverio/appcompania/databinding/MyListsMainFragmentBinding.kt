/*
 * Inflates my_lists_main_fragment and keeps its tab strip, page pager and add button, each
 * resolved once at construction.
 */
package com.syverio.appcompania.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.syverio.appcompania.R

/** Binding of my_lists_main_fragment: the tabs, their pages and the add-list button. */
class MyListsMainFragmentBinding private constructor(private val rootView: View) : ViewBinding {

    val tabLayout: TabLayout = rootView.findViewById(R.id.tabLayout)
    val viewPager: ViewPager2 = rootView.findViewById(R.id.viewPager)
    val addListButton: View = rootView.findViewById(R.id.addListButton)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The arguments go straight to LayoutInflater. With attachToParent true it returns the
         * parent, which then becomes rootView and is the view searched for the three ids.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MyListsMainFragmentBinding =
            MyListsMainFragmentBinding(inflater.inflate(R.layout.my_lists_main_fragment, parent, attachToParent))
    }
}
