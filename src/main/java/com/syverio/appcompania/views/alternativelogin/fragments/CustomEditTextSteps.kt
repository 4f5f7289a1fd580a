package com.syverio.appcompania.views.alternativelogin.fragments

import android.content.res.ColorStateList
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.syverio.appcompania.views.utilities.CustomEditText

// The alternative login's form fields (CustomEditText) under the calls its screens make.

fun CustomEditText.setMaxLength(length: Int) {
    maxLength = length
}

fun CustomEditText.setMinLength(length: Int) {
    minLength = length
}

/** The last field of the form (its keyboard closes the form). */
fun CustomEditText.setLast(isLast: Boolean) {
    last = isLast
}

fun CustomEditText.clearError() = resetError()

/** Marks the field as wrong without a text of its own (the form says why elsewhere). */
fun CustomEditText.showError() = showError(" ")

/** The colour of the field's box, e.g. green when it is right and red when it is wrong. */
fun CustomEditText.setBorderColor(@ColorRes color: Int) {
    val value = ContextCompat.getColor(context, color)
    boxStrokeColor = value
    setBoxStrokeColorStateList(ColorStateList.valueOf(value))
}

/** A flag read as a message: null or false is "no error". */
fun Boolean?.isNullOrEmpty(): Boolean = this != true

