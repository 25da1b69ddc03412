package com.talvario.cobblemonminigames.client.navigation

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
object ClientScreenRouter {

    /** Replaces the current screen. Runs on the render thread. */
    fun open(factory: () -> class_437) {
        // The factory runs later on the render thread, not on the calling thread.
        val minecraft = class_310.method_1551()
        minecraft.execute { minecraft.method_1507(factory()) }
    }

    /** Opens [factory] only when no [S] is already open. */
    inline fun <reified S : class_437> openIfAbsent(noinline factory: () -> S) {
        val minecraft = class_310.method_1551()
        minecraft.execute {
            // The check runs when the task runs, so two calls queued back to back open only one
            // screen.
            if (minecraft.field_1755 !is S) minecraft.method_1507(factory())
        }
    }

    /** Applies [action] if the currently open screen is [S], otherwise does nothing. */
    inline fun <reified S : class_437> update(noinline action: S.() -> Unit) {
        val minecraft = class_310.method_1551()
        minecraft.execute {
            (minecraft.field_1755 as? S)?.action()
        }
    }

    /**
     * Applies [action] to an already-open [S]; if none is open, opens one from [factory] first
     * (replacing whatever else is open) and applies [action] to it.
     */
    inline fun <reified S : class_437> updateOrOpen(noinline factory: () -> S, noinline action: S.() -> Unit) {
        val minecraft = class_310.method_1551()
        minecraft.execute {
            (minecraft.field_1755 as? S ?: factory().also { minecraft.method_1507(it) }).action()
        }
    }

    /** Closes the currently open screen, if it matches [S]. */
    inline fun <reified S : class_437> close() {
        val minecraft = class_310.method_1551()
        minecraft.execute {
            // Setting null closes the screen. A screen of another type is left open.
            if (minecraft.field_1755 is S) minecraft.method_1507(null)
        }
    }
}
