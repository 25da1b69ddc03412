/*
 * Holds the size of a game window's artwork, the viewport origin inside it, and boxes for the
 * title plate plus an optional coin slot and side panel.
 */
package com.talvario.cobblemonminigames.client.ui.screen

/**
 * A game's window artwork, drawn 1:1 around the viewport. All positions are in window-texture
 * pixels; [originX]/[originY] is where the viewport's top-left sits inside the texture.
 */
data class GameWindowLayout(
    val textureWidth: Int,
    val textureHeight: Int,
    val originX: Int,
    val originY: Int,
    val titlePlate: Box,
    val coinSlot: Box? = null,
    val sidePanel: Box? = null,
) {
    data class Box(val x: Int, val y: Int, val width: Int, val height: Int)
}
