/*
 * Splits a total into installments and computes monthly due dates for them.
 */
package br.com.daltetro.app

import java.time.LocalDate

object InstallmentMath {
    fun divide(totalCents: Long, number: Int): List<Long> {
        require(totalCents > 0 && number in 1..48 && totalCents >= number) { "Número de parcelas inválido." }
        val base = totalCents / number
        val extra = (totalCents % number).toInt()
        // For 1000 cents in 3 parts, base is 333 and extra is 1, giving [334, 333, 333]; the sum
        // always equals the total.
        return List(number) { index -> base + if (index < extra) 1 else 0 }
    }

    fun dueDates(first: LocalDate, number: Int): List<String> =
        (0 until number).map { first.plusMonths(it.toLong()).toString() }
}
