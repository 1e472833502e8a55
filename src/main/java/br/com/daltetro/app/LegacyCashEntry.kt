/*
 * Data holder for one cash entry, with a voided flag.
 */
package br.com.daltetro.app

data class LegacyCashEntry(val id:String,val kind:String,val category:String,val description:String,
    val amount:Long,val date:String,val voided:Boolean)
