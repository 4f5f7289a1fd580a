/*
 * Wraps fragment_new_my_discount_detail on a ViewModelBinding. The constructor finds the toolbar
 * and button views, hands the buttons to a ProductCardRenderer and calls observe on the selected
 * coupon. Once a view model is set, render copies the coupon's texts into the private text views
 * and has the renderer bind the card. loadingVisible toggles the loading layout on its own, apart
 * from the coupon.
 */
package com.syverio.appcompania.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import unnamed.ProductCardRenderer
import unnamed.ViewModelBinding

/**
 * Binding of fragment_new_my_discount_detail: the toolbar, the coupon's texts and its buttons. The
 * texts and the buttons follow the view model's selected coupon (selectedDiscountLive); the
 * loading layout follows loadingVisible.
 */
class FragmentNewMyDiscountDetailBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The detail's toolbar (its back button, state icons and profile). */
    class Toolbar(root: View) {
        /**
         * The initial true does not run the setter, so the back image keeps its layout visibility
         * until showBack is first assigned.
         */
        var showBack: Boolean = true
            set(value) {
                field = value
                imageViewBack.visibility = if (value) View.VISIBLE else View.GONE
            }
        val imageViewBack: ImageView = root.findViewById(R.id.imageViewBack)
        val imageViewNetworkError: ImageView = root.findViewById(R.id.imageViewNetworkError)
        val imageViewEmptyState: ImageView = root.findViewById(R.id.imageViewEmptyState)
        val textViewEmptyState: TextView = root.findViewById(R.id.textViewEmptyState)
        val imageViewProfile: ImageView = root.findViewById(R.id.imageViewProfile)
        val extraActionPrimary: ImageView = root.findViewById(R.id.extraActionPrimary)
        val extraActionSecondary: ImageView = root.findViewById(R.id.extraActionSecondary)
    }

    /** The activate / buy buttons and the cart quantity. */
    class Buttons(root: View) {
        val appCompatTextViewMyDiscountActivate: TextView = root.findViewById(R.id.appCompatTextViewMyDiscountActivate)
        val constraintLayoutMyDiscountActivate: View = root.findViewById(R.id.constraintLayoutMyDiscountActivate)
        val constraintLayoutMyDiscountBuy: View = root.findViewById(R.id.constraintLayoutMyDiscountBuy)
        val lottieAnimationViewLoading: View = root.findViewById(R.id.lottieAnimationViewLoading)
        val appCompatImageViewAddItem: ImageView = root.findViewById(R.id.appCompatImageViewAddItem)
        val appCompatImageViewDeleteItem: ImageView = root.findViewById(R.id.appCompatImageViewDeleteItem)
        val lottieAnimationViewLoadingBuy: View = root.findViewById(R.id.lottieAnimationViewLoadingBuy)
        val appCompatTextViewMyDiscountBuy: TextView = root.findViewById(R.id.appCompatTextViewMyDiscountBuy)
        val appCompatTextViewUnit: TextView = root.findViewById(R.id.appCompatTextViewUnit)
    }

    val toolbar = Toolbar(root)
    /**
     * Must be declared before buttons, because property initializers run in order and buttons
     * reads these views while it is built.
     */
    val newMyDiscountButtons = Buttons(root)
    private val profit: TextView = root.findViewById(R.id.textViewDetailProfit)
    private val brand: TextView = root.findViewById(R.id.textViewDetailBrand)
    private val description: TextView = root.findViewById(R.id.textViewDetailDescription)
    private val legal: TextView = root.findViewById(R.id.textViewDetailLegal)
    private val loadingLayout: View = root.findViewById(R.id.loadingLayout)

    /** Draws the buttons from the coupon, as the fragment's renderer does. */
    private val buttons = ProductCardRenderer().also {
        // Each setup call hands one button view to the renderer, before any coupon is bound in
        // render.
        it.setupActivateText(newMyDiscountButtons.appCompatTextViewMyDiscountActivate)
        it.setupActivateLayout(newMyDiscountButtons.constraintLayoutMyDiscountActivate)
        it.setupBuyLayout(newMyDiscountButtons.constraintLayoutMyDiscountBuy)
        it.setupLoadingAnimation(newMyDiscountButtons.lottieAnimationViewLoading)
        it.setupAddButton(newMyDiscountButtons.appCompatImageViewAddItem)
        it.setupDeleteButton(newMyDiscountButtons.appCompatImageViewDeleteItem)
        it.setupBuyLoadingAnimation(newMyDiscountButtons.lottieAnimationViewLoadingBuy)
        it.setupBuyText(newMyDiscountButtons.appCompatTextViewMyDiscountBuy)
        it.setupUnitText(newMyDiscountButtons.appCompatTextViewUnit)
    }

    /**
     * Each assignment, null included, calls the base class's bindViewModel.
     */
    var viewModel: NewMyDiscountViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    /**
     * Starts as false without running the setter, so loadingLayout keeps its layout visibility
     * until loadingVisible is first assigned.
     */
    var loadingVisible: Boolean = false
        set(value) {
            field = value
            loadingLayout.visibility = if (value) View.VISIBLE else View.GONE
        }

    init {
        // The lambda reads viewModel on each call, so it yields null until a view model is set,
        // and after that the set model's selectedDiscountLive.
        observe { viewModel?.selectedDiscountLive }
    }

    override fun render() {
        // Returns early when there is no view model or no selected coupon, leaving the views as
        // they were.
        val discount = viewModel?.selectedDiscountLive?.value ?: return
        profit.text = discount.couponProfit
        brand.text = discount.brand
        description.text = discount.couponDescription
        legal.text = discount.legal
        // Binds the card from the root's context, with both isFromMainAddCart and isGeneralStore
        // set to false for the detail screen.
        buttons.bindCard(discount, root.context, isFromMainAddCart = false, isGeneralStore = false)
    }

    companion object {
        /**
         * Reached from DataBinderMapperImpl; no view model is set yet at that point, so render
         * returns at once until one is assigned.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentNewMyDiscountDetailBinding(bindingComponent, view)
    }
}
