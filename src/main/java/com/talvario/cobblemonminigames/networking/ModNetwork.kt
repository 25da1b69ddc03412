/*
 * Connects every arcade payload to Architectury's NetworkManager: init sends client-to-server
 * action payloads through registerServerbound and server-to-client open, state, sync,
 * notification, sound and reload payloads through registerClientbound. Both helpers take a type, a
 * codec and a handler bound to the same payload class T, so a type paired with the wrong codec
 * fails to compile. Both also wrap the handler in context.queue, so each payload's handle runs as
 * a queued task rather than inside the receive callback. Only registerClientbound looks at the
 * platform environment; on a non-client environment it registers the type and codec with no
 * receiver.
 */
package com.talvario.cobblemonminigames.networking

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.economy.CoinCaseActionPacket
import com.talvario.cobblemonminigames.arcade.economy.CoinCaseUpdatePacket
import com.talvario.cobblemonminigames.arcade.economy.OpenCoinCasePacket
import com.talvario.cobblemonminigames.client.ui.notification.ArcadeRewardNotificationPacket
import com.talvario.cobblemonminigames.config.ReloadClientConfigPacket
import com.talvario.cobblemonminigames.config.ReloadKeybindsPacket
import com.talvario.cobblemonminigames.games.blackjack.network.BlackjackActionPacket
import com.talvario.cobblemonminigames.games.blackjack.network.BlackjackStatePacket
import com.talvario.cobblemonminigames.games.blackjack.network.OpenBlackjackPacket
import com.talvario.cobblemonminigames.games.blockstacker.network.BlockStackerActionPacket
import com.talvario.cobblemonminigames.games.blockstacker.network.BlockStackerStatePacket
import com.talvario.cobblemonminigames.games.blockstacker.network.OpenBlockStackerPacket
import com.talvario.cobblemonminigames.games.derby.network.DerbyActionPacket
import com.talvario.cobblemonminigames.games.derby.network.DerbyStatePacket
import com.talvario.cobblemonminigames.games.derby.network.OpenDerbyPacket
import com.talvario.cobblemonminigames.games.flappybird.network.FlappyBirdActionPacket
import com.talvario.cobblemonminigames.games.flappybird.network.FlappyBirdStatePacket
import com.talvario.cobblemonminigames.games.flappybird.network.OpenFlappyBirdPacket
import com.talvario.cobblemonminigames.games.gacha.network.GachaActionPacket
import com.talvario.cobblemonminigames.games.gacha.network.GachaStatePacket
import com.talvario.cobblemonminigames.games.gacha.network.OpenGachaPacket
import com.talvario.cobblemonminigames.games.pinball.PinballActionPacket
import com.talvario.cobblemonminigames.games.pinball.PinballStatePacket
import com.talvario.cobblemonminigames.games.roulette.network.OpenRoulettePacket
import com.talvario.cobblemonminigames.games.roulette.network.RouletteActionPacket
import com.talvario.cobblemonminigames.games.roulette.network.RouletteStatePacket
import com.talvario.cobblemonminigames.games.slotmachine.network.OpenSlotMachinePacket
import com.talvario.cobblemonminigames.games.slotmachine.network.SlotMachineActionPacket
import com.talvario.cobblemonminigames.games.slotmachine.network.SlotMachineReelSyncPacket
import com.talvario.cobblemonminigames.games.slotmachine.network.SlotMachineStatePacket
import com.talvario.cobblemonminigames.games.snake.network.OpenSnakePacket
import com.talvario.cobblemonminigames.games.snake.network.SnakeActionPacket
import com.talvario.cobblemonminigames.games.snake.network.SnakeStatePacket
import com.talvario.cobblemonminigames.games.voltorbflip.network.OpenVoltorbFlipPacket
import com.talvario.cobblemonminigames.games.voltorbflip.network.VoltorbFlipActionPacket
import com.talvario.cobblemonminigames.games.voltorbflip.network.VoltorbFlipStatePacket
import com.talvario.cobblemonminigames.home.ArcadeViewActionPacket
import com.talvario.cobblemonminigames.home.HomeActionPacket
import com.talvario.cobblemonminigames.home.OpenHomePacket
import com.talvario.cobblemonminigames.shop.network.OpenShopPacket
import com.talvario.cobblemonminigames.shop.network.ShopBuyPacket
import com.talvario.cobblemonminigames.shop.network.ShopBuyResultPacket
import com.talvario.cobblemonminigames.shop.network.ShopRegistrySyncPacket
import com.talvario.cobblemonminigames.sound.ArcadeSoundPacket
import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import dev.architectury.utils.Env
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Registers every arcade payload with its codec. On arrival the payload's own handle(context) runs;
 * it does the player and active-view checks. Each TYPE is paired with its own STREAM_CODEC, so
 * sender and receiver must agree on both.
 */
