package unnamed

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/** Amounts as the wallet shows them: thousands grouped with dots, e.g. "42000.0" as "42.000". */
object CurrencyUtils {
    fun getFormattedAmount(amount: String): String {
        val value = amount.toDoubleOrNull() ?: return amount
        val symbols = DecimalFormatSymbols(Locale("es", "CO")).apply { groupingSeparator = '.'; decimalSeparator = ',' }
        return DecimalFormat("#,##0.##", symbols).format(value)
    }
}
