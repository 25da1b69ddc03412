/*
 * Registers the /cobblemonminigames command tree with Brigadier and implements the executors
 * behind it. register builds a single root literal and attaches several kinds of branches to it.
 * Screen-opening branches cover the general screens, each pinball table (added twice) and each
 * gacha machine, and all of them are built by openScreenCommand. Admin branches cover reload and
 * givecoins, and two client-reload branches only send a packet. Every screen branch ends in
 * openScreen, which calls a MachineLauncher once per target and returns how many launches
 * succeeded. givecoins goes through CoinEconomy and routes failures to notifyGiveCoinsFailure, and
 * reload re-reads DefaultConfig and compares the recipe flags taken before and after.
 */
package com.talvario.cobblemonminigames.command

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.core.ArcadeGame
import com.talvario.cobblemonminigames.arcade.economy.CoinEconomy
import com.talvario.cobblemonminigames.arcade.economy.CoinGrantResult
import com.talvario.cobblemonminigames.arcade.machine.MachineLauncher
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.config.ReloadClientConfigPacket
import com.talvario.cobblemonminigames.config.ReloadKeybindsPacket
import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import com.talvario.cobblemonminigames.games.pinball.PinballTable
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext

import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform

import net.minecraft.class_124
import net.minecraft.class_2168
import net.minecraft.class_2170
import net.minecraft.class_2186
import net.minecraft.class_2561
import net.minecraft.class_3222

/**
 * Holds no mutable state, since OPENABLE_SCREENS is fixed at initialisation and every other member
 * is an executor or helper reached from the tree that register builds.
 */
object ArcadeCommand {
    // Screens opened by the /cobblemonminigames <id> [targets] commands.
    private val OPENABLE_SCREENS: List<Pair<String, MachineLauncher>> = listOf(
        "home" to MachineLauncher.HOME,
        "shop" to MachineLauncher.game(ArcadeGame.SHOP),
        "roulette" to MachineLauncher.game(ArcadeGame.ROULETTE),
        "slotmachine" to MachineLauncher.game(ArcadeGame.SLOT_MACHINE),
        "blockstacker" to MachineLauncher.game(ArcadeGame.BLOCK_STACKER),
        "snake" to MachineLauncher.game(ArcadeGame.SNAKE),
        "flappybird" to MachineLauncher.game(ArcadeGame.FLAPPY_BIRD),
        "derby" to MachineLauncher.game(ArcadeGame.DERBY),
        "voltorbflip" to MachineLauncher.game(ArcadeGame.VOLTORB_FLIP),
        "blackjack" to MachineLauncher.game(ArcadeGame.BLACKJACK),
    )

    /**
     * Builds the whole tree on one root builder and registers it once at the end, so every branch
     * must be attached before the dispatcher call.
     */
    fun register(dispatcher: CommandDispatcher<class_2168>) {
        val root = class_2170.method_9247("cobblemonminigames")

        // <editor-fold desc="CobblemonMinigames">
        // /cobblemonminigames pinball <id> — OP-gated launcher aliases for the pinball tables
        val pinballRoot = class_2170.method_9247("pinball")
            .requires { it.method_9259(2) }
        // Each pinball table id becomes a child of the pinball literal, and the label passed along
        // is the full "pinball <id>" path so that feedback names the subcommand as typed.
        for (pinballTable in PinballTable.entries) {
            pinballRoot.then(
                openScreenCommand(
                    pinballTable.id,
                    "pinball ${pinballTable.id}",
                    MachineLauncher.pinball(pinballTable),
                )
            )
        }
        // The pinball literal requires permission level 2, and each child built by
        // openScreenCommand requires it again, so both checks apply to this path.
        root.then(pinballRoot)

        // /cobblemonminigames <id> / targets — open screens manually (with optional target players)
        for ((id, launcher) in OPENABLE_SCREENS) {
            // For these screens the literal id also serves as the label shown in feedback
            // messages.
            root.then(openScreenCommand(id, id, launcher))
        }

        // /cobblemonminigames <commandId> — direct pinball launch commands.
        for (pinballTable in PinballTable.entries) {
            // The same tables are reachable a second time directly under the root through their
            // commandId, using an identical launcher but a different literal and label.
            root.then(
                openScreenCommand(
                    pinballTable.commandId,
                    pinballTable.commandId,
                    MachineLauncher.pinball(pinballTable),
                )
            )
        }

        // /cobblemonminigames gacha <id> / targets — OP-gated gacha aliases for the gacha machines
        val gachaRoot = class_2170.method_9247("gacha")
            .requires { it.method_9259(2) }
        // Mirrors the pinball block: each gacha machine id hangs under a level-2 gacha literal and
        // gets the label "gacha <id>".
        for (machine in GachaMachine.entries) {
            gachaRoot.then(
                openScreenCommand(
                    machine.id,
                    "gacha ${machine.id}",
                    MachineLauncher.gacha(machine),
                )
            )
        }
        root.then(gachaRoot)

        // /cobblemonminigames reload — OP-gated config reload
        root.then(
            class_2170.method_9247("reload")
            .requires { it.method_9259(2) }
            .executes(::reloadConfig)
        )

        // /cobblemonminigames givecoins <quantity> <user> — OP-gated Arcade coin admin tool
        root.then(
            class_2170.method_9247("givecoins")
            .requires { it.method_9259(2) }
            .then(
                class_2170.method_9244("quantity", IntegerArgumentType.integer(1))
                    .then(
                        class_2170.method_9244("user", class_2186.method_9305())
                            .executes(::giveCoins)
                    )
            )
        )

        // /cobblemonminigames reloadkeybind — asks the executing player's client to reload its keybinds
        root.then(
            class_2170.method_9247("reloadkeybind")
            .executes(::reloadKeybind)
        )

        // /cobblemonminigames reloadclient — asks the executing player's client to reload its client.yml
        root.then(
            class_2170.method_9247("reloadclient")
            .executes(::reloadClientConfig)
        )

        // Brigadier builds the node tree from the builder here, so any child added to root after
        // this call would not be part of the registered command.
        dispatcher.register(
            root
        )
        // </editor-fold>
    }

