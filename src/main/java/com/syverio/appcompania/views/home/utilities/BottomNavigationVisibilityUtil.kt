/*
 * Ties the home view model's bottom-navigation visibility to a lifecycle by registering observers
 * that set it on resume.
 */
package com.syverio.appcompania.views.home.utilities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel

object BottomNavigationVisibilityUtil {

    /**
     * Each ON_RESUME applies `visible`, and ON_DESTROY shows a hidden bar again. So visible=false
     * hides the bar while the owner is resumed and restores it at destroy, while visible=true only
     * shows it and never hides it afterwards.
     */
    fun setVisibility(
        lifecycle: Lifecycle,
        homeActivityViewModel: HomeActivityViewModel,
        visible: Boolean
    ) {
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        homeActivityViewModel.setBottomNavigationVisible(visible)
                    }
                    Lifecycle.Event.ON_DESTROY -> {
                        if (!visible) {
                            homeActivityViewModel.setBottomNavigationVisible(!visible)
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Hides the bar on every ON_RESUME and, unlike setVisibility, never restores it on destroy.
     */
    fun setVisibilityWithTransitionAnimation(
        lifecycle: Lifecycle,
        homeActivityViewModel: HomeActivityViewModel
    ) {
        val visible = false // Siempre oculta el NavigationBar
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        // Se activa inmediatamente al resumir el fragmento
                        homeActivityViewModel.setBottomNavigationVisible(visible)
                    }
                    else -> {}
                }
            }
        })
    }
}
