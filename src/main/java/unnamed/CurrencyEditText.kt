package unnamed

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An amount field: what is typed is shown with the currency symbol and, when the delimiter is on,
 * thousands grouped by the separator ("$ 10.000"); the text kept is the formatted one.
 */
class CurrencyEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private var currency = "$"
    private var delimiter = false
    private var spacing = false
    private var decimals = false
    private var separator = "."
    private var formatting = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (formatting || s == null) return
                val digits = s.toString().filter { it.isDigit() }
                val shown = if (digits.isEmpty()) "" else currency + (if (spacing) " " else "") + group(digits.trimStart('0').ifEmpty { "0" })
                if (shown != s.toString()) {
                    formatting = true
                    setText(shown)
                    setSelection(shown.length)
                    formatting = false
                }
            }
        })
    }

    private fun group(digits: String): String =
        if (!delimiter) digits else digits.reversed().chunked(3).joinToString(separator).reversed()

    fun setCurrency(symbol: String) { currency = symbol }
    fun setDelimiter(on: Boolean) { delimiter = on }
    fun setSpacing(on: Boolean) { spacing = on }
    fun setDecimals(on: Boolean) { decimals = on }
    fun setSeparator(value: String) { separator = value }

    /** Back to the field's normal look (no error shown). */
    fun setDefaultStyle() {
        error = null
    }
}