    /**
     * Builds `<id> [targets]` for one screen: with no targets arg the executor opens it for the
     * executing player; with targets it opens it for every resolved player.
     */
    private fun openScreenCommand(
        id: String,
        label: String,
        launcher: MachineLauncher,
    ): LiteralArgumentBuilder<class_2168> =
        class_2170.method_9247(id)
            .requires { it.method_9259(2) }
            .executes { ctx ->
                openScreen(ctx.source, label, launcher, listOf(ctx.source.method_9207()))
            }
            .then(
                class_2170.method_9244("targets", class_2186.method_9308())
                    .executes { ctx ->
                        openScreen(
                            ctx.source,
                            label,
                            launcher,
                            class_2186.method_9312(ctx, "targets"),
                        )
                    }
            )

    /**
     * Opens a screen and reports back to the source: if no target got it the failure is shown in red,
     * otherwise a green success message with the number of targets it was opened for.
     */
    private fun openScreen(
        source: class_2168,
        label: String,
        launcher: MachineLauncher,
        targets: Collection<class_3222>,
    ): Int {
        // count calls launch for every target and tallies only those that returned true, so one
        // target that could not open does not stop the others.
        val opened = targets.count { launcher.launch(it) }
        // Zero covers both an empty target list and every launch being refused.
        if (opened == 0) {
            source.method_9213(
                class_2561.method_43469(
                    "text.cobblemonminigames.command.open.failed",
                    label,
                ).method_27692(class_124.field_1061)
            )
            // A zero return marks the command as failed, matching the error message sent just
            // above.
            return 0
        }

        // The success message carries the number of targets that opened the screen, for example 2
        // out of 3 selected players.
        source.method_9226({
            class_2561.method_43469(
                "text.cobblemonminigames.command.open.success",
                label,
                opened,
            ).method_27692(class_124.field_1060)
        }, false)
        // Returning the opened count makes the command result equal the number of players who got
        // the screen.
        return opened
    }

    /**
     * Handles givecoins after Brigadier has parsed both arguments. The target player sees a
     * received message and the source sees success feedback only when the grant fully succeeds.
     */
    private fun giveCoins(context: CommandContext<class_2168>): Int {
        // The argument type set in register rejects values below 1, so quantity is always positive
        // here.
        val quantity = IntegerArgumentType.getInteger(context, "quantity")
        val player = class_2186.method_9315(context, "user")
        // The Int quantity is widened to Long to match the CoinEconomy API.
        val grantResult = CoinEconomy.tryGiveArcadeCoins(player, quantity.toLong())
        // On any non-SUCCESS result the executor itself gets no message from this path, only the
        // return value of 0, while the target and the log are informed.
        if (grantResult != CoinGrantResult.SUCCESS) {
            notifyGiveCoinsFailure(player, quantity, grantResult)
            return 0
        }

        player.method_43496(
            class_2561.method_43469(
                "text.cobblemonminigames.command.givecoins.received",
                quantity,
            ).method_27692(class_124.field_1060)
        )
        context.source.method_9226({
            class_2561.method_43469(
                "text.cobblemonminigames.command.givecoins.success",
                quantity,
                player.method_5476(),
            ).method_27692(class_124.field_1060)
        }, false)
        // Success returns 1 whatever the quantity, so the result does not reflect how many coins
        // were given.
        return 1
    }

