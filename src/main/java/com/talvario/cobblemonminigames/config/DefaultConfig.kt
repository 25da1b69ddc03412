/*
 * Loads server settings from YAML and exposes them as typed read-only properties. Each top-level
 * property is declared through setting(). That call records the property's name, default and
 * minimum in settings during object init, in declaration order, and returns a delegate that reads
 * the current values map, falling back to the default. loadConfig first loads each gacha file,
 * then config.yml. It parses every value into new maps before swapping any of them in. Each
 * swapped field is replaced whole and is volatile, so another thread reads either its old map or
 * its new one. The settings map also produces the default file, so a newly declared setting shows
 * up in written files automatically.
 */
package com.talvario.cobblemonminigames.config

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.machine.DedicatedArcadeMachine
import com.talvario.cobblemonminigames.games.gacha.GachaMachine
import com.talvario.cobblemonminigames.games.gacha.config.GachaMachineConfig
import com.talvario.cobblemonminigames.games.pinball.PinballTable
import com.talvario.cobblemonminigames.games.pinball.PinballTableConfig
import java.nio.file.Files
import java.nio.file.Path
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadOnlyProperty
import org.yaml.snakeyaml.Yaml

/**
 * Server settings from `<config>/cobblemonminigames/config.yml`. Until loadConfig succeeds every
 * value is its default; a failed load keeps the previous values.
 */
object DefaultConfig {
    private const val CONFIG_FILE = "config.yml"
    private const val MACHINE_CRAFTING = "machineCrafting"
    private const val PINBALL = "pinball"

    /** Top-level keys in file order, each with its default and the smallest number accepted. */
    private val settings = linkedMapOf<String, Pair<Any, Int>>()

    /**
     * Empty until a load succeeds, so every delegate returns its default until then. The map is
     * only ever replaced, never changed in place.
     */
    @Volatile
    private var values: Map<String, Any> = emptyMap()

    /**
     * The order of declaration here is the order of the keys in a written config.yml.
     */
    val rouletteEnabled: Boolean by setting(true)
    val rouletteLeftTableBet: Int by setting(1)
    val rouletteRightTableBet: Int by setting(3)
    val rouletteServiceDayBet: Int by setting(2)
    val slotMachineEnabled: Boolean by setting(true)
    /** Coins taken per bet unit; a max bet is three units. */
    val slotMachineCoinPerBet: Int by setting(1)
    val blockStackerEnabled: Boolean by setting(true)
    val blockStackerCoinToPlay: Int by setting(10)
    val blockStackerRow6Prize: Int by setting(20)
    val blockStackerRow7Prize: Int by setting(50)
    val blockStackerRow8Prize: Int by setting(200)
    /** Frames per block step on rows 6 to 8 (rows 1 to 5 use 10, 9, 8, 7, 5); 0 would never move. */
    val blockStackerRow6SpeedFrames: Int by setting(4, min = 1)
    val blockStackerRow7SpeedFrames: Int by setting(3, min = 1)
    val blockStackerRow8SpeedFrames: Int by setting(2, min = 1)
    val snakeEnabled: Boolean by setting(true)
    val snakeCoinToPlay: Int by setting(5)
    /**
     * Double settings accept whole numbers in the file too: 1 reads as 1.0.
     */
    val snakeMultiplier: Double by setting(0.5)
    val flappyBirdEnabled: Boolean by setting(true)
    val flappyBirdCoinToPlay: Int by setting(5)
    val flappyBirdMultiplier: Double by setting(1.0)
    val flappyBirdSpeedBaseHundredths: Int by setting(100)
    val flappyBirdSpeedStepHundredths: Int by setting(5)
    val flappyBirdSpeedMaxHundredths: Int by setting(250)
    val derbyEnabled: Boolean by setting(true)
    val voltorbFlipEnabled: Boolean by setting(true)
    val voltorbFlipCoinToPlay: Int by setting(10)
    val blackjackEnabled: Boolean by setting(true)
    val arcadeCoinCrafting: Boolean by setting(true)
    val arcadeMachineCrafting: Boolean by setting(true)
    val basicGachaMachineCrafting: Boolean by setting(true)
    val greatGachaMachineCrafting: Boolean by setting(true)
    val ultraGachaMachineCrafting: Boolean by setting(true)
    val masterGachaMachineCrafting: Boolean by setting(true)

    /** Crafting flag of each dedicated machine and pinball table, by recipeConfigKey, in enum order. */
    @Volatile
    var machineCrafting: Map<String, Boolean> = machineKeys().associateWith { true }
        private set

    @Volatile
    var pinballConfig = Table(PinballTable.entries.associateWith { PinballTableConfig() })
        private set

    /** Each machine's settings from its file gacha/<id>.yml; its defaults until loadConfig reads it. */
    @Volatile
    var gachaConfig = Table(GachaMachine.entries.associateWith { GachaMachineConfig.defaults(it) })
        private set

    /** Keys without a flag count as enabled. */
    fun isMachineCraftingEnabled(key: String): Boolean = machineCrafting[key] != false

    /**
     * Reads config.yml, writing it with the defaults first when it is absent; missing keys take
     * their defaults. Runs before registration, so it must not touch registries. A failed gacha
     * file fails the result too, after config.yml was read.
     */
    fun loadConfig(configDir: Path): Result<Unit> {
        // All files live in the mod's own folder inside configDir.
        val dir = configDir.resolve(MiniGamesArcade.MOD_ID)
        // The gacha files stand apart from config.yml: a broken one is logged under its own name
        // and leaves that machine its previous settings, and config.yml is still read.
        var gachaFailure: Throwable? = null
        // Each machine is rebuilt on its own. A machine whose file fails keeps its current entry,
        // which is read from the old table before the new table replaces it.
        gachaConfig = Table(GachaMachine.entries.associateWith { machine ->
            runCatching { GachaMachineConfig.load(dir, machine) }.getOrElse {
                MiniGamesArcade.LOGGER.error("Failed to load gacha/${machine.id}.yml: ${it.message}")
                // Only the first failure is kept for the result; later ones are only logged.
                gachaFailure = gachaFailure ?: it
                gachaConfig[machine]
            }
        })
        // config.yml is loaded in every case. If it fails, that failure is returned. Otherwise a
        // stored gacha failure is rethrown inside mapCatching and becomes the returned failure.
        return loadConfigFile(dir).mapCatching { gachaFailure?.let { throw it } }
    }

