package com.talvario.cobblemonminigames.games.blockstacker

import com.talvario.cobblemonminigames.client.navigation.ClientScreenRouter
import com.talvario.cobblemonminigames.games.blockstacker.network.BlockStackerStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object BlockStackerClient {
	fun open() {
		val router = ClientScreenRouter
		router.openIfAbsent { BlockStackerScreen() }
	}

	fun update(packet: BlockStackerStatePacket) {
		// A "QUIT" message closes the screen instead of applying state.
		if (packet.message == "QUIT") {
			ClientScreenRouter.close<BlockStackerScreen>()
		} else {
			val router = ClientScreenRouter
			// Any other packet applies its state; the factory covers no screen being open.
			router.updateOrOpen({ BlockStackerScreen() }) {
				applyState(packet)
			}
		}
	}
}
