/*
 * Sets up the healthy-life splash screen by inflating its binding and obtaining a fragment-scoped
 * view model. It links the activity-scoped HomeActivityViewModel to the view lifecycle through
 * observeHomeViewModel. The view model's loading, error, quantity, cart and gender LiveData each
 * get an observer bound to viewLifecycleOwner, and the toolbar action button gets an
 * InfoButtonClickListener.
 */
package com.syverio.appcompania.views.healthylife.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.R
import unnamed.BaseSplashFragment
import unnamed.CartObserver
import unnamed.ErrorObserver
import unnamed.LifecycleHelper as FieldFormatKt
import unnamed.FragmentHealthyLifeSplashBinding
import unnamed.HealthyLifeSplashViewModel
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.InfoButtonClickListener
import unnamed.LoadingObserver
import unnamed.QuantitySetterCallback
import unnamed.GenderChangeObserver

class HealthyLifeSplashFragment : BaseSplashFragment() {
    private lateinit var binding: FragmentHealthyLifeSplashBinding
    private lateinit var viewModel: HealthyLifeSplashViewModel
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_healthy_life_splash,
            container,
            false,
            null
        )
        // ViewModelProvider(this) keeps the view model across configuration changes of this
        // fragment but does not share it with the activity.
        viewModel = ViewModelProvider(this)[HealthyLifeSplashViewModel::class.java]
        FieldFormatKt.observeHomeViewModel(viewLifecycleOwner.lifecycle, "lifecycle", homeActivityViewModel,
            "homeActivityViewModel", homeActivityViewModel, false)
        binding.toolbar.actionButton.setOnClickListener(InfoButtonClickListener(this, 17))
        viewModel.loading.observe(viewLifecycleOwner, LoadingObserver(this, 22))
        viewModel.error.observe(viewLifecycleOwner, ErrorObserver(this, 18))
        viewModel.quantity.observe(viewLifecycleOwner, QuantitySetterCallback(this, 20))
        viewModel.cart.observe(viewLifecycleOwner, CartObserver(this, 27))
        viewModel.gender.observe(viewLifecycleOwner, GenderChangeObserver(this, 27))
        // Set after all observers are registered, so data-bound expressions in the layout follow
        // the view lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

}
