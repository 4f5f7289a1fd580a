/*
 * Wraps fragment_new_my_discount_filter on a ViewModelBinding and keeps two payment switches equal
 * to two view-model LiveData values, in both directions. render pushes isFilterVisible and
 * isSearchMode into switchOwnCard and switchPuntosColombia, and the switches' listeners write user
 * changes back. Both sides compare before writing, so a change made by one side does not bounce
 * back.
 */
package com.syverio.appcompania.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import unnamed.ViewModelBinding

/**
 * Binding of fragment_new_my_discount_filter (Mi descuento's filter sheet): categories, order and
 * payment sections, each with its header; the payment switches are bound both ways to the view
 * model's own-card (isFilterVisible) and Puntos Colombia (isSearchMode) values.
 */
class FragmentNewMyDiscountFilterBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The order options. */
    class OrderBy(val root: View) {
        val orderByTitle: TextView = root.findViewById(R.id.orderByTitle)
        val orderByOption: TextView = root.findViewById(R.id.orderByOption)
    }

    val ConstraintLayoutFilterContainer: ViewGroup = root.findViewById(R.id.ConstraintLayoutFilterContainer)
    val categorySection: View = root.findViewById(R.id.categorySection)
    val categoryHeader: View = root.findViewById(R.id.categoryHeader)
    val appCompatImageViewIconCategory: ImageView = root.findViewById(R.id.appCompatImageViewIconCategory)
    val recyclerviewCategory: RecyclerView = root.findViewById(R.id.recyclerviewCategory)
    val orderHeader: View = root.findViewById(R.id.LinearLayoutCompat_order_by)
    val orderLabel: TextView = root.findViewById(R.id.appCompatTextView_filter_order)
    val appCompatImageViewIconOrder: ImageView = root.findViewById(R.id.appCompatImageView_icon_order)
    /**
     * OrderBy gets the orderByLayout view as its root, so its lookups search only inside that
     * view.
     */
    val orderByLayout = OrderBy(root.findViewById(R.id.orderByLayout))
    val LinearLayoutCompatContainerField: View = root.findViewById(R.id.LinearLayoutCompatContainerField)
    val paymentHeader: View = root.findViewById(R.id.paymentHeader)
    val paymentLabel: TextView = root.findViewById(R.id.paymentLabel)
    val appCompatImageViewIconPaymentMethods: ImageView = root.findViewById(R.id.appCompatImageViewIconPaymentMethods)
    val constraintLayoutPaymentMethods: View = root.findViewById(R.id.constraintLayoutPaymentMethods)
    val switchOwnCard: CompoundButton = root.findViewById(R.id.switchOwnCard)
    val switchPuntosColombia: CompoundButton = root.findViewById(R.id.switchPuntosColombia)
    val clearButton: TextView = root.findViewById(R.id.clearButton)
    val applyButton: Button = root.findViewById(R.id.applyButton)

    var viewModel: NewMyDiscountViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        // Both lambdas read viewModel on each call, so they give null until a view model is set.
        observe { viewModel?.isFilterVisible }
        observe { viewModel?.isSearchMode }
        // Writes only when the value differs. When render sets isChecked from isFilterVisible,
        // this listener fires with the same value and stops there, so no loop starts. With
        // isFilterVisible at null, unchecking gives false, which differs from null, so false is
        // written.
        switchOwnCard.setOnCheckedChangeListener { _, checked ->
            viewModel?.isFilterVisible?.let { if (it.value != checked) it.value = checked }
        }
        // Applies the same guard to isSearchMode and the Puntos Colombia switch.
        switchPuntosColombia.setOnCheckedChangeListener { _, checked ->
            viewModel?.isSearchMode?.let { if (it.value != checked) it.value = checked }
        }
    }

    override fun render() {
        val model = viewModel ?: return
        // A null value counts as false, so an unset LiveData shows an unchecked switch.
        val ownCard = model.isFilterVisible.value == true
        val puntos = model.isSearchMode.value == true
        // Sets isChecked only when it differs, so the listeners are not fired for values already
        // shown.
        if (switchOwnCard.isChecked != ownCard) switchOwnCard.isChecked = ownCard
        if (switchPuntosColombia.isChecked != puntos) switchPuntosColombia.isChecked = puntos
    }

    companion object {
        /**
         * Not reached through DataBinderMapperImpl: this method inflates the layout itself and
         * passes no binding component.
         */
        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FragmentNewMyDiscountFilterBinding =
            FragmentNewMyDiscountFilterBinding(null, inflater.inflate(R.layout.fragment_new_my_discount_filter, container, attachToParent))
    }
}
