/*
 * Removes recipes from a recipe manager when their crafting setting is off in DefaultConfig. The
 * settings map is built once when the class loads: five fixed machine ids, plus one entry per
 * PinballTable and DedicatedArcadeMachine value. Each entry is a supplier that reads the config
 * when it is evaluated, so every apply call uses the config values current at that moment. The
 * arcade coin recipe has its own check outside the map.
 */
package com.talvario.cobblemonminigames.recipe;

import com.talvario.cobblemonminigames.arcade.machine.DedicatedArcadeMachine;
import com.talvario.cobblemonminigames.config.DefaultConfig;
import com.talvario.cobblemonminigames.games.pinball.PinballTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1863;
import net.minecraft.class_2960;
import net.minecraft.class_8786;

public final class RecipeConfigFilter {
    private static final class_2960 ARCADE_COIN_RECIPE = class_2960.method_60655("cobblemonminigames", "arcade_coin");
    private static final Map<class_2960, BooleanSupplier> MACHINE_RECIPE_SETTINGS = machineSettings();

    private static Map<class_2960, BooleanSupplier> machineSettings() {
        // Map.of gives an immutable map, so it is wrapped in a HashMap to let the loops below add
        // entries. A later put with the same id replaces the earlier entry.
        Map<class_2960, BooleanSupplier> settings = new HashMap<>(Map.of(
                machineRecipe("arcade_block"), (BooleanSupplier) () -> DefaultConfig.INSTANCE.getArcadeMachineCrafting(),
                machineRecipe("basic_gacha_machine"), (BooleanSupplier) () -> DefaultConfig.INSTANCE.getBasicGachaMachineCrafting(),
                machineRecipe("great_gacha_machine"), (BooleanSupplier) () -> DefaultConfig.INSTANCE.getGreatGachaMachineCrafting(),
                machineRecipe("ultra_gacha_machine"), (BooleanSupplier) () -> DefaultConfig.INSTANCE.getUltraGachaMachineCrafting(),
                machineRecipe("master_gacha_machine"), (BooleanSupplier) () -> DefaultConfig.INSTANCE.getMasterGachaMachineCrafting()));

        for (PinballTable table : PinballTable.values()) {
            // The lambda captures this table and looks up its recipe config key each time it is
            // evaluated.
            settings.put(machineRecipe(table.getBlockId()), () -> DefaultConfig.INSTANCE.isMachineCraftingEnabled(table.getRecipeConfigKey()));
        }

        for (DedicatedArcadeMachine machine : DedicatedArcadeMachine.values()) {
            settings.put(machineRecipe(machine.getBlockId()), () -> DefaultConfig.INSTANCE.isMachineCraftingEnabled(machine.getRecipeConfigKey()));
        }

        // The result cannot be modified, so the lookup table stays fixed after class
        // initialisation.
        return Map.copyOf(settings);
    }

    private RecipeConfigFilter() {
    }

    public static void apply(class_1863 manager) {
        // The full kept list is collected before the manager is given anything back.
        List<class_8786<?>> recipes = manager.method_8126()
                .stream()
                .filter(RecipeConfigFilter::isEnabled)
                .toList();
        manager.method_20702(recipes);
    }

    private static boolean isEnabled(class_8786<?> recipe) {
        class_2960 id = recipe.comp_1932();
        if (id.equals(ARCADE_COIN_RECIPE)) {
            return DefaultConfig.INSTANCE.getArcadeCoinCrafting();
        }

        // Recipes without a crafting setting stay enabled
        BooleanSupplier setting = MACHINE_RECIPE_SETTINGS.get(id);
        // For example, a recipe id missing from the map gives null and is kept, while a mapped id
        // whose supplier returns false is dropped.
        return setting == null || setting.getAsBoolean();
    }

    private static class_2960 machineRecipe(String path) {
        return class_2960.method_60655("cobblemonminigames", path);
    }
}
