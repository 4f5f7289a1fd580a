package com.syverio.appcompania.views.profile.fragments

import androidx.appcompat.app.ActionBar

/** ActionBar.hide under the short name the profile's my-addresses screen calls (the screen hides the bar). */
internal fun ActionBar.f() = hide()
