/*
 * Hosts the "Mi descuento" section. It inflates a layout holding its own nested navigation host, a
 * bottom navigation bar and a checkout button, and exposes helpers that child screens can call. In
 * onViewCreated it resolves the inner nav controller from the child fragment manager and the lobby
 * controller from the activity. It then tints the status bar and wires the bar and button to
 * listeners. The navigation helpers build argument bundles for the vertical list destination.
 * onDestroy restores the primary status bar colour through the window captured in onViewCreated.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavHostController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentNewMyDiscountHostBinding
import unnamed.BaseHostFragment
import unnamed.HostDestinationListener
import unnamed.BottomNavItemSelectedListener
import unnamed.FragmentClickListener
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.animateSlide
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil.setVisibility as setupHomeLifecycle

class NewMyDiscountHostFragment : BaseHostFragment() {

    /**
     * These lateinit fields are assigned in onCreateView or onViewCreated. Reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentNewMyDiscountHostBinding
    private lateinit var window: Window
    internal lateinit var listener: NewMyDiscountHostFragment.SelectionListener
    internal lateinit var navController: NavHostController
    internal lateinit var lobbyNavController: NavHostController
    /**
     * Scoped to the activity, so this state is shared with the home screens rather than owned by
     * this fragment.
     */
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_my_discount_host, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // The window here is the one captured in onViewCreated.
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_primary)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes the container holds a NavHostFragment; anything else throws
        // ClassCastException.
        val navHostFragment = childFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment
        navController = navHostFragment.navController as NavHostController

        // The lobby host is looked up in the activity's fragment manager, not the child one,
        // because it lives outside this fragment.
        val lobbyNavHostFragment = requireActivity().supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        lobbyNavController = lobbyNavHostFragment.navController as NavHostController

        window = requireActivity().window
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_blue_my_discount)

        setupHomeLifecycle(viewLifecycleOwner.lifecycle, homeActivityViewModel, false)

        with(binding) {
            // A null tint list lets the menu icons keep their own colours instead of the bar's
            // tint.
            bottomNavigationView.itemIconTintList = null
            bottomNavigationView.setupWithNavController(navController)
            navController.addOnDestinationChangedListener(HostDestinationListener(this))
            // Setting this after setupWithNavController replaces the selection listener it
            // installed, so item taps go to BottomNavItemSelectedListener.
            bottomNavigationView.setOnItemSelectedListener(
                BottomNavItemSelectedListener(this, this@NewMyDiscountHostFragment, 3)
            )
        }
        binding.checkoutButton.setOnClickListener(FragmentClickListener(this@NewMyDiscountHostFragment, 10))
    }

    interface SelectionListener {
        fun onSelected()
    }

    companion object {

        @JvmField
        var isInitialized = false
    }

    fun navigateToCoupons(navigateId: Int,coupons: Boolean) {

        // With coupons true the bundle gets 11, "Recommended", "recomendados para ti" and an empty
        // logoUrl. With false it gets 12, "Cupones activados", "activos" and "Cupones activados"
        // as logoUrl. categoryId is empty in both cases.
        val type = if(coupons) 11 else 12
        val title = if(coupons) "Recommended" else "Cupones activados"
        val section = if(coupons) "recomendados para ti" else "activos"
        val categoryId = ""
        val categoryIcon = if(coupons) "" else "Cupones activados"

        navController.navigate(navigateId, Bundle().apply {
            putInt("requestType", type)
            putString("title", title)
            putString("sectionName", section)
            putString("categoryId", categoryId)
            putString("logoUrl", categoryIcon)
        }, null)
    }

    /** The list's star: Mi descuento's favourites, the activated coupons. */
    fun performDMFavoritesLoad() = navigateToVerticalList()

    fun  navigateToVerticalList() {
        // The activated-coupons list is the coupons = false branch.
        navigateToCoupons(R.id.NewMyDiscountVerticalListFragment, coupons =  false)
    }

    /** The search's results (or the filter's): the vertical list searching [keyword]. */
    fun navigateToSearchResults(keyword: String) {
        // Uses the same request type as the activated list, but adds the keyword and omits
        // categoryId and logoUrl.
        navController.navigate(R.id.NewMyDiscountVerticalListFragment, Bundle().apply {
            putInt("requestType", 12)
            putString("title", keyword)
            putString("sectionName", "buscador")
            putString("keyword", keyword)
        }, null)
    }

    fun  hideBottomNavigation() {

        // The bar slides out while the checkout button disappears at once, with no fade.
        animateSlide(binding.bottomNavigationView, false, 600L, 800L)
        binding.checkoutButton.visibility = View.GONE
    }

    fun updateCheckoutVisibility(isVisible: Boolean?) {
        // The bar always slides back in; a null isVisible is handled like false.
        animateSlide(binding.bottomNavigationView, true, 820L, 800L)

        when {
            isVisible == true -> {
                // The checkout menu item is shown or hidden together with the floating button.
                binding.bottomNavigationView.menu.findItem(R.id.newMyDiscountCheckOutFragment).isVisible = true

                binding.checkoutButton.run {
                    visibility = View.VISIBLE
                    // Alpha is reset to 0 first, so every call replays the fade-in from
                    // transparent.
                    alpha = 0f
                    animate().alpha(1f).setDuration(820).start()
                }
            }
            else -> {
                binding.bottomNavigationView.menu.findItem(R.id.newMyDiscountCheckOutFragment).isVisible = false
                binding.checkoutButton.visibility = View.GONE
            }
        }
    }

    fun addBadge(count: String) {
        val container = binding.bottomNavigationView.findViewById<ViewGroup>(R.id.newMyDiscountActiveCouponFragment)
        // attachToRoot is false so the badge takes layout params from the item's container, then
        // it is added explicitly below.
        val badgeView = LayoutInflater.from(requireContext())
            .inflate(R.layout.layout_badge_my_new_discount_toolbar, container, false)

        badgeView.findViewById<TextView>(R.id.tvBadgeMyNewDiscount).text = count
        container.addView(badgeView)
    }
}
