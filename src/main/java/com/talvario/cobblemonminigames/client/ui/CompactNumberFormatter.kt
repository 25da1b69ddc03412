/*
 * Shortens non-negative counts to labels such as 1.2k or 3M. The suffixes and the decimal
 * separator depend on the client's language code. The public overload reads the current language
 * and passes it to the internal one. Values below 1000 print in full.
 */
package com.talvario.cobblemonminigames.client.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import java.util.Locale

@Environment(EnvType.CLIENT)
object CompactNumberFormatter {
    fun format(value: Long): String {
        // Lowercasing with Locale.ROOT keeps the es_/pt_ prefix checks independent of case and of
        // the default locale.
        val language = class_310.method_1551().method_1526().method_4669().lowercase(Locale.ROOT)
        return format(value, language)
    }

    internal fun format(value: Long, languageCode: String): String {
        // Negative values print as 0.
        val amount = value.coerceAtLeast(0L)
        // Spanish and Portuguese use "mil" suffixes and a comma as decimal separator.
        val latin = languageCode.startsWith("es_") || languageCode.startsWith("pt_")
        // Units are checked from largest to smallest: 1_500_000 in Spanish gives 1,5M, and
        // 2_000_000_000 in English gives 2B.
        return when {
            amount >= BILLION -> scaled(amount, BILLION, if (latin) "mil M" else "B", latin)
            amount >= MILLION -> scaled(amount, MILLION, "M", latin)
            amount >= THOUSAND -> scaled(amount, THOUSAND, if (latin) "mil" else "k", latin)
            else -> amount.toString()
        }
    }

    // Shows one decimal digit only while the whole part is a single digit.
    private fun scaled(value: Long, divisor: Long, suffix: String, localizedDecimal: Boolean): String {
        val whole = value / divisor
        // The tenth digit is truncated, not rounded, so 1_999 gives 1.9k. From 10 upward no
        // decimal is shown, so 12_345 gives 12k.
        val decimal = if (whole < 10L) ((value % divisor) * 10 / divisor).toInt() else 0
        // A zero tenth drops the separator, so 1_000 and 1_050 both give 1k.
        if (decimal == 0) return "$whole$suffix"
        val separator = if (localizedDecimal) "," else "."
        return "$whole$separator$decimal$suffix"
    }

    private const val THOUSAND = 1_000L
    private const val MILLION = 1_000_000L
    private const val BILLION = 1_000_000_000L
}
