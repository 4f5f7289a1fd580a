/*
 * Wraps fragment_healthy_life_welcome on a ViewModelBinding, adding its top bar and continue
 * button.
 */
package com.syverio.appcompania.databinding

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import unnamed.HealthyLifeToolbarBinding
import unnamed.ViewModelBinding

/** Binding of fragment_healthy_life_welcome: the top bar and "Continuar". */
class FragmentHealthyLifeWelcomeBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * HealthyLifeToolbarBinding is built directly on the view found under R.id.toolbar.
     */
    val toolbar = HealthyLifeToolbarBinding(root.findViewById(R.id.toolbar))
    val continueButton: Button = root.findViewById(R.id.continueButton)

    companion object {
        // Reached from DataBinderMapperImpl with the already-inflated view.
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentHealthyLifeWelcomeBinding(bindingComponent, view)
    }
}
