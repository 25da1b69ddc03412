package com.talvario.cobblemonminigames.client.gui

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.client.gui.drawProfilePokemon
import com.cobblemon.mod.common.client.render.SpriteType
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository
import com.cobblemon.mod.common.entity.PoseType
import com.cobblemon.mod.common.pokemon.RenderablePokemon
import com.cobblemon.mod.common.util.toHex
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_1921
import net.minecraft.class_2960
import net.minecraft.class_308
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4608
import org.joml.Quaternionf

/** Vanilla `textures/misc/white.png`. */
private val WHITE_TEXTURE = class_2960.method_60656("textures/misc/white.png")

/**
 * Draws a Pokémon's profile tinted with a flat colour, e.g. as the silhouette of a hidden card.
 *
 * When the species has a profile sprite, Cobblemon's own `drawProfilePokemon` is used with the
 * given tint. Otherwise the 3D model is set up and rendered here in the same way as Cobblemon's
 * profile draw, but against a plain white texture, so the vertex colour alone decides the result.
 */
fun drawProfilePokemonSilhouette(
    renderablePokemon: RenderablePokemon,
    matrixStack: class_4587,
    rotation: Quaternionf,
    state: PosableState,
    partialTicks: Float,
    red: Float,
    green: Float,
    blue: Float,
    alpha: Float,
) {
    val speciesId = renderablePokemon.species.resourceIdentifier
    // Aspects must be set first, because the sprite lookup below reads them from state.
    state.currentAspects = renderablePokemon.aspects

    val hasBareSprite = VaryingModelRepository.getSprite(speciesId, state, SpriteType.PROFILE) != null
    // This branch returns early, so the lighting, dispatcher and buffer changes below never happen
    // for sprites.
    if (hasBareSprite) {
        // Static sprite: Cobblemon's draw already applies the tint.
        drawProfilePokemon(renderablePokemon, matrixStack, rotation, state = state, partialTicks = partialTicks,
            r = red, g = green, b = blue, a = alpha)
        return
    }

    RenderSystem.applyModelViewMatrix()
    // A negative z flips depth, and the later 1/profileScale keeps z shrinking as x and y grow.
    matrixStack.method_22905(20f, 20f, -20f)

    val poser = VaryingModelRepository.getPoser(speciesId, state)
    val context = RenderContext()
    poser.context = context
    context.put(RenderContext.TEXTURE, VaryingModelRepository.getTextureNoSubstitute(speciesId, state))
    // Throws if speciesId is not a registered species.
    context.put(RenderContext.SCALE, PokemonSpecies.getByIdentifier(speciesId)!!.getForm(state.currentAspects).baseScale)
    context.put(RenderContext.SPECIES, speciesId)
    context.put(RenderContext.ASPECTS, state.currentAspects)
    context.put(RenderContext.RENDER_STATE, RenderContext.RenderState.PROFILE)
    context.put(RenderContext.POSABLE_STATE, state)
    context.put(RenderContext.DO_QUIRKS, false)

    state.currentModel = poser
    state.setPoseToFirstSuitable(PoseType.PROFILE)
    state.updatePartialTicks(partialTicks)

    // Lifts the model by 1.5 × profileScale, e.g. +0.75 at scale 0.5, and pushes it 4 units back.
    matrixStack.method_22904(poser.profileTranslation.field_1352,
        poser.profileTranslation.field_1351 + 1.5 * poser.profileScale,
        poser.profileTranslation.field_1350 - 4.0)
    matrixStack.method_22905(poser.profileScale, poser.profileScale, 1 / poser.profileScale)
    matrixStack.method_22907(rotation)
    poser.applyAnimations(null, state, 0f, 0f, 0f, 0f, 0f)

    class_308.method_34742()
    val dispatcher = class_310.method_1551().method_1561()
    // JOML conjugate() changes rotation in place, so the caller's quaternion is left inverted
    // after this call.
    dispatcher.method_24196(rotation.conjugate())
    // Paired with the re-enable below. An exception in between leaves it disabled.
    dispatcher.method_3948(false)

    val bufferSource = class_310.method_1551().method_22940().method_23000()
    val renderType = class_1921.method_42600(WHITE_TEXTURE)
    val buffer = bufferSource.getBuffer(renderType)
    // Full-bright light map value; the tint colour is applied over the white texture.
    poser.render(context, matrixStack, buffer, 0xF000F0, class_4608.field_21444,
        toHex(red, green, blue, alpha.coerceIn(0f, 1f)))
    // Flushes this batch now, before the model and lighting state below are reset.
    bufferSource.method_22994(renderType)

    poser.setDefault()
    dispatcher.method_3948(true)
    class_308.method_24211()
}
