package com.syverio.appcompania.viewmodels.home

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The home's state shared by MainActivity and the screens it hosts (one instance per activity):
 * whether the bottom navigation shows and whether the lobby is on screen. The screens observe
 * their lifecycle with it, so a lobby view that goes away is no longer counted as visible.
 */
class HomeActivityViewModel : ViewModel(), DefaultLifecycleObserver {

    var isLobbyVisible = false

    val bottomNavigationVisible = MutableLiveData(true)

    fun setBottomNavigationVisible(visible: Boolean) {
        bottomNavigationVisible.value = visible
    }

    fun observe(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        isLobbyVisible = false
    }

    /** Whether a search screen's header shows (BaseSearchFragment turns it on). */
    val headerState = MutableLiveData<Boolean>()
}
