package com.syverio.appcompania.views.alternativelogin.fragments

import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R

/** The checks of the alternative login's text fields. */
object CheckInputFragment {

    /** DEFAULT: a cellphone (digits only); PASSWORD: any text that is not empty. */
    enum class Mode { DEFAULT, PASSWORD }

    /**
     * The field's trimmed text when it passes the mode's check (and at most maxLength characters),
     * else null with the error shown on layout.
     */
    fun check(layout: TextInputLayout, editText: EditText, mode: Mode, maxLength: Long = Long.MAX_VALUE): String? {
        val text = editText.text?.toString().orEmpty().trim()
        val error = when {
            text.isEmpty() -> R.string.create_account_mandatory
            text.length > maxLength -> R.string.alternative_login_error_too_long
            mode == Mode.DEFAULT && !text.all { it.isDigit() } -> R.string.create_account_invalid_phone
            else -> null
        }
        layout.error = error?.let { layout.context.getString(it) }
        return if (error == null) text else null
    }
}

/** Checks a field of the screen (CheckInputFragment.check); its text when it passes, else null. */
fun Fragment.simpleTextChanged(layout: TextInputLayout, editText: EditText, mode: CheckInputFragment.Mode): String? =
    CheckInputFragment.check(layout, editText, mode)
