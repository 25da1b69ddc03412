package com.talvario.cobblemonminigames.games.blockstacker

import com.talvario.cobblemonminigames.client.navigation.ClientScreenRouter
import com.talvario.cobblemonminigames.games.blockstacker.network.BlockStackerStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object BlockStackerClient {
	fun open() {
		ClientScreenRouter.openIfAbsent { BlockStackerScreen() }
	}

	fun update(packet: BlockStackerStatePacket) {
		// Only an open block stacker screen takes the state; on "QUIT" applyState closes it
		// without sending a quit back.
		ClientScreenRouter.update<BlockStackerScreen> { applyState(packet) }
	}
}
