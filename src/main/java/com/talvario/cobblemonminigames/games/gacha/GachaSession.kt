/*
 * Holds one player's gacha state: the chosen machine, the wager, the phase and its tick counter,
 * and the current pull's result with its pending award. open resets everything before setting the
 * machine and wager, while resume only reopens the screen and keeps the state. reset restores
 * every field to its default and relies on clearResult for the result fields.
 */
package com.talvario.cobblemonminigames.games.gacha

import com.talvario.cobblemonminigames.arcade.core.Session
import net.minecraft.class_1799

class GachaSession : Session() {
    var screenOpen: Boolean = false
    var machine: GachaMachine = GachaMachine.BASIC

    var phase: Int = 0
    var wager: Int = 0
    var phaseTicks: Int = 0

    var resultSpecies: String = ""
    var resultAspects: Set<String> = emptySet()
    var resultRarity: GachaRarity = GachaRarity.COMMON
    var resultIsNew: Boolean = false
    var resultShiny: Boolean = false
    var resultSpecialAspect: Boolean = false
    var resultItem: class_1799 = class_1799.field_8037
    var resultItemQuantity: Int = 0
    var pendingAward: PreparedGachaAward? = null
    var awardDelivered: Boolean = false

    var message: String = "READY"

    fun open(machine: GachaMachine, minWager: Int) {
        reset()
        this.machine = machine
        this.wager = minWager
        screenOpen = true
    }

    fun resume() {
        screenOpen = true
    }

    /**
     * A reveal counts as pending only when phase is not 0, the value reset restores, and an award
     * is still held.
     */
    fun hasPendingReveal(): Boolean = phase != 0 && pendingAward != null

    fun clearResult() {
        resultSpecies = ""
        resultAspects = emptySet()
        resultRarity = GachaRarity.COMMON
        resultIsNew = false
        resultShiny = false
        resultSpecialAspect = false
        resultItem = class_1799.field_8037
        resultItemQuantity = 0
        // Dropping pendingAward here makes hasPendingReveal return false even if phase stays
        // nonzero.
        pendingAward = null
        awardDelivered = false
    }

    override fun reset() {
        screenOpen = false
        machine = GachaMachine.BASIC
        phase = 0
        wager = 0
        phaseTicks = 0
        clearResult()
        message = "READY"
    }
}
