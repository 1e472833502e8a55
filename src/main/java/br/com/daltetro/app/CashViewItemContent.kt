package br.com.daltetro.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier

/**
 * Draws each ReversalOverview as a full-width card. The index must be within items, or the lookup
 * throws.
 */
class CashViewItemContent(
    private val items: List<ReversalOverview>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When bits 1-2 are zero the caller gave no change info, so the composer is asked: 4 means
        // the scope changed, 2 means it did not.
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Bits 4-5 work the same way for index: 32 means changed, 16 means the same.
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips the item when neither the scope nor the index changed.
        if (composer.shouldExecute(dirty and 147 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            val entry = items[index]
            composer.startReplaceGroup(-769416310)
            sourceInformation(composer, "CN(r)*397@20836L302,397@20800L338:ModernScreens.kt#85uuhe")
            CardSurface(
                Modifier.fillMaxWidth(),
                rememberComposableLambda(-1651592248, true, CashViewCardContent(entry), composer, 54),
                composer,
                54,
                0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the card from the last composition.
            composer.skipToGroupEnd()
        }
    }
}
