/*
 * Keeps a newest-first list of at most six notification cards, each a UiTooltip paired with the
 * millisecond time it was added, and draws them stacked down the top-left corner. The public entry
 * points pick an icon and text alignment and all funnel into add, which builds the card and
 * inserts it at the front. Cards expire only inside render, which drops those past their lifetime
 * and then lays out the rest top to bottom, fading and sliding each one in and out at the ends of
 * its life.
 */
package com.talvario.cobblemonminigames.client.ui.notification

import com.talvario.cobblemonminigames.client.ui.widget.ItemTooltipIcon
import com.talvario.cobblemonminigames.client.ui.widget.TextAlign
import com.talvario.cobblemonminigames.client.ui.widget.TooltipIcon
import com.talvario.cobblemonminigames.client.ui.widget.UiTooltip
import kotlin.math.roundToInt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_156
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332

/** Client-side stack of notification cards in the top-left corner. */
@Environment(EnvType.CLIENT)
object ArcadeNotificationManager {

    private class ArcadeNotification(
        val tooltip: UiTooltip,
        val createdAt: Long,
    )

    private val notifications = mutableListOf<ArcadeNotification>()

    private const val WIDTH = 124
    private const val NOTIFICATION_Z = 400f
    private const val CARD_PADDING_X = 8
    private const val CARD_PADDING_Y = 8

    private const val MARGIN = 12
    private const val TOP = 16
    private const val GAP = 6
    private const val SLIDE_PX = 26
    private const val MAX_NOTIFICATIONS = 6

    private const val LIFETIME_MS = 4_600L
    private const val ENTER_MS = 220L
    private const val EXIT_MS = 650L

    fun addReward(stack: class_1799) {
        // Empty stacks produce no card; otherwise the card shows the stack's display name next to
        // an item icon, left-aligned.
        if (stack.method_7960()) return

        val reward = stack.method_7972()
        add(reward.method_7964(), ItemTooltipIcon(reward), TextAlign.LEFT)
    }

    /** Shows a plain centered notification. */
    fun addMessage(message: class_2561) {
        add(message, null, TextAlign.CENTER)
    }

    /** Shows a notification with an optional icon. With no icon, text is centered. */
    fun addNotification(message: class_2561, icon: TooltipIcon? = null) {
        add(message, icon, if (icon == null) TextAlign.CENTER else TextAlign.LEFT)
    }

    private fun add(message: class_2561, icon: TooltipIcon?, align: TextAlign) {
        val tooltip = UiTooltip(
            x = 0,
            y = 0,
            text = message,
            icon = icon,
            fixedWidth = WIDTH,
            paddingX = CARD_PADDING_X,
            paddingY = CARD_PADDING_Y,
            align = align,
        )
        // Index 0 is the newest and is drawn at the top; a seventh card pushes out the oldest one
        // at the end, even if it has not expired yet.
        notifications.add(0, ArcadeNotification(tooltip, class_156.method_658()))
        if (notifications.size > MAX_NOTIFICATIONS) {
            notifications.removeAt(notifications.lastIndex)
        }
    }

    fun render(graphics: class_332, screenWidth: Int, partialTick: Float) {
        if (notifications.isEmpty()) return

        val now = class_156.method_658()
        notifications.removeIf { now - it.createdAt >= LIFETIME_MS }

        val pose = graphics.method_51448()
        pose.method_22903()
        // The pose is pushed and raised to depth 400 so the cards sit above earlier drawing; the
        // pop at the end restores it for whatever draws next.
        pose.method_46416(0f, 0f, NOTIFICATION_Z)

        var cursorY = TOP
        for (notification in notifications) {
            val age = now - notification.createdAt
            val remaining = LIFETIME_MS - age
            // Example: at age 110 ms, enter is 0.5 and exit is 1, so alpha is 0.5 and slide is
            // round(0.5 * 26) = 13, putting the card at x = 12 - 13 = -1. With 325 ms remaining,
            // fading out gives the same values. The 220 ms entry and 650 ms exit never overlap
            // within a 4600 ms life.
            val enter = (age / ENTER_MS.toFloat()).coerceIn(0f, 1f)
            val exit = (remaining / EXIT_MS.toFloat()).coerceIn(0f, 1f)
            val alpha = minOf(enter, exit)

            val targetX = MARGIN
            val slide = ((1f - enter) * SLIDE_PX + (1f - exit) * SLIDE_PX).roundToInt()

            val tooltip = notification.tooltip
            tooltip.x = targetX - slide
            tooltip.y = cursorY
            tooltip.alpha = alpha
            tooltip.render(graphics, 0, 0, partialTick)
            // Each card's y depends on the heights of the newer cards above it, so when a card
            // expires the ones below it move up.
            cursorY += tooltip.height + GAP
        }
        pose.method_22909()
    }
}
