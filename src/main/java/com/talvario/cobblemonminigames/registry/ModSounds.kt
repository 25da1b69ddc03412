/*
 * Declares every sound entry of the mod against one Architectury DeferredRegister and keeps a
 * handle to each entry in a lateinit field. Nothing is built when the object loads. register()
 * fills each field with the RegistrySupplier that registerSound returns, which queues a factory
 * under the given name. Only after all entries are queued does it call SOUNDS.register() to pass
 * the register to the platform. Code elsewhere may read the fields only after register() has run,
 * because reading a lateinit field before assignment throws UninitializedPropertyAccessException.
 */
package com.talvario.cobblemonminigames.registry

import com.talvario.cobblemonminigames.MiniGamesArcade
import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier
import net.minecraft.class_2960
import net.minecraft.class_3414
import net.minecraft.class_7924

object ModSounds {

    /**
     * The namespace literal here matches the one registerSound passes into each factory, so the
     * key an entry is stored under and the identifier handed to its class_3414 agree. If the two
     * ever differ, the stored key and the built object disagree. class_7924.field_41225 picks the
     * registry these entries go into.
     */
    val SOUNDS: DeferredRegister<class_3414> =
        DeferredRegister.create("cobblemonminigames", class_7924.field_41225)

    /**
     * Each field from here down is assigned in register() and holds the RegistrySupplier, not the
     * class_3414 itself. Callers reach the built value through the supplier, so a field can be
     * stored or passed around before the registry has run the factory.
     */
    lateinit var ENABLED_BUTTON: RegistrySupplier<class_3414>
    lateinit var DISABLED_BUTTON: RegistrySupplier<class_3414>
    lateinit var ACTION_BUTTON: RegistrySupplier<class_3414>
    lateinit var SUCCESS_SOUND: RegistrySupplier<class_3414>
    lateinit var COMMON_REWARD: RegistrySupplier<class_3414>
    lateinit var UNCOMMON_REWARD: RegistrySupplier<class_3414>
    lateinit var RARE_REWARD: RegistrySupplier<class_3414>
    lateinit var ULTRA_RARE_REWARD: RegistrySupplier<class_3414>
    lateinit var TICK_SOUND: RegistrySupplier<class_3414>
    lateinit var GACHA_INSERT: RegistrySupplier<class_3414>
    lateinit var GACHA_KNOB: RegistrySupplier<class_3414>
    lateinit var GACHA_SHAKE: RegistrySupplier<class_3414>
    lateinit var GACHA_BALL_BOUNCE: RegistrySupplier<class_3414>
    lateinit var GACHA_BALL_OPEN: RegistrySupplier<class_3414>
    lateinit var GACHA_REVEAL: RegistrySupplier<class_3414>
    lateinit var SLOT_BET: RegistrySupplier<class_3414>
    lateinit var SLOT_REEL_STOP: RegistrySupplier<class_3414>
    lateinit var SLOT_PAYOUT_TICK: RegistrySupplier<class_3414>
    lateinit var SLOT_WIN: RegistrySupplier<class_3414>
    lateinit var SLOT_JACKPOT: RegistrySupplier<class_3414>
    lateinit var SLOT_TOO_BAD: RegistrySupplier<class_3414>
    lateinit var SLOT_EXPLOSION: RegistrySupplier<class_3414>
    lateinit var SLOT_GAME_CORNER: RegistrySupplier<class_3414>
    lateinit var SLOT_REEL_TIME: RegistrySupplier<class_3414>
    lateinit var ROULETTE_SELECT: RegistrySupplier<class_3414>
    lateinit var ROULETTE_BOO: RegistrySupplier<class_3414>
    lateinit var ROULETTE_BALL_ROLL: RegistrySupplier<class_3414>
    lateinit var ROULETTE_BALL_LAND: RegistrySupplier<class_3414>
    lateinit var ROULETTE_STUCK: RegistrySupplier<class_3414>
    lateinit var ROULETTE_FAIL: RegistrySupplier<class_3414>

