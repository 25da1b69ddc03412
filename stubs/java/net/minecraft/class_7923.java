// Stand-in for Minecraft 1.21.1 (class_7923 = Registries): the built-in registries, holding the vanilla entries the mod names.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_2348<>(class_2960.method_60656("air"));
    public static final class_7922<class_2248> field_41175 = new class_2348<>(class_2960.method_60656("air"));
    public static final class_2378<class_3414> field_41172 = new class_2370<>();
    public static final class_2378<class_2591<?>> field_41181 = new class_2370<>();
    public static final class_2378<class_1761> field_44687 = new class_2370<>();

    static {
        // Only the ids registered in this block exist; Minecraft's registries hold every vanilla
        // block, item and sound.
        field_41175.standinRegister(class_2960.method_60656("air"), class_2246.field_10124);
        field_41175.standinRegister(class_2960.method_60656("stone"), class_2246.field_10340);
        field_41175.standinRegister(class_2960.method_60656("poppy"), class_2246.field_10449);
        field_41178.standinRegister(class_2960.method_60656("air"), class_1802.field_8162);
        field_41178.standinRegister(class_2960.method_60656("stone"), class_1802.field_20391);
        field_41178.standinRegister(class_2960.method_60656("poppy"), class_1802.field_8880);
        // Plain vanilla items that the mod's default shop and gacha lists name by id.
        for (String id : new String[] {"bread", "diamond", "emerald", "experience_bottle", "golden_apple", "iron_ingot", "nether_star"}) {
            field_41178.standinRegister(class_2960.method_60656(id), new class_1792(new class_1792.class_1793()));
        }
        field_41172.standinRegister(class_2960.method_60656("ui.button.click"), class_3417.field_15015.comp_349());
    }

    private class_7923() {}
}
