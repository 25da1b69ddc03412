/*
 * Boots the mod in the Launcher and checks that init placed each block, item and sound under the
 * mod's namespace and added the command root. Each assertSame compares the registered object's
 * get() with the entry looked up by id. A wrong id, or a second separate instance, therefore
 * fails. The last check looks for a child named MOD_ID under the command root reached through the
 * server.
 */
package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.registry.ModBlocks
import com.talvario.cobblemonminigames.registry.ModItems
import com.talvario.cobblemonminigames.registry.ModSounds
import java.io.File
import net.minecraft.class_2960
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import standin.Launcher

class StartupTest {
    /**
     * Builds ids in the mod's namespace, so the lookups use the same ids init registered.
     */
    private fun id(path: String) = class_2960.method_60655(MiniGamesArcade.MOD_ID, path)

    @Test
    fun `init registers the blocks, items, sounds and the command root`() {
        Launcher.start(File("target/test-run"))

        assertSame(ModBlocks.ARCADE_BLOCK.get(), class_7923.field_41175.method_10223(id("arcade_block")))
        assertSame(ModItems.ARCADE_COIN.get(), class_7923.field_41178.method_10223(id("arcade_coin")))
        assertSame(ModItems.ARCADE_BLOCK_ITEM.get(), class_7923.field_41178.method_10223(id("arcade_block")))
        assertSame(ModSounds.SLOT_BET.get(), class_7923.field_41172.method_10223(id("slot_bet")))
        assertNotNull(Launcher.server.method_3734().method_9235().root.getChild(MiniGamesArcade.MOD_ID))
    }
}