    // Stacker sounds
    lateinit var STACKER_INTRO: RegistrySupplier<class_3414>
    lateinit var STACKER_DROP: RegistrySupplier<class_3414>
    lateinit var STACKER_ADVANCE: RegistrySupplier<class_3414>
    lateinit var STACKER_SELECT: RegistrySupplier<class_3414>
    lateinit var STACKER_POKENAV_ON: RegistrySupplier<class_3414>
    lateinit var STACKER_POKENAV_OFF: RegistrySupplier<class_3414>
    lateinit var STACKER_PRIZE: RegistrySupplier<class_3414>
    lateinit var STACKER_WIN: RegistrySupplier<class_3414>
    lateinit var STACKER_BGM_ROW7: RegistrySupplier<class_3414>
    lateinit var STACKER_BGM_ROW8: RegistrySupplier<class_3414>

    // Flappy sounds
    lateinit var FLAPPY_BUTTERFREE_CRY: RegistrySupplier<class_3414>
    lateinit var FLAPPY_FLAP: RegistrySupplier<class_3414>
    lateinit var FLAPPY_HIT: RegistrySupplier<class_3414>
    lateinit var FLAPPY_COUNTDOWN: RegistrySupplier<class_3414>
    lateinit var FLAPPY_START: RegistrySupplier<class_3414>
    /**
     * Eight score entries, C through C_HIGH, are registered under their lowercase field names.
     * Nothing in this object links them or orders them, so any choice among them is left to the
     * code that plays them.
     */
    lateinit var FLAPPY_SCORE_C: RegistrySupplier<class_3414>
    lateinit var FLAPPY_SCORE_D: RegistrySupplier<class_3414>
    lateinit var FLAPPY_SCORE_E: RegistrySupplier<class_3414>
    lateinit var FLAPPY_SCORE_F: RegistrySupplier<class_3414>
    lateinit var FLAPPY_SCORE_G: RegistrySupplier<class_3414>
    lateinit var FLAPPY_SCORE_A: RegistrySupplier<class_3414>
    lateinit var FLAPPY_SCORE_B: RegistrySupplier<class_3414>
    lateinit var FLAPPY_SCORE_C_HIGH: RegistrySupplier<class_3414>
    lateinit var FLAPPY_FAINT: RegistrySupplier<class_3414>
    lateinit var FLAPPY_GAME_OVER: RegistrySupplier<class_3414>
    lateinit var FLAPPY_HI_SCORE: RegistrySupplier<class_3414>
    lateinit var FLAPPY_BGM: RegistrySupplier<class_3414>
    /**
     * The Derby fields sit under the Flappy heading, but they are separate entries. Their keys
     * carry the derby_ prefix.
     */
    lateinit var DERBY_SELECT: RegistrySupplier<class_3414>
    lateinit var DERBY_BET_TICK: RegistrySupplier<class_3414>
    lateinit var DERBY_FAILURE: RegistrySupplier<class_3414>
    lateinit var DERBY_CONFIRM_BET: RegistrySupplier<class_3414>
    lateinit var DERBY_COUNTDOWN: RegistrySupplier<class_3414>
    lateinit var DERBY_GO: RegistrySupplier<class_3414>
    lateinit var DERBY_END: RegistrySupplier<class_3414>
    lateinit var DERBY_BGM: RegistrySupplier<class_3414>

    // Snake sounds
    lateinit var SNAKE_ONIX_CRY: RegistrySupplier<class_3414>
    lateinit var SNAKE_START: RegistrySupplier<class_3414>
    lateinit var SNAKE_BERRY: RegistrySupplier<class_3414>
    lateinit var SNAKE_WALL_HIT: RegistrySupplier<class_3414>
    lateinit var SNAKE_GAME_OVER: RegistrySupplier<class_3414>
    lateinit var SNAKE_BGM: RegistrySupplier<class_3414>

    /**
     * The Voltorb Flip and Blackjack groups follow the same pattern as the groups above. Each
     * field has a matching lowercase key with the game prefix, for example VOLTORB_FLIP_WIN under
     * voltorb_flip_win.
     */
    lateinit var VOLTORB_FLIP_SCROLL: RegistrySupplier<class_3414>
    lateinit var VOLTORB_FLIP_SELECT: RegistrySupplier<class_3414>
    lateinit var VOLTORB_FLIP_NOTE: RegistrySupplier<class_3414>
    lateinit var VOLTORB_FLIP_REVEAL: RegistrySupplier<class_3414>
    lateinit var VOLTORB_FLIP_EXPLOSION: RegistrySupplier<class_3414>
    lateinit var VOLTORB_FLIP_WIN: RegistrySupplier<class_3414>

