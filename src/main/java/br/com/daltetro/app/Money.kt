/*
 * Converts between amounts the user types in Brazilian reais and whole cents held as Long. parse
 * strips the symbol and spaces, normalizes the separators, validates the text and converts it
 * exactly, and format renders cents in the pt-BR currency style.
 */
package br.com.daltetro.app

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.NumberFormat
import java.util.Locale

object Money {
    fun parse(value: String): Long {
        val cleaned = value.trim().replace("R$", "").replace("\u00A0", " ").replace("\u202F", " ").replace(" ", "")
        require(cleaned.isNotBlank()) { "Informe o valor." }
        // Aceita "12,50" e tambem "12.50"; havendo virgula, os pontos sao tratados como separador de milhar.
        // Os centavos sao calculados por BigDecimal.
        val normalized = if (cleaned.contains(',')) cleaned.replace(".", "").replace(',', '.') else cleaned
        // Allows up to nine integer digits and at most two decimals, so "1.234,5" becomes "1234.5"
        // and passes, while "1.234" with no comma has three decimals and fails.
        require(Regex("""\d{1,9}(\.\d{1,2})?""").matches(normalized)) { "Valor inválido. Exemplo: 12,50" }
        // "1234.5" becomes 123450, and because the regex allows at most two decimals, UNNECESSARY
        // never has to round.
        val cents = BigDecimal(normalized).movePointRight(2).setScale(0, RoundingMode.UNNECESSARY).longValueExact()
        // Rejects zero amounts such as "0,00".
        require(cents > 0) { "O valor precisa ser positivo." }
        return cents
    }

    /**
     * Swaps the no-break spaces the locale may emit for ordinary spaces.
     */
    fun format(cents: Long): String = NumberFormat.getCurrencyInstance(Locale.forLanguageTag("pt-BR"))
        .format(BigDecimal.valueOf(cents, 2))
        .replace("\u00A0", " ")
        .replace("\u202F", " ")
}
