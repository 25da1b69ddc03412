/*
 * Carries a snapshot of the gacha screen state and passes it whole to GachaClient.update on
 * receipt: balance, wager limits, machine and phase, odds in basis points, and the latest result.
 * Fields are read back purely by position, so the codec's writer and reader list them in exactly
 * the same order, and any new field must be added to both at the same spot. The writer trims lists
 * to fixed caps. The reader clamps basis-point fields to 0..10,000 and rejects a bad aspect count.
 */
package com.talvario.cobblemonminigames.games.gacha.network

import com.talvario.cobblemonminigames.games.gacha.GachaClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class GachaStatePacket(
    val balance: Long,
    val wager: Int,
    val minWager: Int,
    val maxWager: Int,
    val machine: Int,
    val phase: Int,
    val phaseTicks: Int,
    val newChanceBasisPoints: Int,
    val showsNewChance: Boolean,
    val rarestItem: class_1799,
    val rarestItemBasisPoints: Int,
    val rarityBasisPoints: List<Int>,
    val resultSpecies: String,
    val resultAspects: List<String>,
    val resultRarity: Int,
    val resultIsNew: Boolean,
    val resultShiny: Boolean,
    val resultSpecialAspect: Boolean,
    val resultItem: class_1799,
    val resultItemQuantity: Int,
    val message: String,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        GachaClient.update(this)
    }

    companion object {
        val TYPE: class_8710.class_9154<GachaStatePacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "gacha_state")
        )
        /**
         * Number of rarity values always sent; the writer and the reader both depend on it, so
         * changing it changes the packet layout.
         */
        private const val RARITY_COUNT = 4
        /**
         * Cap on aspect strings: the writer truncates anything past it, while readAspects throws
         * on a larger count instead.
         */
        private const val MAX_ASPECTS = 16

        val STREAM_CODEC: class_9139<class_9129, GachaStatePacket> = class_9139.method_56437(
            { buffer: class_9129, packet: GachaStatePacket ->
                buffer.method_10791(packet.balance)
                buffer.method_10804(packet.wager)
                buffer.method_10804(packet.minWager)
                buffer.method_10804(packet.maxWager)
                buffer.method_10804(packet.machine)
                buffer.method_10804(packet.phase)
                buffer.method_10804(packet.phaseTicks)
                buffer.method_10804(packet.newChanceBasisPoints)
                buffer.method_52964(packet.showsNewChance)
                class_1799.field_49268.encode(buffer, packet.rarestItem)
                buffer.method_10804(packet.rarestItemBasisPoints)
                // With six entries, only the first four are written and the padding below adds
                // none; with two entries, both go out, followed by two zeros.
                packet.rarityBasisPoints.take(RARITY_COUNT).forEach(buffer::method_10804)
                // Pad with zeros so the reader always gets exactly RARITY_COUNT values
                repeat((RARITY_COUNT - packet.rarityBasisPoints.size).coerceAtLeast(0)) {
                    buffer.method_10804(0)
                }
                buffer.method_10788(packet.resultSpecies, 128)
                // Capped the same way as the take on the next line, so the declared count always
                // matches the number of strings that follow.
                buffer.method_10804(packet.resultAspects.size.coerceAtMost(MAX_ASPECTS))
                packet.resultAspects.take(MAX_ASPECTS).forEach { buffer.method_10788(it, 64) }
                buffer.method_10804(packet.resultRarity)
                buffer.method_52964(packet.resultIsNew)
                buffer.method_52964(packet.resultShiny)
                buffer.method_52964(packet.resultSpecialAspect)
                class_1799.field_49268.encode(buffer, packet.resultItem)
                buffer.method_10804(packet.resultItemQuantity)
                buffer.method_10788(packet.message, 32)
            },
            { buffer: class_9129 ->
                GachaStatePacket(
                    balance = buffer.method_10792(),
                    wager = buffer.method_10816(),
                    minWager = buffer.method_10816(),
                    maxWager = buffer.method_10816(),
                    machine = buffer.method_10816(),
                    phase = buffer.method_10816(),
                    phaseTicks = buffer.method_10816(),
                    newChanceBasisPoints = buffer.method_10816(),
                    showsNewChance = buffer.readBoolean(),
                    rarestItem = class_1799.field_49268.decode(buffer),
                    rarestItemBasisPoints = buffer.method_10816().coerceIn(0, 10_000),
                    rarityBasisPoints = List(RARITY_COUNT) { buffer.method_10816().coerceIn(0, 10_000) },
                    resultSpecies = buffer.method_10800(128),
                    resultAspects = readAspects(buffer),
                    resultRarity = buffer.method_10816(),
                    resultIsNew = buffer.readBoolean(),
                    resultShiny = buffer.readBoolean(),
                    resultSpecialAspect = buffer.readBoolean(),
                    resultItem = class_1799.field_49268.decode(buffer),
                    resultItemQuantity = buffer.method_10816(),
                    message = buffer.method_10800(32),
                )
            }
        )

        /**
         * A count outside 0..MAX_ASPECTS makes require throw, rather than allocating a list for a
         * corrupt size; a count of 0 yields an empty list. Each aspect is read with the writer's
         * 64 limit.
         */
        private fun readAspects(buffer: class_9129): List<String> {
            val count = buffer.method_10816()
            require(count in 0..MAX_ASPECTS) { "Gacha aspect count out of bounds: $count" }
            return List(count) { buffer.method_10800(64) }
        }
    }
}
