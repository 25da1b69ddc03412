/*
 * Client screen that shows the coin case balances and turns clicks into requests. init centres a
 * size-bounded window, and render draws the backdrop and then the content from the three balance
 * fields. updateBalances swaps in server counts without reopening the screen. mouseClicked
 * recomputes the button rectangles from the same offsets drawContent uses, so any layout change
 * must be made in both places. Closing sends the arcade close action first.
 */
package com.talvario.cobblemonminigames.arcade.economy

import com.talvario.cobblemonminigames.client.ui.CompactNumberFormatter
import com.talvario.cobblemonminigames.client.ui.drawArcadeBackdrop
import com.talvario.cobblemonminigames.client.ui.theme.ArcadeTheme
import com.talvario.cobblemonminigames.home.ArcadeViewActionPacket
import dev.architectury.networking.NetworkManager
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

@Environment(EnvType.CLIENT)
class CoinCaseScreen(
    private var storedCoins: Long,
    private var inventoryCoins: Long,
    private var totalCoins: Long
) : class_437(class_2561.method_43471("text.cobblemonminigames.coin_case.title")) {
    /**
     * Window rectangle in screen pixels, set by init and read by every draw and click test.
     */
    private var windowX = 0
    private var windowY = 0
    private var windowWidth = 0
    private var windowHeight = 0

    /**
     * Called through CoinCaseClient.update. The next frame draws the new values, and the buttons'
     * enabled states follow them.
     */
    fun updateBalances(storedCoins: Long, inventoryCoins: Long, totalCoins: Long) {
        this.storedCoins = storedCoins
        this.inventoryCoins = inventoryCoins
        this.totalCoins = totalCoins
    }

    override fun method_25426() {
        // Width is capped at 260 and at the screen width minus 28, but is raised to at least 210,
        // or to the screen width minus 16 if that is smaller. For a 200-px screen, min(172, 260) =
        // 172 is raised to min(210, 184) = 184, which leaves 8-px margins.
        windowWidth = min(field_22789 - 28, 260).coerceAtLeast(210.coerceAtMost(field_22789 - 16))
        // Height follows the same rule with 156 as the cap and 136 as the floor. A 150-px screen
        // gives 122, which is raised to min(136, 134) = 134.
        windowHeight = min(field_22790 - 28, 156).coerceAtLeast(136.coerceAtMost(field_22790 - 16))
        windowX = (field_22789 - windowWidth) / 2
        windowY = (field_22790 - windowHeight) / 2
    }

    /**
     * Returns false so that opening the screen does not pause the game.
     */
    override fun method_25421(): Boolean = false

    override fun method_25420(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.drawArcadeBackdrop()
        ArcadeTheme.drawPanel(graphics, windowX, windowY, windowWidth, windowHeight)
        ArcadeTheme.drawDecorationLine(
            graphics,
            windowX + 6 + 6,
            windowY + 6 + 6,
            windowWidth - 24,
            ArcadeTheme.Decoration.STAR_LIGHT,
            5
        )
        ArcadeTheme.drawDecorationLine(
            graphics,
            windowX + 6 + 6,
            windowY + windowHeight - 6 - 11,
            windowWidth - 24,
            ArcadeTheme.Decoration.STAR_LIGHT,
            5
        )
    }

    override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        method_25420(graphics, mouseX, mouseY, partialTick)
        drawContent(graphics, mouseX, mouseY)
    }

    private fun drawContent(graphics: class_332, mouseX: Int, mouseY: Int) {
        // ── Floating Title ──────────────────────────────────────────
        ArcadeTheme.drawFloatingTitle(graphics, windowX, windowY, windowWidth)
        // The title is centred horizontally over the window and centred vertically in a
        // TITLE_FLOAT_HEIGHT band that starts 12 px above the panel, plus 1 px.
        val titleLine = field_22785.method_30937()
        graphics.method_51430(
            field_22793,
            titleLine,
            windowX + (windowWidth - field_22793.method_30880(titleLine)) / 2,
            windowY - 12 + (ArcadeTheme.TITLE_FLOAT_HEIGHT - field_22793.field_2000) / 2 + 1,
            ArcadeTheme.TEXT_COLOR,
            false
        )

        // ── Close Button ────────────────────────────────────────────
        // Half overlapping the panel's top-right corner.
        val closeX = windowX + windowWidth - CLOSE_SIZE / 2
        val closeY = windowY - CLOSE_SIZE / 2
        ArcadeTheme.drawCloseButton(graphics, closeX, closeY, CLOSE_SIZE)

        // ── Balance Frame ───────────────────────────────────────────
        val sectionX = windowX + 6 + 12
        // The balance frame is inset 18 px from the window on each side; the click handler repeats
        // these numbers.
        val sectionY = windowY + 6 + 24
        val sectionWidth = windowWidth - 36
        val sectionHeight = 52
        ArcadeTheme.drawFrameDark(graphics, sectionX, sectionY, sectionWidth, sectionHeight)
        drawBalanceLine(graphics, class_2561.method_43471("text.cobblemonminigames.coin_case.stored"), storedCoins, sectionX + 8, sectionY + 9, sectionWidth - 16)
        drawBalanceLine(graphics, class_2561.method_43471("text.cobblemonminigames.coin_case.inventory"), inventoryCoins, sectionX + 8, sectionY + 27, sectionWidth - 16)

        // ── Action Buttons ──────────────────────────────────────────
        val buttonY = sectionY + sectionHeight + 8
        val columnGap = 6
        // Two equal columns split the frame width minus the gap. A 224-px frame gives (224 - 6) /
        // 2 = 109 px per button, and odd remainders are dropped.
        val buttonWidth = (sectionWidth - columnGap) / 2
        // Deposit is enabled only with coins in the inventory, and withdraw only with stored
        // coins; the click handler checks the same conditions.
        drawActionButton(graphics, mouseX, mouseY, sectionX, buttonY, buttonWidth, BUTTON_HEIGHT, class_2561.method_43471("text.cobblemonminigames.coin_case.deposit_all"), inventoryCoins > 0)
        drawActionButton(graphics, mouseX, mouseY, sectionX + buttonWidth + columnGap, buttonY, buttonWidth, BUTTON_HEIGHT, class_2561.method_43471("text.cobblemonminigames.coin_case.withdraw_stack"), storedCoins > 0)

        // ── Total Frame ─────────────────────────────────────────────
        // Overlaps the bottom edge of the panel.
        val totalWidth = 86
        // The right edge of the total frame lines up with the balance frame's right edge, 18 px
        // inside the window.
        val totalX = windowX + windowWidth - 6 - 12 - totalWidth
        val totalY = windowY + windowHeight - 12
        ArcadeTheme.drawFrameFloating(graphics, totalX, totalY, totalWidth, TOTAL_HEIGHT)
        val totalLabel = class_2561.method_43471("text.cobblemonminigames.coin_case.total").method_30937()
        val totalFormattedAmount = CompactNumberFormatter.format(totalCoins)
        // The label, a 4-px gap, the amount, a 2-px gap and the mini icon are measured together so
        // the whole row is centred; the steps below advance by the same gaps.
        val totalTextWidth = field_22793.method_30880(totalLabel) + 4 + field_22793.method_1727(totalFormattedAmount) + 2 + ArcadeTheme.CurrencyIconSize.MINI.width
        var totalTextX = totalX + (totalWidth - totalTextWidth) / 2
        val totalTextY = totalY + (TOTAL_HEIGHT - field_22793.field_2000) / 2 + 1
        graphics.method_51430(field_22793, totalLabel, totalTextX, totalTextY, ArcadeTheme.TEXT_COLOR, false)
        totalTextX += field_22793.method_30880(totalLabel) + 4
        graphics.method_51433(field_22793, totalFormattedAmount, totalTextX, totalTextY, ArcadeTheme.TEXT_COLOR, false)
        totalTextX += field_22793.method_1727(totalFormattedAmount) + 2
        ArcadeTheme.drawCurrencyIcon(graphics, totalTextX, totalY + (TOTAL_HEIGHT - ArcadeTheme.CurrencyIconSize.MINI.height) / 2, ArcadeTheme.CurrencyIconSize.MINI)
    }

    /**
     * Draws the label at the left and the amount right-aligned against a mini coin icon that ends
     * at x + width, with negative amounts shown as 0. With x = 26 and width = 200, the icon starts
     * at 226 minus its width, and the digits end 2 px before it.
     */
    private fun drawBalanceLine(graphics: class_332, label: class_2561, amount: Long, x: Int, y: Int, width: Int) {
        val displayAmount = amount.coerceAtLeast(0).toString()
        graphics.method_51439(field_22793, label, x, y, ArcadeTheme.TEXT_COLOR, false)
        val valueX = x + width - ArcadeTheme.CurrencyIconSize.MINI.width
        val textX = valueX - 2 - field_22793.method_1727(displayAmount)
        graphics.method_51433(field_22793, displayAmount, textX, y, ArcadeTheme.TEXT_COLOR, false)
        ArcadeTheme.drawCurrencyIcon(graphics, valueX, y - 1, ArcadeTheme.CurrencyIconSize.MINI)
    }

    private fun drawActionButton(graphics: class_332, mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int, height: Int, label: class_2561, enabled: Boolean) {
        val hovered = enabled && inside(mouseX, mouseY, x, y, width, height)
        ArcadeTheme.drawButton(graphics, x, y, width, height, hovered, enabled)
        val line = label.method_30937()
        graphics.method_51430(field_22793, line, x + (width - field_22793.method_30880(line)) / 2, ArcadeTheme.centeredTextY(y, height, field_22793.field_2000), if (enabled) ArcadeTheme.TEXT_COLOR else ArcadeTheme.TEXT_DISABLED, false)
    }

    /**
     * Mouse coordinates are truncated to whole pixels. The close button is tested before the two
     * action buttons, and a click on none of them falls through to the default handling.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val x = mouseX.toInt()
        val y = mouseY.toInt()
        val sectionX = windowX + 6 + 12
        val sectionWidth = windowWidth - 36
        val columnGap = 6
        val buttonWidth = (sectionWidth - columnGap) / 2
        // Matches drawContent's sectionY + sectionHeight + 8: the 6 + 24 offset, the 52-px frame
        // and the 8-px gap.
        val buttonY = windowY + 6 + 24 + 52 + 8

        // Close button
        if (inside(x, y, windowX + windowWidth - CLOSE_SIZE / 2, windowY - CLOSE_SIZE / 2, CLOSE_SIZE, CLOSE_SIZE)) {
            method_25419()
            return true
        }

        if (inventoryCoins > 0 && inside(x, y, sectionX, buttonY, buttonWidth, BUTTON_HEIGHT)) {
            // Deposit asks for the whole inventory balance as the client last saw it.
            NetworkManager.sendToServer(CoinCaseActionPacket(CoinCaseAction.DEPOSIT.id, inventoryCoins.toInt()))
            return true
        }

        if (storedCoins > 0 && inside(x, y, sectionX + buttonWidth + columnGap, buttonY, buttonWidth, BUTTON_HEIGHT)) {
            // Withdraw always asks for a fixed 64 coins.
            NetworkManager.sendToServer(CoinCaseActionPacket(CoinCaseAction.WITHDRAW.id, 64))
            return true
        }

        return super.method_25402(mouseX, mouseY, button)
    }

    /**
     * Bounds are half-open: with x = 10 and width = 20, columns 10 through 29 count as inside.
     */
    private fun inside(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int, height: Int): Boolean =
        mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height

    override fun method_25419() {
        // Sends the close action before closing; the close button also comes through
        // here.
        NetworkManager.sendToServer(ArcadeViewActionPacket(ArcadeViewActionPacket.ACTION_CLOSE))
        super.method_25419()
    }

    private companion object {
        private const val CLOSE_SIZE = 16
        private const val BUTTON_HEIGHT = 20
        private const val TOTAL_HEIGHT = 24
    }
}
