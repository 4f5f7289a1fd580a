/*
 * Runs the discount filter as an expanded bottom-sheet dialog that edits the filterState of a
 * NewMyDiscountViewModel tied to the new_my_discount_nav_graph back-stack entry. onCreateView
 * resets the view model's search text and two switch flags, then fills filterState either with
 * defaults or from appliedFilter. From that state it restores the order label and switches, hands
 * category copies to the adapter, and wires observers and click listeners. Category taps flip
 * isSelected in filterState and resend the list to the adapter. The expand and collapse helpers
 * treat a height of 0 (or GONE for the order list) as closed and flip an arrow icon.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.res.Resources
import android.graphics.Paint
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentNewMyDiscountFilterBinding
import com.syverio.appcompania.models.newmydiscount.DiscountFilter
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.syverio.appcompania.views.utilities.CustomEditText
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import unnamed.CategoryAdapter
import unnamed.CategoryToggleListener
import unnamed.ClearToggleListener
import unnamed.ApplyFiltersListener
import unnamed.DialogShowListener
import unnamed.ErrorObserver
import unnamed.FragmentClickListener
import unnamed.HideKeyboardTouchListener
import unnamed.NavigationHelper
import unnamed.NewMyDiscountFilterArgs
import unnamed.OrderToggleListener
import unnamed.PaymentToggleListener
import unnamed.ProfileStateObserver
import unnamed.ProfileUserObserver
import unnamed.QuantitySetterCallback
import unnamed.ViewHeightUpdateListener
import unnamed.ViewModelFactories
import unnamed.ViewModelLazyKt
import unnamed.ViewUtils

class NewMyDiscountFilter : BottomSheetDialogFragment() {
    /**
     * The view model is held by the nav graph's back-stack entry, not this dialog. Its filterState
     * and appliedFilter outlive each opening of the sheet while that graph stays on the back
     * stack.
     */
    private val navBackStackEntry by lazy {
        NavigationHelper.findNavController(this).getBackStackEntry(R.id.new_my_discount_nav_graph)
    }
    val viewModel: NewMyDiscountViewModel by ViewModelLazyKt.viewModelLazy(this,
        NewMyDiscountViewModel::class,
        { navBackStackEntry.viewModelStore },
        { ViewModelFactories.create(requireActivity(), navBackStackEntry) })
    /**
     * The adapter reports a tapped row's position to runOnCheck, which owns the selection change
     * and resends the list.
     */
    var adapter = CategoryAdapter(::runOnCheck)
    val args: NewMyDiscountFilterArgs by navArgs()

    lateinit var binding: FragmentNewMyDiscountFilterBinding
    /**
     * A value of 0 means densityScale has not been worked out yet; the getter fills it on first
     * use.
     */
    var cachedDensityScale: Float = 0f
    /**
     * Picks a factor by density bucket and caches it. Callers compute densityDpi / 160 *
     * densityScale: at 240 dpi (HIGH) that is 240 / 160 * 160 = 240 px, and at 320 dpi (else
     * branch) it is 320 / 160 * 187 = 374 px.
     */
    val densityScale: Float
        get() {
            if (cachedDensityScale == 0f) {
                cachedDensityScale = when (requireContext().resources.displayMetrics.densityDpi) {
                    DisplayMetrics.DENSITY_LOW -> 150f
                    DisplayMetrics.DENSITY_MEDIUM -> 150f
                    DisplayMetrics.DENSITY_TV -> 160f
                    DisplayMetrics.DENSITY_HIGH -> 160f
                    else -> 187f
                }
            }
            return cachedDensityScale
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireActivity(), theme)

        dialog.window?.attributes?.windowAnimations = R.style.DialogAnimation
        // With skipCollapsed the sheet skips the collapsed state, so together with STATE_EXPANDED
        // it is either fully open or dismissed.
        dialog.behavior.run {
            skipCollapsed = true
        }
        dialog.setCanceledOnTouchOutside(true)
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED

        dialog.setOnShowListener(DialogShowListener(dialog))
        return dialog
    }

    // Animates the view's height from its measured height to the target height
    fun animateHeight(view: View, targetHeight: Int) {
        // If the view has not been measured yet, measuredHeight is 0 and the animation starts from
        // zero height.
        val startHeight = view.measuredHeight
        val valueAnimator = ValueAnimator.ofInt(startHeight, targetHeight).apply {
            addUpdateListener(ViewHeightUpdateListener(view, 0))
            this.duration = 300L
        }
        valueAnimator.start()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentNewMyDiscountFilterBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel

        // Hides the category section and the order header. The order-by list itself is still
        // driven by toggleOrderList.
        if (args.hideSections) {
            binding.categorySection.visibility = View.GONE
            binding.orderHeader.visibility = View.GONE
            binding.recyclerviewCategory.visibility = View.GONE
        }

        // Opens the payment section at creation with the same density formula. Because its height
        // is then non-zero, the first togglePaymentMethods call takes the collapse branch.
        if (args.fixPaymentHeight) {
            val params = binding.constraintLayoutPaymentMethods.layoutParams
            params.height = ((context?.resources ?: Resources.getSystem()).displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_MEDIUM * densityScale).toInt()
            binding.constraintLayoutPaymentMethods.layoutParams = params
        }

        // Reset the filter's UI state
        viewModel.pendingSearchText.value = ""
        // The switches are cleared here and only turned back on further down from filterState, so
        // the reset must come first.
        viewModel.isSearchMode.value = false
        viewModel.isFilterVisible.value = false

        // Only the trimmed values "regular" and "wow" change the field container; any other value
        // leaves its visibility as it was.
        ViewUtils.observe(viewLifecycleOwner,viewModel.viewTypeFlow) { viewType ->
            when(viewType.trim()){
                "regular" -> ViewUtils.show(binding.LinearLayoutCompatContainerField)
                "wow" -> ViewUtils.hide(binding.LinearLayoutCompatContainerField)
            }
        }
        // initialize UI views
        binding.clearButton.paintFlags = binding.clearButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // setup recycler
        binding.recyclerviewCategory.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = this@NewMyDiscountFilter.adapter
        }

        // load / refresh categories
        if (args.isNewFilter) {
            // A new filter starts with orderBy 1, both payment flags off, and categories freshly
            // fetched from the view model.
            val categoriesList = viewModel.getCategories()
            viewModel.filterState = DiscountFilter(
                orderBy = 1,
                categoriesList = categoriesList,
                filterOwnCard = false,
                filterPuntosColombia = false
            )
        } else {
            // Each category is copied so that isSelected flips made in runOnCheck act on
            // filterState's entries rather than on the objects held by appliedFilter.
            viewModel.filterState.categoriesList = viewModel.appliedFilter.categoriesList.map { it.copy() }
            viewModel.filterState.filterPuntosColombia = viewModel.appliedFilter.filterPuntosColombia
            viewModel.filterState.filterOwnCard = viewModel.appliedFilter.filterOwnCard
            viewModel.filterState.orderBy = viewModel.appliedFilter.orderBy
        }

        // Covers both branches: if the saved or fetched list came back empty, it is fetched again.
        if (viewModel.filterState.categoriesList.isEmpty()) {
            viewModel.filterState.categoriesList = viewModel.getCategories()
        }

        // Runs before pushCategoriesToAdapter so the adapter receives the list as it stands after
        // localization.
        viewModel.localizeCategories()
        pushCategoriesToAdapter()

        // show the sort order of the saved filter
        when (viewModel.filterState.orderBy) {
            2 -> {
                viewModel.pendingSearchText.postValue("Mayor % de descuento")
            }

            3 -> {
                viewModel.pendingSearchText.postValue("Pr\u00f3ximos a vencer")
            }
        }

        // pre-enable switches according to saved filter
        if (viewModel.filterState.filterOwnCard) {
            // filterOwnCard is shown through isFilterVisible, and filterPuntosColombia through
            // isSearchMode.
            viewModel.isFilterVisible.value = true
        }

        if (viewModel.filterState.filterPuntosColombia) {
            viewModel.isSearchMode.value = true
        }

        // Set up observers for viewModel data
        viewModel.pendingSearchText.observe(viewLifecycleOwner, ErrorObserver(this, 27))
        viewModel.isFilterVisible.observe(viewLifecycleOwner, QuantitySetterCallback(this, 29))
        viewModel.isSearchMode.observe(viewLifecycleOwner, ProfileUserObserver(this, 4))
        viewModel.parameterization.observe(viewLifecycleOwner, ProfileStateObserver(this, 7))

        val section = args.section

        // Set up interactions
        binding.categoryHeader.setOnClickListener(CategoryToggleListener(this, 0))
        binding.orderHeader.setOnClickListener(OrderToggleListener(this, 0))
        binding.paymentHeader.setOnClickListener(PaymentToggleListener(this, 0))
        binding.appCompatImageViewIconOrder.setOnClickListener(ClearToggleListener(this, 0))
        binding.orderByLayout.orderByTitle.setOnClickListener(FragmentClickListener(this, 9))
        binding.orderByLayout.orderByOption.setOnClickListener(CategoryToggleListener(this, 1))
        binding.orderLabel.setOnClickListener(OrderToggleListener(this, 1))
        binding.paymentLabel.setOnClickListener(PaymentToggleListener(this, 1))
        binding.clearButton.setOnClickListener(ClearToggleListener(this, 1))
        // The section from the navigation arguments is passed along to the apply action.
        binding.applyButton.setOnClickListener(ApplyFiltersListener(this, section, 9))

        // Evaluated once after restoring state so the clear button matches a reopened filter.
        updateClearVisibility()

        val layout = binding.ConstraintLayoutFilterContainer

        // Walks the whole filter container tree from its root.
        setupTouchListeners(layout)
        // Lets the layout's data-binding expressions on viewModel observe LiveData with this
        // fragment's lifecycle.
        binding.lifecycleOwner = this
        return binding.root
    }



    fun animateRotation(view: View, from: Float, to: Float) {
        // rotationX flips the arrow around its horizontal axis. setAutoCancel stops any running
        // animator on the same view and property, so fast repeated taps do not fight.
        val rotation = ObjectAnimator.ofFloat(view, "rotationX", from, to).apply {
            duration = 300
            setAutoCancel(true)
            interpolator = AccelerateDecelerateInterpolator()
        }
        rotation.start()
    }

    // Set up the touch listener
    fun setupTouchListeners(view: View) {
        // Text inputs and the order-by header keep their own touch handling
        if (view.id != R.id.LinearLayoutCompat_order_by
            && view.id != R.id.appCompatTextView_filter_order
            && view.id != R.id.appCompatImageView_icon_order
            && view !is EditText
            && view !is CustomEditText
            && view !is MaterialAutoCompleteTextView) {

            // Only views outside the excluded ids and text-input types get this listener;
            // recursion below still reaches their children.
            view.setOnTouchListener(HideKeyboardTouchListener(view, this))
        }
        // If the view is a ViewGroup, apply the listener to its children as well
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                setupTouchListeners(child)  // Recursive call for child views
            }
        }
    }



    /**
     * The clear button shows if any category is selected, either switch is on, or search text is
     * non-empty. INVISIBLE keeps its layout space, so surrounding views do not shift.
     */
    fun updateClearVisibility() {
        val anyBoxSelected = viewModel.filterState.categoriesList.any { it.isSelected }
        val anySwitchOn = viewModel.isFilterVisible.value == true
                || viewModel.isSearchMode.value == true
        val hasSearchText = !viewModel.pendingSearchText.value.isNullOrEmpty()
        if (anyBoxSelected || anySwitchOn || hasSearchText)
            binding.clearButton.visibility = View.VISIBLE
        else
            binding.clearButton.visibility = View.INVISIBLE
    }

    /**
     * A height of 0 in layoutParams marks the list as closed. With initial true a closed list
     * stays closed, while an open one still collapses to 0.
     */
    fun toggleCategoryList(initial:Boolean){
        if (binding.recyclerviewCategory.layoutParams.height == 0) {
            if(!initial) {
                animateRotation(binding.appCompatImageViewIconCategory, 0f, -180f)
                animateHeight(
                    binding.recyclerviewCategory, ((context?.resources
                        ?: Resources.getSystem()).displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_MEDIUM * densityScale).toInt()
                )
            }
        } else {
            animateRotation(binding.appCompatImageViewIconCategory, -180f,-0f)

            animateHeight(binding.recyclerviewCategory, 0)
        }
    }
    /**
     * Unlike the other sections, the order list is opened and closed through visibility rather
     * than height, so no height animation is involved.
     */
    fun toggleOrderList(initial:Boolean){
        if (binding.orderByLayout.root.visibility == View.GONE) {
            if (!initial){
                animateRotation(binding.appCompatImageViewIconOrder, 0f, -180f)
                binding.orderByLayout.root.visibility =
                    View.VISIBLE
            }
        } else {
            animateRotation(binding.appCompatImageViewIconOrder, -180f,-0f)
            binding.orderByLayout.root.visibility = View.GONE
        }
    }
    fun togglePaymentMethods(initial:Boolean) {
        // Same rule as the category list: zero height means closed, and initial true only allows
        // closing.
        if (binding.constraintLayoutPaymentMethods.layoutParams.height == 0) {
            if (!initial){
                animateRotation(binding.appCompatImageViewIconPaymentMethods, 0f, -180f)
                animateHeight(
                    binding.constraintLayoutPaymentMethods,
                ((context?.resources ?: Resources.getSystem()).displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_MEDIUM * densityScale).toInt()
                )
            }
        } else {
            animateRotation(binding.appCompatImageViewIconPaymentMethods, -180f, -0f)
            animateHeight(binding.constraintLayoutPaymentMethods, 0)
        }
    }

    fun pushCategoriesToAdapter() {
        // The adapter receives copies, so its rows never share objects with filterState. Every
        // change to filterState must be followed by this call to reach the list.
        adapter.categories = viewModel.filterState.categoriesList.map { it.copy() }
    }

    /**
     * Out-of-range positions change no category but still close the order list and refresh the
     * adapter and clear button. Example: position 2 with three categories flips the third entry's
     * isSelected.
     */
    fun runOnCheck(position: Int) {
        if (position >= 0 && position < viewModel.filterState.categoriesList.size) {
            viewModel.filterState.categoriesList[position].isSelected =
                !viewModel.filterState.categoriesList[position].isSelected
        }
        // With initial true this only closes an open order list; a closed one stays closed.
        toggleOrderList(true)

        pushCategoriesToAdapter()
        updateClearVisibility()
    }


    companion object{
        const val INITIAL_VALUE = 0
    }

}
