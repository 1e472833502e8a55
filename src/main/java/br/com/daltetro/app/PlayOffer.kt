/*
 * One Google Play product as shown: id, formatted price, buyability.
 */
package br.com.daltetro.app

data class PlayOffer(
    val productId: String,
    val price: String,
    val available: Boolean
)
