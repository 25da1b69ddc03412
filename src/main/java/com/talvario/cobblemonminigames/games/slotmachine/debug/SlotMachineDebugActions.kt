/*
 * Turns the two debug action codes into a change of one bolt on a slot machine session, kept
 * within 0 to maxBolts. It returns false only for codes it does not know, so a caller can pass
 * those on to other handling.
 */
package com.talvario.cobblemonminigames.games.slotmachine.debug

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.debug.ArcadeDebug
import com.talvario.cobblemonminigames.games.slotmachine.SlotMachineSession

import net.minecraft.class_3222

object SlotMachineDebugActions {
    const val REMOVE_BOLT = 10001
    const val ADD_BOLT = 10002

    fun handle(action: Int, player: class_3222, session: SlotMachineSession, maxBolts: Int): Boolean {
        val delta = when (action) {
            REMOVE_BOLT -> -1
            ADD_BOLT -> 1
            else -> return false
        }
        // A known code still returns true when debug is off or the reels are busy, so it is used
        // up and goes nowhere else.
        if (!ArcadeDebug.isEnabled(ArcadeGame.SLOT_MACHINE)) {
            return true
        }
        if (session.spinning || session.reelTimeActive) {
            return true
        }
        // For example, with maxBolts 5, ADD_BOLT takes 3 to 4 and leaves 5 at 5, while REMOVE_BOLT
        // leaves 0 at 0.
        session.pikaPowerBolts = (session.pikaPowerBolts + delta).coerceIn(0, maxBolts)
        session.message = "DEBUG BOLTS ${session.pikaPowerBolts}"
        MiniGamesArcade.LOGGER.info("SlotMachine debug bolts: player=${player.method_5477().string}, bolts=${session.pikaPowerBolts}")
        return true
    }
}