    private fun loadConfigFile(dir: Path): Result<Unit> = runCatching {
        val path = dir.resolve(CONFIG_FILE)
        // Writing the file first means a first run reads back exactly the defaults it has just
        // written.
        if (!Files.exists(path)) {
            Files.createDirectories(dir)
            Files.newBufferedWriter(path).use { ConfigYaml.dump(defaults(), it) }
            MiniGamesArcade.LOGGER.info("Created default $CONFIG_FILE")
        }
        // An empty file, or a top level that is not a map, reads as having no keys, so every value
        // takes its default.
        val loaded = Files.newBufferedReader(path).use { Yaml().load<Any?>(it) as? Map<*, *> ?: emptyMap<Any?, Any?>() }
        // Everything is parsed before anything is assigned, so a bad value leaves the old config whole.
        val newValues = settings.mapValues { (key, setting) -> read(loaded, key, setting.first, setting.second) }
        val crafting = section(loaded, MACHINE_CRAFTING)
        // A machine key that is missing from the section stays enabled.
        val newCrafting = machineKeys().associateWith { read(crafting, it, true) }
        val pinball = section(loaded, PINBALL)
        // Each table reads its own subsection by id; a missing subsection gives all of that
        // table's defaults.
        val newPinball = PinballTable.entries.associateWith { pinballTable(section(pinball, it.id)) }
        values = newValues
        machineCrafting = newCrafting
        pinballConfig = Table(newPinball)
    }.onFailure { MiniGamesArcade.LOGGER.error("Failed to load $CONFIG_FILE: ${it.message}") }

    /** A lookup that never returns null, for settings kept per table or per machine. */
    class Table<K, V>(private val entries: Map<K, V>) {
        /**
         * getValue throws for a missing key. Every Table here is built from all entries of its
         * enum, so a lookup by that enum always finds a value.
         */
        operator fun get(key: K): V = entries.getValue(key)
    }

    /**
     * Called once for each property, during object init. The unchecked cast holds because read()
     * returns a value of the default's type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> setting(default: T, min: Int = 0) =
        PropertyDelegateProvider<DefaultConfig, ReadOnlyProperty<DefaultConfig, T>> { _, property ->
            settings[property.name] = default to min
            // values is read on every access, so a reload shows through without fetching the
            // properties again.
            ReadOnlyProperty { _, _ -> (values[property.name] ?: default) as T }
        }

    /**
     * Dedicated machines come first, then pinball tables. This order is also the order in the
     * written file.
     */
    private fun machineKeys(): List<String> =
        DedicatedArcadeMachine.entries.map { it.recipeConfigKey } + PinballTable.entries.map { it.recipeConfigKey }

    /**
     * A default file lists the flat settings in declaration order, then machineCrafting, then
     * pinball.
     */
    private fun defaults(): Map<String, Any> = LinkedHashMap<String, Any>().apply {
        settings.forEach { (key, setting) -> put(key, setting.first) }
        put(MACHINE_CRAFTING, machineKeys().associateWith { true })
        put(PINBALL, PinballTable.entries.associate { it.id to pinballSection(PinballTableConfig()) })
    }

    private fun pinballSection(config: PinballTableConfig): Map<String, Any> = linkedMapOf(
        "enabled" to config.enabled,
        "coinToPlay" to config.coinToPlay,
        "timeSeconds" to config.timeSeconds,
        "prize" to config.prize,
    )

    /**
     * timeSeconds requires at least 1; the other numbers require at least 0.
     */
    private fun pinballTable(section: Map<*, *>): PinballTableConfig {
        val default = PinballTableConfig()
        return PinballTableConfig(
            enabled = read(section, "enabled", default.enabled),
            coinToPlay = read(section, "coinToPlay", default.coinToPlay),
            timeSeconds = read(section, "timeSeconds", default.timeSeconds, min = 1),
            prize = read(section, "prize", default.prize),
        )
    }

    /**
     * A missing key and a value that is not a map both give an empty section, so the reads that
     * follow fall back to their defaults.
     */
    private fun section(parent: Map<*, *>, key: String): Map<*, *> = parent[key] as? Map<*, *> ?: emptyMap<Any?, Any?>()

    /**
     * An absent key gives [default]; a value of the wrong type or below [min] fails the load with
     * a message naming the key.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> read(section: Map<*, *>, key: String, default: T, min: Int = 0): T {
        // An explicit YAML null also counts as absent.
        val value = section[key] ?: return default
        val parsed: Any? = when (default) {
            is Boolean -> value as? Boolean
            is Int -> (value as? Number)?.toInt()?.takeIf { it >= min }
            is Double -> (value as? Number)?.toDouble()?.takeIf { it >= min }
            else -> null
        }
        // Example: a value of 0 for blockStackerRow6SpeedFrames fails with
        // "blockStackerRow6SpeedFrames must be a number of at least 1, not '0'".
        return parsed as T? ?: throw IllegalArgumentException(
            "$key must be ${if (default is Boolean) "true or false" else "a number of at least $min"}, not '$value'"
        )
    }
}