    lateinit var BLACKJACK_CURSOR: RegistrySupplier<class_3414>
    lateinit var BLACKJACK_BLOCKED: RegistrySupplier<class_3414>
    lateinit var BLACKJACK_BET: RegistrySupplier<class_3414>
    lateinit var BLACKJACK_CONFIRM: RegistrySupplier<class_3414>
    lateinit var BLACKJACK_CHOICE: RegistrySupplier<class_3414>
    lateinit var BLACKJACK_DEAL: RegistrySupplier<class_3414>
    lateinit var BLACKJACK_NATURAL: RegistrySupplier<class_3414>
    lateinit var BLACKJACK_WIN: RegistrySupplier<class_3414>
    lateinit var BLACKJACK_LOSE: RegistrySupplier<class_3414>
    lateinit var BLACKJACK_PUSH: RegistrySupplier<class_3414>

    /**
     * Queues, under name, a factory lambda that builds the class_3414 with method_47908 from an
     * identifier made of the mod namespace and that same name. The lambda is deferred by the
     * register, so the sound object is created later rather than during this call. For example,
     * registerSound("slot_win") queues the key slot_win, and its factory receives
     * ("cobblemonminigames", "slot_win"). Because the name is used both as the key and inside the
     * identifier, one string fixes both, and the two cannot drift apart.
     */
    private fun registerSound(name: String): RegistrySupplier<class_3414> {
        return SOUNDS
            .register(name) { class_3414.method_47908(class_2960.method_60655("cobblemonminigames", name)) }
    }

