package com.syverio.appcompania.views.initialaccess.fragments

import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.viewmodels.initialaccess.NewPasswordViewModel

/**
 * Whether the new password meets the rules, under the name the new-password screen reads it by. It
 * stands outside the view model, where a member named R would hide the resource class R.
 */
val NewPasswordViewModel.R: MutableLiveData<Boolean> get() = passwordRulesMet
