package br.com.daltetro.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Draws one ReceivableCard per OpenReceivable, with open, charge and receive callbacks bound to
 * that row.
 */
class ChargesViewItemContent(
    private val items: List<OpenReceivable>,
    private val onOpen: (Long) -> Unit,
    private val onCharge: (OpenReceivable) -> Unit,
    private val onReceive: (OpenReceivable) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override operator fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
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
            val row = items[index]
            composer.startReplaceGroup(-508408540)
            sourceInformation(
                composer,
                "CN(row)*336@17459L22,336@17491L15,336@17517L16,336@17433L101:ModernScreens.kt#85uuhe"
            )
            sourceInformationMarkerStart(
                composer,
                -1540420176,
                "CC(remember):ModernScreens.kt#9igjgp"
            )
            // The callback is rebuilt only when onOpen or the row changes. Otherwise the
            // remembered instance is reused, so the card sees the same lambda. Composer.Empty
            // means the slot has no value yet, as on first composition.
            var invalid = composer.changed(onOpen) or composer.changed(row)
            var rememberedLambda = composer.rememberedValue()
            if (invalid || rememberedLambda === Composer.Empty) {
                rememberedLambda = object : () -> Unit {
                    override operator fun invoke() {
                        // Open passes only the client id, while charge and receive pass the whole
                        // row.
                        onOpen.invoke(row.clientId)
                    }
                }
                composer.updateRememberedValue(rememberedLambda)
            }
            // The cast holds because only this kind of lambda is ever stored in this slot.
            val open = rememberedLambda as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(
                composer,
                -1540419159,
                "CC(remember):ModernScreens.kt#9igjgp"
            )
            // The three remember blocks read their slots in this fixed order. Reordering them
            // would hand each callback another one's stored value.
            invalid = composer.changed(onCharge) or composer.changed(row)
            rememberedLambda = composer.rememberedValue()
            if (invalid || rememberedLambda === Composer.Empty) {
                rememberedLambda = object : () -> Unit {
                    override operator fun invoke() {
                        onCharge.invoke(row)
                    }
                }
                composer.updateRememberedValue(rememberedLambda)
            }
            val charge = rememberedLambda as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(
                composer,
                -1540418326,
                "CC(remember):ModernScreens.kt#9igjgp"
            )
            invalid = composer.changed(onReceive) or composer.changed(row)
            rememberedLambda = composer.rememberedValue()
            if (invalid || rememberedLambda === Composer.Empty) {
                rememberedLambda = object : () -> Unit {
                    override operator fun invoke() {
                        onReceive.invoke(row)
                    }
                }
                composer.updateRememberedValue(rememberedLambda)
            }
            val receive = rememberedLambda as () -> Unit
            sourceInformationMarkerEnd(composer)
            ReceivableCard(
                row,
                open,
                charge,
                receive,
                composer,
                0,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps the card and its remembered callbacks as they were.
            composer.skipToGroupEnd()
        }
    }
}