    /**
     * Reports a failed delivery to BOTH sides, unlike a denied screen open: the target gets a red
     * chat message, and the server log records the skipped grant.
     */
    private fun notifyGiveCoinsFailure(player: class_3222, quantity: Int, result: CoinGrantResult) {
        // Picks the chat message for the target player from the result.
        val translationKey = when (result) {
            CoinGrantResult.NEEDS_COIN_CASE -> "text.cobblemonminigames.command.givecoins.no_space.no_coin_case"
            CoinGrantResult.NEEDS_COIN_CASE_OR_INVENTORY_SPACE -> "text.cobblemonminigames.command.givecoins.no_space"
            // SUCCESS is listed so that this when stays exhaustive without an else. It returns
            // early, although giveCoins never passes SUCCESS in.
            CoinGrantResult.SUCCESS -> return
        }
        player.method_43496(
            class_2561.method_43469(translationKey, quantity)
                .method_27692(class_124.field_1061)
        )

        // A second when produces an English reason for the server log, kept separate from the
        // translated chat key.
        val reason = when (result) {
            CoinGrantResult.NEEDS_COIN_CASE -> "inventory is full and the player has no Coin Case"
            CoinGrantResult.NEEDS_COIN_CASE_OR_INVENTORY_SPACE ->
                "the player's Coin Cases and inventory do not have enough capacity"
            CoinGrantResult.SUCCESS -> return
        }
        // The log names the player by their game profile name rather than their display name,
        // which is what the success feedback uses.
        MiniGamesArcade.LOGGER.warn(
            "Givecoins failed: could not give {} Arcade Coins to {} because {}; no coins were delivered.",
            quantity,
            player.method_7334().name,
            reason,
        )
    }

    /**
     * Has no permission requirement in register, so any player can run it, and it only sends
     * ReloadKeybindsPacket to that player's own connection.
     */
    private fun reloadKeybind(context: CommandContext<class_2168>): Int {
        val player = context.source.method_44023()
        // A source without a player, for example the server console, has no client to notify, so
        // the command fails with an error.
        if (player == null) {
            context.source.method_9213(
                class_2561.method_43470("This command can only be run by a player (it reloads your client's keybinds).")
                    .method_27692(class_124.field_1061)
            )
            return 0
        }

        NetworkManager.sendToPlayer(player, ReloadKeybindsPacket())
        return 1
    }

    /**
     * Follows the same pattern as reloadKeybind, but sends ReloadClientConfigPacket instead.
     */
    private fun reloadClientConfig(context: CommandContext<class_2168>): Int {
        val player = context.source.method_44023()
        if (player == null) {
            context.source.method_9213(
                class_2561.method_43470("This command can only be run by a player (it reloads your own client.yml).")
                    .method_27692(class_124.field_1061)
            )
            return 0
        }

        NetworkManager.sendToPlayer(player, ReloadClientConfigPacket())
        return 1
    }

    /**
     * Reloads DefaultConfig from the platform config folder. A loadConfig failure arrives through
     * the Result's onFailure branch, while exceptions thrown outside it, for example by
     * getConfigFolder or recipeSettings, are caught below.
     */
    private fun reloadConfig(context: CommandContext<class_2168>): Int {
        val source = context.source
        return try {
            // The snapshot must be taken before loadConfig replaces the DefaultConfig values,
            // otherwise the comparison afterwards would see no change.
            val previousRecipeSettings = recipeSettings()
            val configDir = Platform.getConfigFolder()
            // fold makes both outcomes produce the command's return value: 1 after success
            // feedback, or 0 after an error showing the exception message, or "Unknown error" when
            // that message is null.
            DefaultConfig.loadConfig(configDir).fold(
                onSuccess = {
                    warnIfRecipeRestartRequired(source, previousRecipeSettings)
                    source.method_9226(
                        {
                            class_2561.method_43471("text.cobblemonminigames.config_reloaded_success")
                                .method_27692(class_124.field_1060)
                        },
                        true
                    )
                    1
                },
                onFailure = { exception ->
                    source.method_9213(
                        class_2561.method_43469(
                            "text.cobblemonminigames.config_reloaded_failed",
                            exception.message ?: "Unknown error"
                        ).method_27692(class_124.field_1061)
                    )
                    0
                }
            )
        } catch (e: Exception) {
            // This catch path reports the failure with the same translation key as the onFailure
            // branch.
            source.method_9213(
                class_2561.method_43469(
                    "text.cobblemonminigames.config_reloaded_failed",
                    e.message
                ).method_27692(class_124.field_1061)
            )
            0
        }
    }

    /**
     * Only warns, because the new crafting flags are already stored in DefaultConfig but do not
     * apply until a restart.
     */
    private fun warnIfRecipeRestartRequired(
        source: class_2168,
        previousRecipeSettings: List<Boolean>,
    ) {
        // The lists are compared element by element, so flipping arcadeCoinCrafting from true to
        // false changes index 0 and triggers the warning. A machineCrafting map that gains or
        // loses an entry changes the list length and triggers it as well.
        if (previousRecipeSettings != recipeSettings()) {
            source.method_9226({
                class_2561.method_43470("Recipe crafting options apply after restarting the server or singleplayer world.")
                    .method_27692(class_124.field_1054)
            }, false)
        }
    }

    /**
     * Flattens the six fixed crafting flags plus every machineCrafting value into one list so that
     * two snapshots can be compared with a single equality check.
     */
    private fun recipeSettings(): List<Boolean> =
        listOf(
            DefaultConfig.arcadeCoinCrafting,
            DefaultConfig.arcadeMachineCrafting,
            DefaultConfig.basicGachaMachineCrafting,
            DefaultConfig.greatGachaMachineCrafting,
            DefaultConfig.ultraGachaMachineCrafting,
            DefaultConfig.masterGachaMachineCrafting,
        ) + DefaultConfig.machineCrafting.values
}
