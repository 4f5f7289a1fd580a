package com.syverio.appcompania.views.deliverymethods.fragments

import androidx.appcompat.app.ActionBar

/** ActionBar.hide under the short name the store and edit-address screens call (the menu hides the bar). */
internal fun ActionBar.f() = hide()