    /**
     * Must run during mod setup before any field below is read; until then every field is
     * unassigned. Each line both queues an entry and stores its handle. The order among those
     * lines does not matter to the register, but all of them come before SOUNDS.register() at the
     * end.
     */
    fun register() {
        MiniGamesArcade.LOGGER.info("Registering custom sounds for cobblemonminigames")

        // The generic interface sounds have no game prefix, unlike the grouped entries that
        // follow. So their keys, such as enabled_button, are shared names that any screen can use.
        ENABLED_BUTTON = registerSound("enabled_button")
        DISABLED_BUTTON = registerSound("disabled_button")
        ACTION_BUTTON = registerSound("action_button")
        SUCCESS_SOUND = registerSound("success_sound")
        // The four reward fields do not map name-for-name to their keys. They register as common,
        // uncommon, rare and ultra_rare, without the _reward part of the field name, so any lookup
        // by key must use the short form.
        COMMON_REWARD = registerSound("common")
        UNCOMMON_REWARD = registerSound("uncommon")
        RARE_REWARD = registerSound("rare")
        ULTRA_RARE_REWARD = registerSound("ultra_rare")
        TICK_SOUND = registerSound("tick_sound")
        GACHA_INSERT = registerSound("gacha_insert")
        GACHA_KNOB = registerSound("gacha_knob")
        GACHA_SHAKE = registerSound("gacha_shake")
        GACHA_BALL_BOUNCE = registerSound("gacha_ball_bounce")
        GACHA_BALL_OPEN = registerSound("gacha_ball_open")
        GACHA_REVEAL = registerSound("gacha_reveal")
        SLOT_BET = registerSound("slot_bet")
        SLOT_REEL_STOP = registerSound("slot_reel_stop")
        SLOT_PAYOUT_TICK = registerSound("slot_payout_tick")
        SLOT_WIN = registerSound("slot_win")
        SLOT_JACKPOT = registerSound("slot_jackpot")
        SLOT_TOO_BAD = registerSound("slot_too_bad")
        SLOT_EXPLOSION = registerSound("slot_explosion")
        SLOT_GAME_CORNER = registerSound("slot_game_corner")
        SLOT_REEL_TIME = registerSound("slot_reel_time")
        ROULETTE_SELECT = registerSound("roulette_select")
        ROULETTE_BOO = registerSound("roulette_boo")
        ROULETTE_BALL_ROLL = registerSound("roulette_ball_roll")
        ROULETTE_BALL_LAND = registerSound("roulette_ball_land")
        ROULETTE_STUCK = registerSound("roulette_stuck")
        ROULETTE_FAIL = registerSound("roulette_fail")

        // Stacker sounds
        STACKER_INTRO = registerSound("stacker_intro")
        STACKER_DROP = registerSound("stacker_drop")
        STACKER_ADVANCE = registerSound("stacker_advance")
        STACKER_SELECT = registerSound("stacker_select")
        STACKER_POKENAV_ON = registerSound("stacker_pokenav_on")
        STACKER_POKENAV_OFF = registerSound("stacker_pokenav_off")
        STACKER_PRIZE = registerSound("stacker_prize")
        STACKER_WIN = registerSound("stacker_win")
        // The two row entries are distinct keys, stacker_bgm_row7 and stacker_bgm_row8. The
        // registry treats them as unrelated sounds, however they are used together.
        STACKER_BGM_ROW7 = registerSound("stacker_bgm_row7")
        STACKER_BGM_ROW8 = registerSound("stacker_bgm_row8")

        // Flappy sounds
        FLAPPY_BUTTERFREE_CRY = registerSound("flappy_butterfree_cry")
        FLAPPY_FLAP = registerSound("flappy_flap")
        FLAPPY_HIT = registerSound("flappy_hit")
        FLAPPY_COUNTDOWN = registerSound("flappy_countdown")
        FLAPPY_START = registerSound("flappy_start")
        FLAPPY_SCORE_C = registerSound("flappy_score_c")
        FLAPPY_SCORE_D = registerSound("flappy_score_d")
        FLAPPY_SCORE_E = registerSound("flappy_score_e")
        FLAPPY_SCORE_F = registerSound("flappy_score_f")
        FLAPPY_SCORE_G = registerSound("flappy_score_g")
        FLAPPY_SCORE_A = registerSound("flappy_score_a")
        FLAPPY_SCORE_B = registerSound("flappy_score_b")
        FLAPPY_SCORE_C_HIGH = registerSound("flappy_score_c_high")
        FLAPPY_FAINT = registerSound("flappy_faint")
        FLAPPY_GAME_OVER = registerSound("flappy_game_over")
        FLAPPY_HI_SCORE = registerSound("flappy_hi_score")
        FLAPPY_BGM = registerSound("flappy_bgm")
        DERBY_SELECT = registerSound("derby_select")
        DERBY_BET_TICK = registerSound("derby_bet_tick")
        DERBY_FAILURE = registerSound("derby_failure")
        DERBY_CONFIRM_BET = registerSound("derby_confirm_bet")
        DERBY_COUNTDOWN = registerSound("derby_countdown")
        DERBY_GO = registerSound("derby_go")
        DERBY_END = registerSound("derby_end")
        DERBY_BGM = registerSound("derby_bgm")

        // Snake sounds
        SNAKE_ONIX_CRY = registerSound("snake_onix_cry")
        SNAKE_START = registerSound("snake_start")
        SNAKE_BERRY = registerSound("snake_berry")
        SNAKE_WALL_HIT = registerSound("snake_wall_hit")
        SNAKE_GAME_OVER = registerSound("snake_game_over")
        SNAKE_BGM = registerSound("snake_bgm")

        VOLTORB_FLIP_SCROLL = registerSound("voltorb_flip_scroll")
        VOLTORB_FLIP_SELECT = registerSound("voltorb_flip_select")
        VOLTORB_FLIP_NOTE = registerSound("voltorb_flip_note")
        VOLTORB_FLIP_REVEAL = registerSound("voltorb_flip_reveal")
        VOLTORB_FLIP_EXPLOSION = registerSound("voltorb_flip_explosion")
        VOLTORB_FLIP_WIN = registerSound("voltorb_flip_win")

        BLACKJACK_CURSOR = registerSound("blackjack_cursor")
        BLACKJACK_BLOCKED = registerSound("blackjack_blocked")
        BLACKJACK_BET = registerSound("blackjack_bet")
        BLACKJACK_CONFIRM = registerSound("blackjack_confirm")
        BLACKJACK_CHOICE = registerSound("blackjack_choice")
        BLACKJACK_DEAL = registerSound("blackjack_deal")
        BLACKJACK_NATURAL = registerSound("blackjack_natural")
        BLACKJACK_WIN = registerSound("blackjack_win")
        BLACKJACK_LOSE = registerSound("blackjack_lose")
        BLACKJACK_PUSH = registerSound("blackjack_push")

        // Hands the filled register to the platform so the queued factories are run when the
        // registry is populated. It is the last step so that every registerSound call above has
        // already queued its entry when the register is passed on.
        SOUNDS.register()
    }
}
