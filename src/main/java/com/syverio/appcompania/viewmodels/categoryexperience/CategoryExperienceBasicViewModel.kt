/*
 * Holds the observable screen state for a category experience view: loading, empty and progress
 * flags, formatted total price and quantity text, and whether a cached list exists.
 */
package com.syverio.appcompania.viewmodels.categoryexperience

import android.app.Application
import unnamed.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.SupervisorJob

open class CategoryExperienceBasicViewModel(app: Application) : BaseViewModel(app) {
    private var job: Job = SupervisorJob()
    /**
     * The scope runs on the main dispatcher over a SupervisorJob, so one failing child coroutine
     * does not cancel its siblings.
     */
    private val scope = CoroutineScope(job + Dispatchers.Main)

    val loading = MutableLiveData<Boolean>()
    val empty = MutableLiveData<Boolean>()
    val progress = MutableLiveData<Boolean>()
    val totalPrice = MutableLiveData<String>()
    val totalQuantity = MutableLiveData<String>()
    val hasCachedList = MutableLiveData<Boolean>()
}
