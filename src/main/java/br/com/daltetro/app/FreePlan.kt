/*
 * Holds the free-plan client limit and the product identifiers for unlimited clients, and decides
 * whether another client may be added.
 */
package br.com.daltetro.app

object FreePlan {
    const val FREE_CLIENT_LIMIT = 10

    const val SUBSCRIPTION_PRODUCT = "clientes_ilimitados_mensal"
    const val LIFETIME_PRODUCT = "clientes_ilimitados_vitalicio"

    /**
     * A verified premium user always passes; otherwise 9 active gives true and 10 gives false.
     */
    fun canAddClient(currentActive: Int, backendVerifiedPremium: Boolean): Boolean =
        backendVerifiedPremium || currentActive < FREE_CLIENT_LIMIT
}
