/*
 * Builds the client-only roulette debug panel by configuring a shared GameDebugOverlay with three
 * roulette action ids, a one-line status and the caller's sendAction callback. Rendering and
 * clicks are passed straight through to that overlay.
 */
package com.talvario.cobblemonminigames.games.roulette.debug

import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.client.debug.DebugAction
import com.talvario.cobblemonminigames.client.debug.GameDebugOverlay
import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_327
import net.minecraft.class_332

@Environment(EnvType.CLIENT)
class RouletteDebugOverlay(ballCount: () -> Int, sendAction: (Int) -> Unit) {
    /**
     * ballCount is called inside the status lambda rather than captured once, so the count is read
     * each time the overlay asks for status. The "/6" is fixed text, not a value taken from the
     * game.
     */
    private val overlay = GameDebugOverlay(
        game = ArcadeGame.ROULETTE,
        panelHeight = 64,
        // debug action ids
        actions = listOf(
            DebugAction("Fill", RouletteDebugActions.FILL),
            DebugAction("Stuck", RouletteDebugActions.STUCK),
            DebugAction("Clear", RouletteDebugActions.CLEAR)
        ),
        statusProvider = { listOf("balls ${ballCount()}/6") },
        sendAction = sendAction
    )

    /**
     * The same viewport is passed to rendering and to click handling, so both work from one
     * layout.
     */
    fun render(graphics: class_332, font: class_327, viewport: LogicalViewport) =
        overlay.render(graphics, font, viewport)

    fun mouseClicked(mouseX: Int, mouseY: Int, viewport: LogicalViewport) =
        overlay.mouseClicked(mouseX, mouseY, viewport)
}
