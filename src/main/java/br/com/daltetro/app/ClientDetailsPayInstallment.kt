/*
 * Zero-argument callback that passes its installment to the pay function.
 */
package br.com.daltetro.app

private class ClientDetailsPayInstallment(private val pay: (Installment) -> Unit, private val inst: Installment) : () -> Unit { override fun invoke() { pay(inst) } }
