/*
 * Presents a grouped discount as a bottom sheet, with the parent discount in the first row and its
 * inner discounts below it. Every row is styled with the bundled-coupon settings from a view model
 * scoped to the discount navigation graph, so that view model is shared with the other screens of
 * that graph. The activity-wide home view model controls whether the bottom navigation is shown.
 * Observers on loader state, errors, parameterization and status messages keep the list and screen
 * up to date.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.hilt.navigation.fragment.hiltNavGraphViewModels
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import unnamed.BaseBottomSheetFragment
import unnamed.BlurryView
import unnamed.DialogShowListener
import unnamed.ErrorObserver
import unnamed.FragmentNewMyDiscountGroupedBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.NewMyDiscountAdapter
import unnamed.NewMyDiscountGroupedArgs
import unnamed.ProfileItemClickListener
import unnamed.ProfileUserObserver
import unnamed.ShowLoader

class NewMyDiscountGrouped : BaseBottomSheetFragment() {

    lateinit var binding: FragmentNewMyDiscountGroupedBinding
    val viewModel: NewMyDiscountViewModel by hiltNavGraphViewModels(R.id.new_my_discount_nav_graph)
    val args: NewMyDiscountGroupedArgs by navArgs()
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    override fun createDialog(): Dialog {
        val dialog = BottomSheetDialog(requireActivity(), dialogTheme)
        dialog.apply {
            window?.attributes?.windowAnimations = R.style.DialogAnimation
            // skipCollapsed together with state 3 (BottomSheetBehavior.STATE_EXPANDED) opens the
            // sheet fully expanded. When dragged down, the sheet hides instead of stopping at a
            // collapsed height.
            behavior.skipCollapsed = true
            setCanceledOnTouchOutside(true)
            behavior.state = 3
            setOnShowListener(DialogShowListener(this))
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_new_my_discount_grouped,
            container,
           false
        )
        binding.setViewModel(viewModel)
        BottomNavigationVisibilityUtil.setVisibilityWithTransitionAnimation(viewLifecycleOwner.lifecycle, homeActivityViewModel)
        val items = args.discountModel
        val section = args.section
        val isRemoveVisible= args.removeVisibility
        // Each row action is stamped with the parent's code, PLU and coupon id before it reaches
        // the view model, so the view model can tell which group a child row belongs to.
        val adapter = NewMyDiscountAdapter(listener = {
            it.parentCode = items.code
            it.parentPlu = items.pluNumber
            it.parentdhCuponId = items.dhCouponId
            viewModel.onAction(it)
        }, section, isRemoveVisible)
        // The parent discount object from the navigation arguments is changed in place. If
        // parameterization has no value yet, its style is null until the observer below submits
        // the rows again.
        items.bundledStyle = viewModel.parameterization.value?.bundledCoupons?.copy()
        // Example: a parent with two inner discounts produces three rows, parent first, with each
        // child copied and given the bundled style.
        adapter.submitList(listOf(items) + items.innerDiscount.map {
            it.copy(bundledStyle =
            viewModel.parameterization.value?.bundledCoupons)
        })
        binding.discountsRecyclerView.adapter = adapter

        binding.closeButton.setOnClickListener(ProfileItemClickListener(this, 9))
        // Nothing happens while the fragment has no context. The list is swapped only when
        // groupedItems is an empty list; when it is null, the isEmpty() == true check fails and
        // the rows stay as they are.
        viewModel.showLoaderDone.observe(viewLifecycleOwner) {
            context?.let { itContext ->
                if (it == true) {
                    ShowLoader.show(view, itContext)
                    if (items.groupedItems?.isEmpty() == true) {
                        adapter.submitList(viewModel.discountsList.value)
                    }
                } else {
                    if (items.groupedItems?.isEmpty() == true) {
                        adapter.submitList(items.groupedItems)
                    }
                    ShowLoader.hide()
                }
            }
        }

        viewModel.showGroupedActivationError.observe(viewLifecycleOwner, ErrorObserver(this, 28))
        // The rows are rebuilt whenever parameterization changes, so settings that arrive late
        // still reach the inner rows. The parent keeps the style it was given at creation.
        // notifyDataSetChanged forces a full redraw even when the submitted list compares as
        // equal.
        viewModel.parameterization.observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
            adapter.submitList(listOf(items) + items.innerDiscount.map {
                it.copy(bundledStyle = viewModel.parameterization.value?.bundledCoupons)
            })
        }
        viewModel.couponStatusMessageWithoutBack.observe(viewLifecycleOwner, ProfileUserObserver(this, 5))

        binding.setLifecycleOwner(this)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // When the dialog, its window or its decor view is already gone, this step is skipped.
        dialog?.window?.decorView?.let { decorView ->
            BlurryView.create(decorView, requireContext(), null).dismiss()
        }
    }

}
