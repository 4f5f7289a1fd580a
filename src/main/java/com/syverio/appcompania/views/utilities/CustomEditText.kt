/*
 * Extends the material text field with declarative input checks read from XML attributes at
 * construction, so the same field can act as a mandatory, length-bounded, number-prefixed, email,
 * custom-regex or password input. The init block fills the flags and messages, and addView wires
 * focus, IME and text listeners onto the inner edit text once it is attached. validate runs the
 * checks in a fixed order and shows the first failing message, while isValid runs the same checks
 * silently. Every error change goes through the setError override, which keeps hasError and the
 * custom drawable state in step.
 */
package com.syverio.appcompania.views.utilities

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.syverio.appcompania.R
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Pattern
import unnamed.EmojiFilters
import unnamed.GetPermissionUseCase

class CustomEditText(context: Context, attrs: AttributeSet) :
    TextInputLayout(context, attrs) {


    /**
     * Read by onCreateDrawableState; changed only through setHasError so the drawable state is
     * refreshed on every change.
     */
    private var hasError=false
    private val errorStateSet = intArrayOf(R.attr.state_error)
    var maxLength =Int.MAX_VALUE;
    /**
     * Captured during construction so resetError can restore the end icon after showError or
     * showMandatoryError have replaced it with the error icon.
     */
    var endIcon = endIconDrawable
    var number = false
    var email = false
    var cc = false
    var mandatory = false
    /**
     * When true, addView attaches no focus or IME listeners, and validate and isValid skip every
     * check and return true.
     */
    var manual = false
    var passwordField = false
    var passwordValidate = false
    var last = false
    var forceIconError=false
    var acceptEmoji=false
    var infoTextErrorIsMandatory: CharSequence? = null
    var minLength = 0
    var infoTextErrorMessage: CharSequence? = null
    var infoTextErrorMessageMaxLength: CharSequence? = null
    var infoTextErrorMessageMinLength: CharSequence? = null
    var customRegex: CharSequence? = null
    /**
     * Stays -1 when the attribute is absent, which makes setAlpha leave the background alpha
     * alone.
     */
    var alphaFocused: Float?=null

    fun matchesRegex(text: String?, expression: String?): Boolean {
        val pattern = Pattern.compile(expression)
        val matcher = pattern.matcher(text)
        return matcher.matches()
    }

    fun showErrorMessage() {
        if(forceIconError){
            endIconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_ico_error)
        }
        error = infoTextErrorMessage
    }
    /**
     * Unlike showError, this takes no message and always uses the mandatory text.
     */
    fun showMandatoryError() {
        if(forceIconError){
            endIconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_ico_error)
        }
        error = infoTextErrorIsMandatory
    }

    /**
     * A single space is a non-null error, so setError turns the error state on while the visible
     * message stays blank.
     */
    fun showEmptyError() {
        error = " "//to show the error icon without the error message
        if(forceIconError){
            endIconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_ico_error)
        }
        if (childCount == 2) //if hes error then hide the last icon normal end icon
            getChildAt(1).visibility = GONE
    }

    /**
     * Checks in order: at least 8 characters, a digit, an ASCII upper-case and a lower-case
     * letter, then no whitespace. "Abcdefg1" passes; "Abcdefg 1" fails only on the last check.
     */
    fun isValidPassword(text: String): Boolean {
        if (text.length < 8) {
            return false
        }
        if (!matchesRegex(text, ".*\\d.*")) {
            return false
        }
        if (!matchesRegex(text, ".*[A-Z].*")) {
            return false
        }
        if (!matchesRegex(text, ".*[a-z].*")) {
            return false
        }
        return matchesRegex(text, ".*\\s.*").not()
    }

    /**
     * Stops at the first failing check and shows its message; the error is cleared only when every
     * enabled check passes.
     */
    fun validate(): Boolean {
        if (!manual) {
            if (mandatory) {
                if (editText != null && editText!!.text.length == 0) {
                    showError(infoTextErrorIsMandatory)
                    return false
                }
            }
            if (editText!!.text.length < minLength) {
                // The "{0}" placeholder becomes the limit: with minLength 3 and text "ab", the
                // message shows 3.
                showError(infoTextErrorMessageMinLength?.replace(Regex("\\{0\\}"), minLength.toString()))
                return false
            }
            if (editText!!.text.length > maxLength) {
                showError(infoTextErrorMessageMaxLength?.replace(Regex("\\{0\\}"), maxLength.toString()))
                return false
            }
            if (number) {
                // Empty text passes here; otherwise the first character must be '3', so "312"
                // passes and "512" fails.
                if (editText?.text.toString().isNotEmpty() && editText?.text.toString()[0] != '3') {
                    showError(infoTextErrorMessage)
                    return false
                }
            }
            if (email) {
                if (!Patterns.EMAIL_ADDRESS.matcher(editText?.text.toString()).matches()) {
                    showError(infoTextErrorMessage)
                    return false
                }
            }

            // Reached for any non-empty customRegex, whatever the other flags; the whole text must
            // match, not just a part of it.
            if (customRegex.isNullOrEmpty().not()) {
                if (!matchesCustomRegex(editText?.text.toString())) {
                    showError(infoTextErrorMessage)
                    return false
                }
            }
            if (passwordValidate) {
                if (!isValidPassword(editText?.text.toString())) {
                    showError(infoTextErrorMessage)
                    return false
                }
            }
            error = null
        }
        return true
    }

    /**
     * Same checks and order as validate but with no effect on the displayed error, so it can be
     * polled without changing the UI.
     */
    fun isValid(): Boolean {
        if (!manual) {
            if (mandatory) {
                if (editText != null && editText!!.text.length == 0) {
                    return false
                }
            }
            if (editText!!.text.length < minLength) {
                return false
            }
            if (editText!!.text.length > maxLength) {
                return false
            }
            if (number) {
                if (editText?.text.toString().isNotEmpty() && editText?.text.toString()[0] != '3') {
                    return false
                }
            }
            if (email) {
                if (!Patterns.EMAIL_ADDRESS.matcher(editText?.text.toString()).matches()) {
                    return false
                }
            }
            if (customRegex.isNullOrEmpty().not()) {
                if (!matchesCustomRegex(editText?.text.toString())) {
                    return false
                }
            }
            if (passwordValidate) {
                // Password is the last check, so its result is returned directly.
                return isValidPassword(editText?.text.toString())
            }
        }
        return true
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        // Starts unfocused, so a set alphaFocused dims the background right away.
        setAlpha(false)
        if (!manual) {
            editText?.onFocusChangeListener =
                View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                    setAlpha(hasFocus)
                    if (hasFocus.not()) {
                        // Validates when focus leaves the field, showing any error at that point.
                        validate()
                    }
                }

            editText?.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
                if (last) {
                    if (((actionId == EditorInfo.IME_ACTION_DONE) || (event?.keyCode == KeyEvent.KEYCODE_ENTER))) {
                        validate()
                    }
                }
                // Returning false lets the default IME action still run after validation.
                false
            }
        }
        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Setting text inside the watcher calls it again; the second pass finds nothing left
            // to trim, so the recursion stops there.
            override fun afterTextChanged(s: Editable) {
                // Clearing the field also clears any shown error.
                if (editText?.text.isNullOrEmpty()) {
                    setError(null)
                }
                if(email){
                    if (editText?.text?.length != editText?.text?.let { it.trim() }?.length) {
                        // Email text loses whitespace at both ends; setSelection keeps the cursor
                        // at the end after replacing the text.
                        editText?.setText(editText?.text?.let { it.trim() })
                        editText?.setSelection(editText?.text?.length!!)
                    }
                }else {
                    if (editText?.text?.length != editText?.text?.let { it.trimStart() }?.length) {
                        editText?.setText(editText?.text?.let { it.trimStart() })
                        editText?.setSelection(editText?.text?.length!!)
                    }
                    if (editText?.text != null) {
                        // Runs of trailing whitespace collapse to one space: "ab   " becomes "ab
                        // ", while a single trailing space is kept so words can still be typed.
                        if (editText!!.text.length - editText!!.text.trimEnd().length > 1) {
                            editText?.setText("${editText?.text?.let { it.trimEnd() }} ")
                            editText?.setSelection(editText?.text?.length!!)
                        }
                    }
                }
            }
        })
        if (!acceptEmoji) {
            val tempFilters: MutableCollection<InputFilter> = ArrayList()
            // The emoji filter goes first, ahead of any filters already on the edit text.
            tempFilters.addAll(arrayOf(EmojiFilters.filter))
            val oldFilters = editText?.filters ?: arrayOf()
            tempFilters.addAll(oldFilters)
            editText?.filters = tempFilters.toTypedArray()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is requested so mergeDrawableStates has room for the error state.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (hasError)
            mergeDrawableStates(drawableState, errorStateSet)
        return drawableState
    }

    fun setAlpha(b: Boolean) {
        if (alphaFocused != -1f) {
            if (!b) {
                // Unfocused background alpha scales alphaFocused to 0..255: 0.5 gives 127 after
                // truncation.
                editText?.background?.alpha = (alphaFocused!! * 255).toInt()
            } else {
                // Focused fields get a fully opaque background.
                editText?.background?.alpha = (1 * 255)
            }
        }
    }

    /**
     * Catches every error change, including the property assignments in this class, so hasError
     * always follows whether an error is set.
     */
    override fun setError(error: CharSequence?) {
        if (error==null) {
            setHasError(false)
        } else {
            setHasError(true)
        }
        super.setError(error)
    }
    fun setHasError(value:Boolean){
        hasError=value
        this.refreshDrawableState()
    }

    companion object {
        private val defaultFlag = 0
    }

    fun setCC(b: Boolean) {

    }

    /**
     * Puts back the end icon captured at construction only when the error icon could have replaced
     * it.
     */
    fun resetError(){
        if(forceIconError) {
            endIconDrawable = endIcon
        }
        error=null
    }
    fun showError(errorMessage : CharSequence?){
        if(forceIconError) {
            endIconDrawable = AppCompatResources.getDrawable(context, R.drawable.ic_ico_error)
        }
        error=errorMessage
    }
    fun setPassowrd(passwordStatus: Boolean){
        passwordField = passwordStatus
    }

    fun setPassowrdValidate(passwordValidation: Boolean) {
        passwordValidate = passwordValidation
    }

    /**
     * Compiles customRegex again on each call; matches() requires the whole text to match.
     */
    fun matchesCustomRegex(text: String?): Boolean {
        val pattern = Pattern.compile(customRegex.toString())
        val matcher = pattern.matcher(text)
        return matcher.matches()
    }

    init {
        // Indices below are positions in GetPermissionUseCase.customEditTextStyleable; each
        // default applies when the attribute is absent.
        val attributesArray = context.theme.obtainStyledAttributes(
            attrs,
            GetPermissionUseCase.customEditTextStyleable, //the styleable parent variable
            0,
            0
        )

        try {
            number = attributesArray.getBoolean(13, false)
            email = attributesArray.getBoolean(8, false)
            cc = attributesArray.getBoolean(7, false)
            mandatory = attributesArray.getBoolean(11, false)
            manual = attributesArray.getBoolean(12, false)
            passwordField = attributesArray.getBoolean(14, false)
            passwordValidate = attributesArray.getBoolean(15, false)
            last = attributesArray.getBoolean(10, false)
            forceIconError = attributesArray.getBoolean(9, false)
            acceptEmoji = attributesArray.getBoolean(
                0,
                false
            )
            infoTextErrorIsMandatory =
                attributesArray.getString(3)
            minLength = attributesArray.getInt(17, defaultFlag)
            // Falls back to the field's current value, Int.MAX_VALUE, so the length has no upper
            // bound unless set.
            maxLength = attributesArray.getInt(16, maxLength)
            infoTextErrorMessage =
                attributesArray.getString(4)
            infoTextErrorMessageMaxLength =
                attributesArray.getString(5)
            infoTextErrorMessageMinLength =
                attributesArray.getString(6)
            customRegex =
                attributesArray.getString(2)
            alphaFocused = attributesArray.getFloat(
                1,
                -1f
            )
            // Empty or missing messages fall back to the built-in strings, so the "{0}"
            // replacement in validate always has text to work on.
            if (infoTextErrorMessageMaxLength.isNullOrEmpty()) {
                infoTextErrorMessageMaxLength =
                    resources.getString(R.string.custom_edit_text_error_message_max_length)
            }
            if (infoTextErrorMessageMinLength.isNullOrEmpty()) {
                infoTextErrorMessageMinLength =
                    resources.getString(R.string.custom_edit_text_error_message_min_length)
            }
            if(passwordField) {
                // Password fields show no error icon.
                errorIconDrawable = null
            }
        } finally {
            // Recycled in finally so the typed array is released even if reading an attribute
            // throws.
            attributesArray.recycle()
        }
    }
}
