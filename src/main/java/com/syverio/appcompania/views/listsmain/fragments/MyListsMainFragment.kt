/*
 * Shows a two-tab pager, one tab for frequent products and one for market lists, and restyles each
 * tab's custom view as it is selected or unselected. onViewCreated attaches the adapter, titles
 * and a tab listener. onResume then picks the tab to show, using flags that the listener keeps up
 * to date. Choosing the market lists tab logs an analytics event, except while the first resume is
 * still running. The cart quantity LiveData and the add-list button are also hooked up in
 * onViewCreated.
 */
package com.syverio.appcompania.views.listsmain.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.MyListsMainFragmentBinding
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.lists.ListsViewModel
import com.syverio.appcompania.viewmodels.listsmain.MyListsFrequentProductsViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.firebase.analytics.FirebaseAnalytics
import unnamed.BaseFragment
import unnamed.ClickListener
import unnamed.ExtraState
import unnamed.ProfileStateObserver
import unnamed.TabTitlesStrategy
import unnamed.TabsPagerAdapter

class MyListsMainFragment : BaseFragment() {
    lateinit var binding: MyListsMainFragmentBinding

    private var extraState: ExtraState? = null
    private var tabSelected = false
    private val cartViewModel by viewModels<CartViewModel>()
    val frequentProductsViewModel by viewModels<MyListsFrequentProductsViewModel>()
    private val listsViewModel by viewModels<ListsViewModel>()
    /**
     * Stays true until the end of the first onResume, so tab selections made there skip the
     * analytics event.
     */
    private var firstResume = true
    /**
     * Written by onTabSelected: true only when the selected tab's text equals the frequent
     * products title. It starts true so that the first resume favours that tab.
     */
    private var frequentSelected = true

    // Tab title to optional tab icon
    private val tabTitles: MutableMap<String, Int?> = mutableMapOf(
        "Mis productos frecuentes" to null,
        "Mis listas de mercado" to R.drawable.ic_new_lists
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = MyListsMainFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Example: after the first resume, with the lists tab chosen (frequentSelected false) and
        // showFrequentTab false, the else branch reopens the lists tab.
        if (firstResume || (frequentSelected && tabSelected) || frequentProductsViewModel.showFrequentTab) {
            // Goes through tab 1 before tab 0 because select() on the tab already selected counts
            // as a reselect, which is ignored here. The detour makes onTabSelected restyle tab 0.
            binding.tabLayout.getTabAt(1)?.select()
            binding.tabLayout.getTabAt(0)?.select()
            // Cleared only after both selections, so neither of them logs analytics.
            firstResume = false
        } else {
            binding.tabLayout.getTabAt(1)?.select()
        }
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val tabFragmentsAdapter = TabsPagerAdapter(this)

        binding.viewPager.adapter = tabFragmentsAdapter

        // Built after the adapter is set, so the mediator has pages to attach titles to.
        TabLayoutMediator(
            binding.tabLayout, binding.viewPager, TabTitlesStrategy(
                this, ArrayList(tabTitles.keys), ArrayList(tabTitles.values)
            )
        ).attach()

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Every lookup is null-safe, so a tab without a custom view or a missing child
                // just skips that part of the styling.
                val indicatorTab = tab?.customView?.findViewById<LinearLayout>(R.id.linearLayout_selected_indicator)
                val view = tab?.customView?.findViewById<ConstraintLayout>(R.id.constraintLayout_new_lists_category)
                val textView = tab?.customView?.findViewById<AppCompatTextView>(R.id.appCompatTextView_category_name)
                val icon = tab?.customView?.findViewById<AppCompatImageView>(R.id.appCompatImageView_category_icon)
                    textView?.setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_primary_dark
                        )
                    )
                icon?.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_primary_dark
                    )
                )
                view?.setBackgroundResource(R.drawable.background_card_tab_selected)
                indicatorTab?.visibility = View.VISIBLE
                // The check uses the visible label rather than the position, so this event fires
                // only when the text exactly matches the title in tabTitles.
                if (textView?.text == "Mis listas de mercado" && !firstResume) {
                    FirebaseAnalytics.getInstance(requireContext()).logEvent(
                        "my_market_list",
                        bundleOf(
                            Pair("section", "Mis listas de mercado"),
                            Pair("origin", "app")
                        )
                    )
                }

                // A null text view makes this false, which sends the next onResume down the
                // lists-tab branch unless another condition holds.
                frequentSelected = textView?.text == "Mis productos frecuentes"
                // Once set it is never cleared, so from then on frequentSelected alone decides
                // that part of the onResume check.
                tabSelected = true
            }

            // Restores the grey colours and the unselected background, and hides the indicator,
            // undoing what onTabSelected applies.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val indicatorTab = tab.customView?.findViewById<LinearLayout>(R.id.linearLayout_selected_indicator)
                val view = tab.customView?.findViewById<ConstraintLayout>(R.id.constraintLayout_new_lists_category)
                val textView = tab.customView?.findViewById<AppCompatTextView>(R.id.appCompatTextView_category_name)
                val icon = tab.customView?.findViewById<AppCompatImageView>(R.id.appCompatImageView_category_icon)
                textView?.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_gray9
                    )
                )
                icon?.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_gray9
                    )
                )
                view?.setBackgroundResource(R.drawable.background_card_tab_unselected)
                indicatorTab?.visibility = View.INVISIBLE
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed, not
        // only when the fragment is.
        cartViewModel.totalQuantityLiveData.observe(viewLifecycleOwner, ProfileStateObserver(this, 3))

        binding.addListButton.setOnClickListener(ClickListener(this, 26))
    }

    companion object {
        private const val DEFAULT_TAB_INDEX = 0
    }
}
