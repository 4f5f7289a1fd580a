/*
 * Wraps fragment_new_my_discount_host on a ViewModelBinding, exposing the bottom navigation bar
 * and the checkout button, both found once at construction.
 */
package com.syverio.appcompania.databinding

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syverio.appcompania.R
import unnamed.ViewModelBinding

/** Binding of fragment_new_my_discount_host: the host's bottom bar and checkout button. */
class FragmentNewMyDiscountHostBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val bottomNavigationView: BottomNavigationView = root.findViewById(R.id.bottomNavigationView)
    val checkoutButton: Button = root.findViewById(R.id.checkoutButton)

    companion object {
        // Reached from DataBinderMapperImpl for fragment_new_my_discount_host, wrapping the view
        // it was given.
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentNewMyDiscountHostBinding(bindingComponent, view)
    }
}
