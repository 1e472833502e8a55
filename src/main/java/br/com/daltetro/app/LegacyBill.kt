/*
 * Holds one installment record with money totals; remaining never drops below zero.
 */
package br.com.daltetro.app

data class LegacyBill(val id:String,val saleId:String,val clientId:String,val name:String,
    val description:String,val due:String,val number:Int,val total:Long,val paid:Long) {
    val remaining get()=(total-paid).coerceAtLeast(0L)
}
