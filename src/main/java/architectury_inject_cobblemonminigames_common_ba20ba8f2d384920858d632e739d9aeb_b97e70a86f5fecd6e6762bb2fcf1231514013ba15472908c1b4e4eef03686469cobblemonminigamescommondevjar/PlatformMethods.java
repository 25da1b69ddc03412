/*
 * Returns a constant platform target name, always "fabric", without any runtime check.
 */
package architectury_inject_cobblemonminigames_common_ba20ba8f2d384920858d632e739d9aeb_b97e70a86f5fecd6e6762bb2fcf1231514013ba15472908c1b4e4eef03686469cobblemonminigamescommondevjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
