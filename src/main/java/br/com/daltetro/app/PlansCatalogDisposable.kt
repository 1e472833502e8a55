/*
 * Closes the held catalog when the disposable effect is disposed.
 */
package br.com.daltetro.app

import androidx.compose.runtime.DisposableEffectResult

private class PlansCatalogDisposable(
    private val catalog: PlayCatalog
) : DisposableEffectResult {
    override fun dispose() {
        catalog.close()
    }
}
