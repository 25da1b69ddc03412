/*
 * Client-only debug panel for the slot machine that wraps a GameDebugOverlay. The wrapper gives it
 * "-1" and "+1" buttons bound to the two bolt debug codes, plus two status lines built from the
 * supplied lambdas. Rendering and clicks go straight to the wrapped overlay, and sendAction is
 * handed to it as well.
 */
package com.talvario.cobblemonminigames.games.slotmachine.debug

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.client.debug.DebugAction
import com.talvario.cobblemonminigames.client.debug.GameDebugOverlay
import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
class SlotMachineDebugOverlay(
    bolts: () -> Int,
    reelTimeProbability: () -> Double,
    sendAction: (Int) -> Unit
) {
    private val overlay = GameDebugOverlay(
        ArcadeGame.SLOT_MACHINE,
        88,
        2,
        listOf(
            DebugAction("-1", SlotMachineDebugActions.REMOVE_BOLT),
            DebugAction("+1", SlotMachineDebugActions.ADD_BOLT)
        ),
        {
            // The lines are rebuilt on each call, so they read the bolts and probability fresh.
            // The probability gets a % sign without being multiplied, so 12.34 shows as "RT:
            // 12.3%".
            listOf(
                "Bolts: ${bolts()}",
                "RT: %.1f%%".format(reelTimeProbability())
            )
        },
        sendAction
    )

    fun render(graphics: class_332, font: class_327, viewport: LogicalViewport) {
        overlay.render(graphics, font, viewport)
    }

    fun mouseClicked(mouseX: Int, mouseY: Int, viewport: LogicalViewport): Boolean {
        return overlay.mouseClicked(mouseX, mouseY, viewport)
    }
}
