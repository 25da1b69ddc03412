// Stand-in for Cobblemon 1.7 (RenderContext): typed key/value settings handed to a model while it renders.
package com.cobblemon.mod.common.client.render.models.blockbench.repository

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import net.minecraft.class_2960

class RenderContext {
    private val values = mutableMapOf<Key<*>, Any?>()

    /**
     * Values put here cannot be read back, as this stub has no request() lookup like Cobblemon's
     * RenderContext.
     */
    fun <T : Any> put(key: Key<T>, value: T?) {
        values[key] = value
    }

    enum class RenderState { PROFILE }

    data class Key<T : Any>(val name: String)

    companion object {
        val TEXTURE = Key<class_2960>("texture")
        val SCALE = Key<Float>("scale")
        val SPECIES = Key<class_2960>("species")
        val ASPECTS = Key<Set<String>>("aspects")
        val RENDER_STATE = Key<RenderState>("render_state")
        val POSABLE_STATE = Key<PosableState>("posable_state")
        val DO_QUIRKS = Key<Boolean>("do_quirks")
    }
}