object ModNetwork {
    /**
     * Registration order here does not set handling order; each payload is routed by its own TYPE.
     * Nine games (Roulette, SlotMachine, Snake, FlappyBird, BlockStacker, Derby, VoltorbFlip,
     * Blackjack, Gacha) each have one serverbound action payload plus clientbound open and state
     * payloads, while Pinball has only action and state.
     */
    fun init() {
        // The Pinball pair is registered before the log line below, so that message does not mark
        // the start of registration.
        registerServerbound(
            PinballActionPacket.TYPE,
            PinballActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            PinballStatePacket.TYPE,
            PinballStatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // Printed once for each call to init; a second call would print it again and repeat every
        // registration after it.
        MiniGamesArcade.LOGGER.info("Registering network receivers for cobblemonminigames")

        // Every serverbound registration uses registerServerbound, which adds its receiver in
        // every environment, client or server.
        registerServerbound(
            RouletteActionPacket.TYPE,
            RouletteActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // Slot machine actions travel this way; the slot machine is the only game with an extra
        // clientbound payload, the reel sync further down.
        registerServerbound(
            SlotMachineActionPacket.TYPE,
            SlotMachineActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerServerbound(
            SnakeActionPacket.TYPE,
            SnakeActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerServerbound(
            FlappyBirdActionPacket.TYPE,
            FlappyBirdActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerServerbound(
            BlockStackerActionPacket.TYPE,
            BlockStackerActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerServerbound(
            DerbyActionPacket.TYPE,
            DerbyActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerServerbound(
            VoltorbFlipActionPacket.TYPE,
            VoltorbFlipActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerServerbound(
            BlackjackActionPacket.TYPE,
            BlackjackActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerServerbound(
            GachaActionPacket.TYPE,
            GachaActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // Home and arcade-view actions reach the server through the same queued path as the game
        // actions above.
        registerServerbound(
            HomeActionPacket.TYPE,
            HomeActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerServerbound(
            ArcadeViewActionPacket.TYPE,
            ArcadeViewActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // The buy request comes in here; the shop registers its open, registry sync and buy result
        // payloads clientbound further down.
        registerServerbound(
            ShopBuyPacket.TYPE,
            ShopBuyPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // Coin case actions arrive here, and the coin case is opened and updated by two
        // clientbound payloads near the end.
        registerServerbound(
            CoinCaseActionPacket.TYPE,
            CoinCaseActionPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // The clientbound section starts here; on a dedicated server each of these calls registers
        // only the type and codec, so none of these handlers runs there.
        registerClientbound(
            OpenRoulettePacket.TYPE,
            OpenRoulettePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            RouletteStatePacket.TYPE,
            RouletteStatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            OpenSlotMachinePacket.TYPE,
            OpenSlotMachinePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            SlotMachineStatePacket.TYPE,
            SlotMachineStatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // This third slot machine payload follows the same clientbound path as the open and state
        // payloads.
        registerClientbound(
            SlotMachineReelSyncPacket.TYPE,
            SlotMachineReelSyncPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            OpenSnakePacket.TYPE,
            OpenSnakePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            SnakeStatePacket.TYPE,
            SnakeStatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            OpenFlappyBirdPacket.TYPE,
            OpenFlappyBirdPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            FlappyBirdStatePacket.TYPE,
            FlappyBirdStatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            OpenBlockStackerPacket.TYPE,
            OpenBlockStackerPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            BlockStackerStatePacket.TYPE,
            BlockStackerStatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            OpenDerbyPacket.TYPE,
            OpenDerbyPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            DerbyStatePacket.TYPE,
            DerbyStatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            OpenVoltorbFlipPacket.TYPE,
            OpenVoltorbFlipPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            VoltorbFlipStatePacket.TYPE,
            VoltorbFlipStatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            OpenBlackjackPacket.TYPE,
            OpenBlackjackPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            BlackjackStatePacket.TYPE,
            BlackjackStatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            OpenGachaPacket.TYPE,
            OpenGachaPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            GachaStatePacket.TYPE,
            GachaStatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // The home screen payload, whose codec carries the enabled-game mask as one var-int.
        registerClientbound(
            OpenHomePacket.TYPE,
            OpenHomePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // The reward notification belongs to no single game and is registered next to the home
        // payload.
        registerClientbound(
            ArcadeRewardNotificationPacket.TYPE,
            ArcadeRewardNotificationPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            OpenShopPacket.TYPE,
            OpenShopPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // The shop's registry sync is one of the three clientbound shop payloads, alongside open
        // and buy result.
        registerClientbound(
            ShopRegistrySyncPacket.TYPE,
            ShopRegistrySyncPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            ShopBuyResultPacket.TYPE,
            ShopBuyResultPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        registerClientbound(
            OpenCoinCasePacket.TYPE,
            OpenCoinCasePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // Coin case updates come in with the same queued handling as the state payloads above.
        registerClientbound(
            CoinCaseUpdatePacket.TYPE,
            CoinCaseUpdatePacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // The reload payloads are empty. Their arrival reloads the client-side keybinds here and
        // the client config below, and the player is told whether it worked.
        registerClientbound(
            ReloadKeybindsPacket.TYPE,
            ReloadKeybindsPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // The sound payload is clientbound as well, so a dedicated server can encode it but never
        // handles it.
        registerClientbound(
            ArcadeSoundPacket.TYPE,
            ArcadeSoundPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }

        // The second of the two empty reload payloads; its handle reloads the client config.
        registerClientbound(
            ReloadClientConfigPacket.TYPE,
            ReloadClientConfigPacket.STREAM_CODEC,
        ) { packet, context -> packet.handle(context) }
    }

    /**
     * A C2S receiver is registered with no environment check, so both clients and dedicated
     * servers decode these action payloads.
     */
    private fun <T : class_8710> registerServerbound(
        type: class_8710.class_9154<T>,
        codec: class_9139<class_9129, T>,
        handler: (T, NetworkManager.PacketContext) -> Unit,
    ) {
        // The codec decodes the payload first, then the handler is queued along with the context,
        // so handle still has that context when it runs later.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, type, codec) { packet, context ->
            context.queue { handler(packet, context) }
        }
    }

    /**
     * Takes the same arguments as registerServerbound but branches on where the code is running.
     */
    private fun <T : class_8710> registerClientbound(
        type: class_8710.class_9154<T>,
        codec: class_9139<class_9129, T>,
        handler: (T, NetworkManager.PacketContext) -> Unit,
    ) {
        // Dedicated servers only register the payload type, without a receiver
        if (Platform.getEnvironment() == Env.CLIENT) {
            // Only a client environment gets an S2C receiver, which decodes with codec and queues
            // the handler.
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, type, codec) { packet, context ->
                context.queue { handler(packet, context) }
            }
        } else {
            // Registering the type with its codec here still lets the server encode and send this
            // payload even though it has no receiver for it.
            NetworkManager.registerS2CPayloadType(type, codec)
        }
    }
}
