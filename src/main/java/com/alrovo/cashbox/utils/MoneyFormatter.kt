/*
 * Formats Double amounts as money from shared settings set by configure: decimal count and symbol.
 * Both calls round to that count; one splits the grouped number at the locale's decimal separator,
 * the other builds a full currency string.
 */
package com.alrovo.cashbox.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object MoneyFormatter {
    data class MoneyParts(val major: String, val minor: String?)

    private var code: String = "USD"
    private var precision: Int = 0       // decimals
    var symbol: String = "$"   // currency symbol for full formatting
        private set

    /**
     * A null symbol comes from the currency code, which throws for an unknown code; before any
     * call, precision is 0 and symbol "$".
     */
    fun configure(code: String, symbol: String? = null, precision: Int = 0) {
        this.code = code
        this.symbol = symbol ?: Currency.getInstance(code).symbol
        this.precision = precision
    }

    // Splits an amount into its integer part and its decimal digits
    fun formatMoneyParts(
        amountRaw: Double,
        locale: Locale = Locale.US,
        rounding: RoundingMode = RoundingMode.HALF_DOWN
    ): MoneyParts {
        // Keep decimal precision based on the configured precision
        val bd = BigDecimal.valueOf(amountRaw).setScale(precision, rounding)

        // Build the numeric portion (no currency symbol)
        val symbols = DecimalFormatSymbols.getInstance(locale)
        // At precision 0 the pattern ends in a bare point, so 1234.5, rounded HALF_DOWN to 1234,
        // prints as "1,234.".
        val pattern = "#,##0." + "0".repeat(precision)
        val df = DecimalFormat(pattern, symbols)

        val numeric = df.format(bd)

        val decimalSep = symbols.decimalSeparator
        val decIdx = numeric.indexOf(decimalSep)

        val major = if (decIdx >= 0) numeric.substring(0, decIdx) else numeric
        // At precision 2, 1234.5 prints "1,234.50" and splits into "1,234" and "50"; at 0 the
        // trailing point yields a null minor.
        val minor = if (decIdx >= 0 && precision != 0) numeric.substring(decIdx + 1) else null

        return MoneyParts(major, minor)
    }

    // Full currency string (symbol + number)
    fun formatCurrencyFull(
        amountRaw: Double,
        locale: Locale = Locale.US,
        rounding: RoundingMode = RoundingMode.HALF_DOWN
    ): String {
        val bd = BigDecimal.valueOf(amountRaw).setScale(precision, rounding)
        val df = (NumberFormat.getCurrencyInstance(locale) as DecimalFormat).apply {
            // The symbols getter returns a copy, so the edited copy is set back.
            decimalFormatSymbols = decimalFormatSymbols.apply { currencySymbol = symbol }
            minimumFractionDigits = precision
            maximumFractionDigits = precision
        }
        return df.format(bd)
    }
}
