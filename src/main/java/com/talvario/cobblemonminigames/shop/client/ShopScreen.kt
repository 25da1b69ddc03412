/*
 * Draws a scaled shop window with one side tab per category, a scrollable column of subcategory
 * buttons and a scrollable list of priced entries, each row with a buy button. All layout is
 * computed in logical coordinates from the window origin and the constants below, and a
 * LogicalViewport maps them to screen pixels. Rendering and input handling call the same position
 * helpers, so a drawn button and its hit box always agree. The selected tab, selected subcategory
 * and both scroll offsets pick which ShopClient data is shown. Clicks send packets to the server
 * for buying, going back to the shop home and closing.
 */
package com.talvario.cobblemonminigames.shop.client

import com.talvario.cobblemonminigames.client.sound.ArcadeSoundClient
import com.talvario.cobblemonminigames.client.ui.CompactNumberFormatter
import com.talvario.cobblemonminigames.client.ui.core.LogicalViewport
import com.talvario.cobblemonminigames.client.ui.drawArcadeBackdrop
import com.talvario.cobblemonminigames.client.ui.renderIsolatedItemIcon
import com.talvario.cobblemonminigames.client.ui.notification.ArcadeNotificationManager
import com.talvario.cobblemonminigames.client.ui.theme.ArcadeTheme
import com.talvario.cobblemonminigames.client.ui.widget.UiTooltip
import com.talvario.cobblemonminigames.home.ArcadeViewActionPacket
import com.talvario.cobblemonminigames.shop.PokemonAward
import com.talvario.cobblemonminigames.shop.model.ItemEntry
import com.talvario.cobblemonminigames.shop.model.PokemonEntry
import com.talvario.cobblemonminigames.shop.model.RewardRarity
import com.talvario.cobblemonminigames.shop.model.ShopCategory
import com.talvario.cobblemonminigames.shop.model.ShopEntry
import com.talvario.cobblemonminigames.shop.model.ShopSubcategory
import com.talvario.cobblemonminigames.shop.model.purchaseKey
import com.talvario.cobblemonminigames.shop.network.ShopBuyPacket
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.pokemon.Species

import dev.architectury.networking.NetworkManager

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_332
import net.minecraft.class_437
import net.minecraft.class_7923

/**
 * Holds the tab, subcategory and scroll selection across frames; layout sizes are set when the
 * screen is sized and all other positions are derived again on each call.
 */
@Environment(EnvType.CLIENT)
class ShopScreen : class_437(class_2561.method_43471("text.cobblemonminigames.shop.title")) {
  /**
   * One list row that intersects the list viewport; index is the entry's position in the current
   * subcategory and is what buy() resolves against.
   */
  private data class VisibleRow(val entry: ShopEntry, val y: Int, val index: Int)
  /**
   * Vertical slot of a subcategory button, with offset measured from the top of the button area
   * before scrolling.
   */
  private data class SubLayout(val offset: Int, val height: Int)

  private var windowX = 0
  private var windowY = 0
  private var windowWidth = 0
  private var windowHeight = 0
  /**
   * Index into ShopClient.categories(); it can point past the end after data changes, which the
   * getOrNull lookups treat as an empty category.
   */
  private var selectedTab = 0
  private var selectedSubcategory = 0
  /**
   * List scroll in logical pixels, kept within 0..maxScroll() by every writer.
   */
  private var scrollOffset = 0
  /**
   * Subcategory column scroll in logical pixels, kept within 0..maxSubcategoryScroll().
   */
  private var subcategoryScrollOffset = 0
  /**
   * Index of the tab under the cursor for the current frame, or -1 for none.
   */
  private var hoveredTabIndex = -1
  private var lastResultMessageTick = -RESULT_FEEDBACK_TICKS
  /**
   * Incremented once per tick by the override below; onBuyResult stamps it into
   * lastResultMessageTick.
   */
  private var localTick = 0
  /**
   * Fits the required logical size into the screen with an 8 pixel margin, using a scale between
   * 0.25 and 1.
   */
  private val viewport = LogicalViewport(
    SCREEN_MARGIN,
    MIN_SCALE,
    MAX_SCALE,
  )
  private val renderScale: Float
    get() = viewport.scale
  private val originX: Int
    get() = viewport.originX
  private val originY: Int
    get() = viewport.originY
  /**
   * Keyed by entry so each Pokemon display stack is built once per registry sync.
   */
  private val pokemonStackCache = mutableMapOf<PokemonEntry, class_1799>()

  /**
   * New shop data can change the number of categories and entries, so every index and scroll
   * offset goes back to the start and cached stacks built from the old data are dropped.
   */
  fun onRegistrySynced() {
    selectedTab = 0
    selectedSubcategory = 0
    scrollOffset = 0
    subcategoryScrollOffset = 0
    pokemonStackCache.clear()
  }

  /**
   * The rarity sound plays only for a successful purchase; the tick stamp is recorded for failures
   * too.
   */
  fun onBuyResult(success: Boolean, rarity: RewardRarity) {
    if (success) {
      ArcadeSoundClient.play(rarity.sound.get())
    }
    lastResultMessageTick = localTick
  }

  /**
   * Window height grows with the tab count so every side tab fits along the left edge. With 5
   * categories the tabs need 14*2 + 5*30 + 4*4 = 194, so the height stays at 234; with 7 they need
   * 262.
   */
  override fun method_25426() {
    windowWidth = MAX_WINDOW_WIDTH
    val categoryCount = ShopClient.categories().size
    val minimumHeightForTabs =
      if (categoryCount == 0) 0
      else TAB_FIRST_OFFSET * 2 + categoryCount * TAB_SOURCE_WIDTH + (categoryCount - 1) * TAB_GAP
    windowHeight = maxOf(MIN_WINDOW_HEIGHT, minimumHeightForTabs)
    // The window is inset by the overhangs so the protruding tabs, back button, floating title and
    // floating total land at non-negative logical coordinates. At the minimum height the viewport
    // is asked for 24+400+4 = 428 by 12+234+12 = 258.
    windowX = LEFT_OVERHANG
    windowY = TOP_OVERHANG
    val requiredLogicalWidth = LEFT_OVERHANG + windowWidth + RIGHT_OVERHANG
    val requiredLogicalHeight = TOP_OVERHANG + windowHeight + BOTTOM_OVERHANG
    viewport.update(
      field_22789,
      field_22790,
      requiredLogicalWidth,
      requiredLogicalHeight,
    )
    // Sizes or data may have changed since the offsets were set, so they are clamped to the new
    // maxima.
    scrollOffset = scrollOffset.coerceIn(0, maxScroll())
    subcategoryScrollOffset = subcategoryScrollOffset.coerceIn(0, maxSubcategoryScroll())
  }

  private fun toLogicalX(screenX: Int): Int = viewport.toLogicalX(screenX)
  private fun toLogicalY(screenY: Int): Int = viewport.toLogicalY(screenY)

  /**
   * Takes a clip rectangle in logical coordinates and leaves the mapping to the screen to the
   * viewport.
   */
  private fun enableScissorLogical(graphics: class_332, x1: Int, y1: Int, x2: Int, y2: Int) {
    viewport.enableScissor(graphics, x1, y1, x2, y2)
  }

  override fun method_25393() {
    super.method_25393()
    localTick++
  }

  /**
   * Returns false instead of the inherited value for this check.
   */
  override fun method_25421(): Boolean = false

  /**
   * Left empty; the backdrop is drawn at the start of the render override instead.
   */
  override fun method_25420(
    graphics: class_332,
    mouseX: Int,
    mouseY: Int,
    partialTick: Float,
  ) {}

  /**
   * The mouse position is converted to logical coordinates once and passed to every helper that
   * tests hover.
   */
  override fun method_25394(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
    graphics.drawArcadeBackdrop()
    val lx = toLogicalX(mouseX)
    val ly = toLogicalY(mouseY)
    // Everything up to the matching call at the end is drawn in logical coordinates: the transform
    // is moved to the viewport origin and scaled by renderScale.
    graphics.method_51448().method_22903()
    graphics.method_51448().method_46416(originX.toFloat(), originY.toFloat(), 0f)
    graphics.method_51448().method_22905(renderScale, renderScale, 1f)
    // Tabs are drawn before the panel so the window covers their inner ends.
    drawSideTabs(graphics)
    ArcadeTheme.drawPanel(graphics, windowX, windowY, windowWidth, windowHeight)
    drawDecorations(graphics)
    renderContentSections(graphics)
    renderSubcategoryButtons(graphics, lx, ly)
    renderItems(graphics, lx, ly, partialTick)
    drawChrome(graphics)
    renderBackButton(graphics)
    // Hover is resolved before the tooltip is drawn, and the tooltip comes last inside the
    // transform so it sits above the rest of the window.
    updateHoveredTab(lx, ly)
    renderTabTooltip(graphics, lx, ly, partialTick)
    graphics.method_51448().method_22909()
    // Notifications are drawn after the transform is restored, so they use unscaled screen
    // coordinates.
    ArcadeNotificationManager.render(graphics, field_22789, partialTick)
  }

  private fun drawSideTabs(graphics: class_332) {
    val categories = ShopClient.categories()
    if (categories.isEmpty()) return

    categories.forEachIndexed { index, category ->
      val selected = index == selectedTab
      val iconArea =
        ArcadeTheme.drawWindowTab(
          graphics,
          windowX,
          windowY,
          windowWidth,
          windowHeight,
          tabOffsetFor(index),
          selected,
          ArcadeTheme.WindowTabSide.LEFT,
        )
      val iconStack = iconItemStack(category.iconItemId)
      if (selected) {
        renderTabIcon(graphics, iconStack, iconArea)
      } else {
        // Inactive tabs sit partly behind the window, so clip their icon to the area left of it.
        enableScissorLogical(graphics, 0, iconArea.y, windowX, iconArea.y + iconArea.height)
        renderTabIcon(graphics, iconStack, iconArea)
        graphics.method_44380()
      }
    }
  }

  /**
   * Fits the icon into the tab's icon area without going above the 16 pixel item size. A 12 pixel
   * tall area gives a 12 pixel icon drawn at scale 12/16 = 0.75, centred in the leftover space.
   */
  private fun renderTabIcon(
    graphics: class_332,
    stack: class_1799,
    iconArea: ArcadeTheme.WindowTabIconArea,
  ) {
    val iconSize = minOf(ICON_SIZE, iconArea.width, iconArea.height).coerceAtLeast(1)
    val x = iconArea.x + (iconArea.width - iconSize) / 2
    val y = iconArea.y + (iconArea.height - iconSize) / 2
    val itemScale = iconSize / ICON_SIZE.toFloat()
    graphics.renderIsolatedItemIcon(stack, x, y, scale = itemScale)
  }

  /**
   * Uses the same hit boxes as click handling; if boxes overlap, the later tab wins.
   */
  private fun updateHoveredTab(mouseX: Int, mouseY: Int) {
    hoveredTabIndex = -1
    ShopClient.categories().forEachIndexed { index, _ ->
      val rect = tabHitbox(index)
      if (mouseX in rect.x until rect.x + rect.width && mouseY in rect.y until rect.y + rect.height) {
        hoveredTabIndex = index
      }
    }
  }

  private fun renderTabTooltip(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
    val index = hoveredTabIndex
    if (index < 0) return
    val category = ShopClient.categories().getOrNull(index) ?: return
    UiTooltip(mouseX + 10, mouseY - 10, class_2561.method_43470(category.name), null)
      .render(graphics, mouseX, mouseY, partialTick)
  }

  /**
   * Buttons are laid out by subcategoryLayout(), moved up by the scroll offset and clipped to the
   * button area; buttons wholly outside the area are skipped.
   */
  private fun renderSubcategoryButtons(graphics: class_332, mouseX: Int, mouseY: Int) {
    val subcategories = currentSubcategories()
    if (subcategories.isEmpty()) return

    val clipTop = subcategoryY()
    val clipBottom = clipTop + subcategoryAreaHeight()
    val hasOverflow = maxSubcategoryScroll() > 0
    val layout = subcategoryLayout()
    enableScissorLogical(graphics, subcategoryX(), clipTop, subcategoryX() + subcategoryWidth(), clipBottom)
    subcategories.forEachIndexed { index, sub ->
      val slot = layout[index]
      val x = subcategoryX()
      val y = clipTop + slot.offset - subcategoryScrollOffset
      val buttonHeight = slot.height
      if (y + buttonHeight <= clipTop || y >= clipBottom) return@forEachIndexed
      val buttonWidth = subcategoryWidth()
      val selected = index == selectedSubcategory
      // Hover also requires the cursor to be inside the clip band, so a clipped part of a button
      // cannot light up.
      val hovered = clipTop <= mouseY && mouseY < clipBottom && inside(mouseX, mouseY, x, y, buttonWidth, buttonHeight)
      ArcadeTheme.drawButton(graphics, x, y, buttonWidth, buttonHeight, hovered, !selected)
      val nameLines = wrapNameLines(sub.name, buttonWidth - SUB_BUTTON_TEXT_PADDING * 2)
      val lineHeight = field_22793.field_2000
      val textBlockHeight = nameLines.size * lineHeight + (nameLines.size - 1).coerceAtLeast(0) * NAME_LINE_SPACING
      var lineY = ArcadeTheme.centeredTextY(y, buttonHeight, textBlockHeight)
      nameLines.forEach { line ->
        val ordered = class_2561.method_43470(line).method_30937()
        graphics.method_51430(
          field_22793,
          ordered,
          x + (buttonWidth - field_22793.method_30880(ordered)) / 2,
          lineY,
          ArcadeTheme.TEXT_COLOR,
          false,
        )
        lineY += lineHeight + NAME_LINE_SPACING
      }
    }
    graphics.method_44380()
    if (hasOverflow) {
      val contentHeight = subcategoryContentHeight()
      // The thumb is proportional to the visible share, with a 16 pixel floor. With an area of 176
      // and content of 194, the thumb is 176*176/194 = 159 and moves over the remaining 17 pixels
      // as the offset goes from 0 to 18.
      val thumbHeight = (subcategoryAreaHeight() * subcategoryAreaHeight() / contentHeight).coerceIn(16, subcategoryAreaHeight())
      val thumbY = clipTop + subcategoryScrollOffset * (subcategoryAreaHeight() - thumbHeight) / maxSubcategoryScroll()
      ArcadeTheme.drawVerticalScrollbar(
        graphics,
        subcategoryScrollbarX(),
        clipTop,
        SCROLLBAR_WIDTH,
        subcategoryAreaHeight(),
        thumbY,
        thumbHeight,
        ArcadeTheme.ScrollbarStyle.DARK,
      )
    }
  }

  /**
   * Rows come from visibleRows(), so rows partly in view are drawn and then trimmed by the list
   * clip.
   */
  private fun renderItems(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
    enableScissorLogical(graphics, listX(), listY(), listX() + listWidth(), listY() + listHeight())
    for (row in visibleRows()) {
      renderRow(graphics, mouseX, mouseY, partialTick, row.entry, row.y)
    }
    graphics.method_44380()
    if (maxScroll() > 0) {
      // With the default layout the list is 176 tall; 10 entries make 340 pixels of content, a 91
      // pixel thumb and a maxScroll of 164, at which the thumb top sits 85 pixels below the list
      // top.
      val contentHeight = currentEntries().size * ROW_HEIGHT
      val thumbHeight = (listHeight() * listHeight() / contentHeight).coerceIn(16, listHeight())
      val thumbY = listY() + scrollOffset * (listHeight() - thumbHeight) / maxScroll()
      ArcadeTheme.drawVerticalScrollbar(
        graphics,
        scrollbarX(),
        listY(),
        SCROLLBAR_WIDTH,
        listHeight(),
        thumbY,
        thumbHeight,
        ArcadeTheme.ScrollbarStyle.DARK,
      )
    }
  }

  /**
   * A row is an item frame on the left, a text frame holding the wrapped name and the
   * right-aligned price, and a buy button vertically centred at the right edge. With the default
   * layout the text frame starts 34 pixels into the list and is 202 pixels wide.
   */
  private fun renderRow(
    graphics: class_332,
    mouseX: Int,
    mouseY: Int,
    partialTick: Float,
    entry: ShopEntry,
    rowY: Int,
  ) {
    val x = listX()
    val itemFrameX = x
    val textFrameX = itemFrameX + ITEM_FRAME_SIZE + ROW_INNER_GAP
    val buyButtonX = x + listWidth() - BUY_BUTTON_SIZE
    val buyButtonY = rowY + (ROW_CONTENT_HEIGHT - BUY_BUTTON_SIZE) / 2
    val textFrameWidth = (buyButtonX - ROW_INNER_GAP - textFrameX).coerceAtLeast(0)
    // Only the button's look depends on this check; the click handler repeats it before sending a
    // purchase.
    val canBuy = ShopClient.coins() >= entry.price

    ArcadeTheme.drawFrameLight(graphics, itemFrameX, rowY, ITEM_FRAME_SIZE, ITEM_FRAME_SIZE)
    ArcadeTheme.drawFrameLight(graphics, textFrameX, rowY, textFrameWidth, ROW_CONTENT_HEIGHT)
    renderEntryIcon(graphics, entry, itemFrameX, rowY, ITEM_FRAME_SIZE)

    val contentX = textFrameX + TEXT_FRAME_PADDING
    val contentRight = textFrameX + textFrameWidth - TEXT_FRAME_PADDING
    val priceText = CompactNumberFormatter.format(entry.price)
    val priceWidth = ArcadeTheme.CurrencyIconSize.MINI.width + PRICE_ICON_GAP + field_22793.method_1727(priceText)
    // The price block is right-aligned inside the text frame and the name gets whatever width is
    // left, never less than 1.
    val priceX = contentRight - priceWidth
    val nameWidth = (priceX - TEXT_PRICE_GAP - contentX).coerceAtLeast(1)
    val nameLines = wrapNameLines(entryDisplayName(entry).string, nameWidth)
    val lineHeight = field_22793.field_2000
    val nameBlockHeight = nameLines.size * lineHeight + (nameLines.size - 1).coerceAtLeast(0)
    // The name block is centred vertically in the 30 pixel row, so a two-line name starts higher
    // than a one-line name.
    var lineY = rowY + (ROW_CONTENT_HEIGHT - nameBlockHeight) / 2
    nameLines.forEach { line ->
      graphics.method_51433(field_22793, line, contentX, lineY, ArcadeTheme.TEXT_COLOR, false)
      lineY += lineHeight + NAME_LINE_SPACING
    }

    val coinY = rowY + (ROW_CONTENT_HEIGHT - ArcadeTheme.CurrencyIconSize.MINI.height) / 2
    val priceTextY = rowY + (ROW_CONTENT_HEIGHT - lineHeight) / 2
    ArcadeTheme.drawCurrencyIcon(graphics, priceX, coinY, ArcadeTheme.CurrencyIconSize.MINI)
    graphics.method_51433(field_22793, priceText, priceX + ArcadeTheme.CurrencyIconSize.MINI.width + PRICE_ICON_GAP, priceTextY, ArcadeTheme.TEXT_COLOR, false)

    ArcadeTheme.drawBuyButton(graphics, buyButtonX, buyButtonY, BUY_BUTTON_SIZE, canBuy)
  }

  private fun renderEntryIcon(graphics: class_332, entry: ShopEntry, frameX: Int, frameY: Int, frameSize: Int) {
    val stack = entryIconStack(entry)
    val x = frameX + (frameSize - ICON_SIZE) / 2
    val y = frameY + (frameSize - ICON_SIZE) / 2
    graphics.renderIsolatedItemIcon(stack, x, y)
  }

  // Pokemon display stacks are cached because building them is comparatively costly.
  private fun entryIconStack(entry: ShopEntry): class_1799 =
    when (entry) {
      is PokemonEntry -> pokemonStackCache.getOrPut(entry) { entryItemStack(entry) }
      is ItemEntry -> entryItemStack(entry)
    }

  /**
   * Greedy word wrap to at most NAME_MAX_LINES lines. Text that already fits comes back as one
   * line, and a width of zero or less gives no lines. A word too wide for any line still goes on a
   * line by itself and is then shortened by ellipsize. If words remain after the last allowed
   * line, that line is passed through ellipsize once more.
   */
  private fun wrapNameLines(text: String, maxWidth: Int): List<String> {
    if (maxWidth <= 0) return emptyList()
    if (field_22793.method_1727(text) <= maxWidth) return listOf(text)

    val words = text.split(Regex("\\s+")).filter { it.isNotEmpty() }
    val lines = mutableListOf<String>()
    var current = ""
    var wordIndex = 0
    while (wordIndex < words.size && lines.size < NAME_MAX_LINES) {
      val candidate = if (current.isEmpty()) words[wordIndex] else "$current ${words[wordIndex]}"
      // A word joins the current line unless the line already has text and would get too wide;
      // then the line is closed and the same word is tried again on an empty line.
      if (current.isNotEmpty() && field_22793.method_1727(candidate) > maxWidth) {
        lines.add(current)
        current = ""
      } else {
        current = candidate
        wordIndex++
      }
    }
    if (current.isNotEmpty() && lines.size < NAME_MAX_LINES) {
      lines.add(current)
      current = ""
    }

    val hasRemainingText = wordIndex < words.size || current.isNotEmpty()
    val fittingLines = lines.map { line ->
      if (field_22793.method_1727(line) <= maxWidth) line else ellipsize(line, maxWidth)
    }.toMutableList()
    if (hasRemainingText && fittingLines.isNotEmpty()) {
      fittingLines[fittingLines.lastIndex] = ellipsize(fittingLines.last(), maxWidth)
    }
    return fittingLines
  }

  /**
   * When even "..." is wider than maxWidth, only a shortened ellipsis is returned; otherwise the
   * text is shortened to leave room for "..." and the ellipsis is appended.
   */
  private fun ellipsize(text: String, maxWidth: Int): String {
    if (field_22793.method_1727(text) <= maxWidth) return text
    val ellipsis = "..."
    if (maxWidth <= field_22793.method_1727(ellipsis)) {
      return field_22793.method_27523(ellipsis, maxWidth)
    }
    return field_22793.method_27523(text, (maxWidth - field_22793.method_1727(ellipsis)).coerceAtLeast(0)) + ellipsis
  }

  private fun renderContentSections(graphics: class_332) {
    ArcadeTheme.drawFrameDark(graphics, subcategoryFrameX(), subcategoryFrameY(), subcategoryFrameWidth(), subcategoryFrameHeight())
    ArcadeTheme.drawFrameDark(graphics, listFrameX(), listFrameY(), listFrameWidth(), listFrameHeight())
  }

  /**
   * The title is centred above the window's top edge, 12 pixels above windowY, on the floating
   * title plate.
   */
  private fun drawChrome(graphics: class_332) {
    ArcadeTheme.drawFloatingTitle(graphics, windowX, windowY, windowWidth)
    val orderedTitle = field_22785.method_30937()
    graphics.method_51430(
      field_22793,
      orderedTitle,
      windowX + (windowWidth - field_22793.method_30880(orderedTitle)) / 2,
      windowY - 12 + ArcadeTheme.centeredTextY(0, ArcadeTheme.TITLE_FLOAT_HEIGHT, field_22793.field_2000),
      ArcadeTheme.TEXT_COLOR,
      false,
    )
    drawTotalFloating(graphics)
  }

  /**
   * Shows the player's coin count as label, number and coin icon, right-aligned with the list
   * frame. floatingY is half the plate's height above the window bottom, so the plate straddles
   * the bottom edge: at the default layout it spans 234 to 258 while the window ends at 246.
   */
  private fun drawTotalFloating(graphics: class_332) {
    val label = "Total"
    val coins = CompactNumberFormatter.format(ShopClient.coins())
    val floatingWidth =
      TOTAL_PADDING_X * 2 + field_22793.method_1727(label) + TOTAL_GAP + field_22793.method_1727(coins) +
        TOTAL_GAP + ArcadeTheme.CurrencyIconSize.MINI.width
    val floatingX = listFrameX() + listFrameWidth() - floatingWidth
    val floatingY = windowY + windowHeight - TOTAL_FLOAT_HEIGHT / 2
    ArcadeTheme.drawFrameFloating(graphics, floatingX, floatingY, floatingWidth, TOTAL_FLOAT_HEIGHT)
    val textY = ArcadeTheme.centeredTextY(floatingY, TOTAL_FLOAT_HEIGHT, field_22793.field_2000)
    var textX = floatingX + TOTAL_PADDING_X
    graphics.method_51433(field_22793, label, textX, textY, ArcadeTheme.TEXT_COLOR, false)
    textX += field_22793.method_1727(label) + TOTAL_GAP
    graphics.method_51433(field_22793, coins, textX, textY, ArcadeTheme.TEXT_COLOR, false)
    textX += field_22793.method_1727(coins) + TOTAL_GAP
    ArcadeTheme.drawCurrencyIcon(
      graphics,
      textX,
      floatingY + (TOTAL_FLOAT_HEIGHT - ArcadeTheme.CurrencyIconSize.MINI.height) / 2,
      ArcadeTheme.CurrencyIconSize.MINI,
    )
  }

  private fun drawDecorations(graphics: class_332) {
    ArcadeTheme.drawDecorationLine(
      graphics,
      decorationX(),
      topDecorationY(),
      decorationWidth(),
      ArcadeTheme.Decoration.STAR_LIGHT,
      DECORATION_SIZE,
    )
    ArcadeTheme.drawDecorationLine(
      graphics,
      decorationX(),
      bottomDecorationY(),
      decorationWidth(),
      ArcadeTheme.Decoration.STAR_LIGHT,
      DECORATION_SIZE,
    )
  }

  private fun renderBackButton(graphics: class_332) {
    ArcadeTheme.drawBackButton(graphics, backX(), backY(), BACK_BUTTON_SIZE)
  }

  /**
   * Only the primary button is handled here. Targets are tested in a fixed order: back button,
   * side tabs, subcategory buttons, list scrollbar track, then the buy buttons of visible rows.
   * The first match consumes the click.
   */
  override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
    if (button != 0) return super.method_25402(mouseX, mouseY, button)
    val x = toLogicalX(mouseX.toInt())
    val y = toLogicalY(mouseY.toInt())
    if (inside(x, y, backX(), backY(), BACK_BUTTON_SIZE, BACK_BUTTON_SIZE)) {
      NetworkManager.sendToServer(ArcadeViewActionPacket(ArcadeViewActionPacket.ACTION_SHOP_HOME))
      return true
    }
    ShopClient.categories().forEachIndexed { index, _ ->
      val rect = tabHitbox(index)
      if (inside(x, y, rect.x, rect.y, rect.width, rect.height)) {
        // Choosing a different tab resets the subcategory and both scrolls, because the old
        // indices belong to the previous category.
        if (selectedTab != index) {
          selectedTab = index
          selectedSubcategory = 0
          scrollOffset = 0
          subcategoryScrollOffset = 0
        }
        return true
      }
    }
    val subcategoryClipTop = subcategoryY()
    val subcategoryClipBottom = subcategoryClipTop + subcategoryAreaHeight()
    // Subcategory clicks count only inside the clipped band, so a button scrolled partly out of
    // view cannot be hit through its hidden part.
    if (subcategoryClipTop <= y && y < subcategoryClipBottom) {
      val layout = subcategoryLayout()
      currentSubcategories().forEachIndexed { index, _ ->
        val slot = layout[index]
        val buttonY = subcategoryClipTop + slot.offset - subcategoryScrollOffset
        if (buttonY + slot.height > subcategoryClipTop && buttonY < subcategoryClipBottom && inside(x, y, subcategoryX(), buttonY, subcategoryWidth(), slot.height)) {
          if (selectedSubcategory != index) {
            selectedSubcategory = index
            scrollOffset = 0
          }
          return true
        }
      }
    }
    // Clicking the scrollbar track jumps the list to the matching position.
    if (inside(x, y, scrollbarX() - SCROLLBAR_THUMB_OVERHANG, listY(), SCROLLBAR_THUMB_WIDTH, listHeight()) && maxScroll() > 0) {
      val relative = (y - listY()).coerceIn(0, listHeight())
      scrollOffset = (relative * maxScroll() / listHeight()).coerceIn(0, maxScroll())
      return true
    }
    for (row in visibleRows()) {
      val buyButtonX = listX() + listWidth() - BUY_BUTTON_SIZE
      val buyButtonY = row.y + (ROW_CONTENT_HEIGHT - BUY_BUTTON_SIZE) / 2
      if (inside(x, y, buyButtonX, buyButtonY, BUY_BUTTON_SIZE, BUY_BUTTON_SIZE)) {
        // A click on a buy button the player cannot afford still consumes the click, but nothing
        // is sent.
        if (ShopClient.coins() >= row.entry.price) buy(row.index)
        return true
      }
    }
    return super.method_25402(mouseX, mouseY, button)
  }

  /**
   * Tells the server the view closed before the inherited handling runs.
   */
  override fun method_25419() {
    NetworkManager.sendToServer(ArcadeViewActionPacket(ArcadeViewActionPacket.ACTION_CLOSE))
    super.method_25419()
  }

  override fun method_25401(
    mouseX: Double,
    mouseY: Double,
    horizontalAmount: Double,
    verticalAmount: Double,
  ): Boolean {
    val mx = toLogicalX(mouseX.toInt())
    val my = toLogicalY(mouseY.toInt())
    // Only the sign of the wheel amount is used: a positive amount scrolls up by one step and a
    // negative amount scrolls down, whatever its size.
    val scrollDirection = if (verticalAmount > 0) -1 else if (verticalAmount < 0) 1 else 0
    // The subcategory column takes the wheel only when it overflows; otherwise the wheel falls
    // through to the list check below.
    if (
      inside(mx, my, subcategoryX(), subcategoryY(), subcategoryWidth(), subcategoryAreaHeight()) &&
      maxSubcategoryScroll() > 0
    ) {
      subcategoryScrollOffset = (subcategoryScrollOffset + scrollDirection * SUB_BUTTON_SCROLL_STEP)
        .coerceIn(0, maxSubcategoryScroll())
      return true
    }
    if (!inside(mx, my, listX(), listY(), listWidth(), listHeight())) {
      return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)
    }
    scrollOffset = (scrollOffset + scrollDirection * SCROLL_STEP).coerceIn(0, maxScroll())
    return true
  }

  /**
   * The entry is looked up again from the current selection by index, and each lookup returns
   * quietly if the data changed since the row was drawn.
   */
  private fun buy(entryIndex: Int) {
    val category = currentCategory() ?: return
    val subcategory = currentSubcategories().getOrNull(selectedSubcategory) ?: return
    val entry = subcategory.entries.getOrNull(entryIndex) ?: return
    NetworkManager.sendToServer(ShopBuyPacket(category.id, subcategory.name, purchaseKey(entry)))
  }

  /**
   * Tab index 2 sits at 14 + 2*(30+4) = 82 below the window top.
   */
  private fun tabOffsetFor(index: Int): Int = TAB_FIRST_OFFSET + index * (TAB_SOURCE_WIDTH + TAB_GAP)

  // Only the part of a tab sticking out of the window is clickable; the active tab sticks out further.
  private fun tabHitbox(index: Int): ArcadeTheme.WindowTabIconArea {
    val selected = index == selectedTab
    val tabWidth = if (selected) TAB_ACTIVE_VISIBLE_EXTENT else TAB_INACTIVE_VISIBLE_EXTENT
    return ArcadeTheme.WindowTabIconArea(windowX - tabWidth, windowY + tabOffsetFor(index), tabWidth, TAB_SOURCE_WIDTH)
  }

  /**
   * A row counts as visible when any part of it, its trailing gap included, overlaps the list
   * area; row y is listY() + index*34 - scrollOffset.
   */
  private fun visibleRows(): List<VisibleRow> {
    val viewTop = listY()
    val viewBottom = viewTop + listHeight()
    return currentEntries().mapIndexedNotNull { index, entry ->
      val y = listY() + index * ROW_HEIGHT - scrollOffset
      if (y + ROW_HEIGHT < viewTop || y > viewBottom) null else VisibleRow(entry, y, index)
    }
  }

  private fun currentCategory(): ShopCategory? = ShopClient.categories().getOrNull(selectedTab)

  private fun currentSubcategories() = currentCategory()?.subcategories.orEmpty()

  private fun currentEntries() = currentSubcategories().getOrNull(selectedSubcategory)?.entries.orEmpty()

  /**
   * Content height is entries times ROW_HEIGHT, trailing gap included; zero when the list fits.
   */
  private fun maxScroll(): Int = maxOf(0, currentEntries().size * ROW_HEIGHT - listHeight())

  /**
   * Items read as their stack name, with " x3" added for a quantity of 3. Pokemon read as species
   * name (or the raw id when no species is found), level, then optional shiny and form tags, for
   * example "Pikachu Lv. 5 (Shiny) (Alolan)".
   */
  private fun entryDisplayName(entry: ShopEntry): class_2561 =
    when (entry) {
      is ItemEntry -> {
        val stack = entryItemStack(entry)
        if (entry.quantity > 1) class_2561.method_43470(stack.method_7964().string + " x" + entry.quantity)
        else stack.method_7964().method_27661()
      }
      is PokemonEntry -> {
        val species = lookupSpecies(entry.id)
        val speciesName = species?.name ?: entry.id
        val shinyTag = if (entry.shiny) " (Shiny)" else ""
        val aspectTag = configuredAspectName(species, entry.aspect)?.let { " ($it)" } ?: ""
        class_2561.method_43470("$speciesName Lv. ${entry.level}$shinyTag$aspectTag")
      }
    }

  // Prefers the name of a non-standard form carrying the aspect, falling back to the aspect itself.
  private fun configuredAspectName(species: Species?, configuredAspect: String): String? {
    // A blank aspect gives no tag at all.
    val aspect = configuredAspect.trim().ifEmpty { return null }
    val displayName =
      species
        ?.forms
        ?.asSequence()
        ?.filterNot { it == species.standardForm }
        ?.firstOrNull { form -> form.aspects.any { it == aspect } }
        ?.name
        ?.takeIf { it.isNotBlank() } ?: aspect
    return formatAspectName(displayName)
  }

  /**
   * Splits on dashes, underscores and whitespace and capitalises each word, so "alolan-form"
   * becomes "Alolan Form" and "GALAR_region" becomes "Galar Region".
   */
  private fun formatAspectName(value: String): String =
    value
      .trim()
      .split(Regex("[-_\\s]+"))
      .filter { it.isNotEmpty() }
      .joinToString(" ") { word ->
        word.lowercase().replaceFirstChar(Char::uppercaseChar)
      }

  @Suppress("DEPRECATION")
  private fun entryItemStack(entry: ShopEntry): class_1799 =
    when (entry) {
      is ItemEntry -> {
        // An id that fails to parse, or a lookup result equal to class_1802.field_8162, gives
        // class_1799.field_8037; the quantity is raised to at least 1 for the stack count.
        val item =
          runCatching { class_2960.method_60654(entry.id) }.getOrNull()
            ?.let { class_7923.field_41178.method_10223(it) }
            ?.takeIf { it != class_1802.field_8162 }
        if (item != null) class_1799(item, entry.quantity.coerceAtLeast(1)) else class_1799.field_8037
      }
      is PokemonEntry -> PokemonAward.displayStack(entry) ?: class_1799(class_1802.field_8880)
    }

  /**
   * An unparsable id gives null; otherwise the full identifier is tried first and then getByName
   * with its method_12832() part.
   */
  private fun lookupSpecies(id: String): Species? {
    val identifier = runCatching { class_2960.method_60654(id) }.getOrNull() ?: return null
    return PokemonSpecies.getByIdentifier(identifier) ?: PokemonSpecies.getByName(identifier.method_12832())
  }

  @Suppress("DEPRECATION")
  private fun iconItemStack(itemId: String): class_1799 {
    val item =
      runCatching { class_2960.method_60654(itemId) }.getOrNull()
        ?.let { class_7923.field_41178.method_10223(it) }
        ?.takeIf { it != class_1802.field_8162 } ?: class_1802.field_20391
    return class_1799(item)
  }

  /**
   * Half-open test: the right and bottom edges are outside the box.
   */
  private fun inside(mouseX: Int, mouseY: Int, x: Int, y: Int, width: Int, height: Int): Boolean =
    mouseX in x until x + width && mouseY in y until y + height

  /**
   * The decoration lines leave 12 pixels at each side of the window, matching decorationWidth().
   */
  private fun decorationX(): Int = windowX + 6 + 6
  private fun decorationWidth(): Int = windowWidth - 24
  private fun topDecorationRowY(): Int = windowY + 6
  private fun bottomDecorationRowY(): Int = windowY + windowHeight - 6 - DECORATION_ROW_HEIGHT
  private fun topDecorationY(): Int = topDecorationRowY() + DECORATION_ROW_PADDING
  private fun bottomDecorationY(): Int = bottomDecorationRowY() + DECORATION_ROW_PADDING
  /**
   * The content area lies between the top and bottom decoration rows; with the default layout it
   * runs from y 35 to 223.
   */
  private fun contentTop(): Int = topDecorationRowY() + DECORATION_ROW_HEIGHT + CONTENT_GAP
  private fun contentBottom(): Int = bottomDecorationRowY() - CONTENT_GAP

  /**
   * The back button overlaps the window's top-left corner by half its size.
   */
  private fun backX(): Int = windowX - 8
  private fun backY(): Int = windowY - 8

  private fun subcategoryFrameX(): Int = contentX()
  private fun subcategoryFrameY(): Int = contentTop()
  /**
   * With this width the list frame starts at windowX + 104 and is 284 wide at the default window
   * width.
   */
  private fun subcategoryFrameWidth(): Int = 86
  private fun subcategoryFrameHeight(): Int = listFrameHeight()
  private fun subcategoryX(): Int = subcategoryFrameX() + SECTION_PADDING
  private fun subcategoryY(): Int = subcategoryFrameY() + SECTION_PADDING
  private fun subcategoryWidth(): Int = SUB_BUTTON_WIDTH
  /**
   * With the default layout this gives 176 pixels of button area.
   */
  private fun subcategoryAreaHeight(): Int = (subcategoryFrameHeight() - SECTION_PADDING * 2).coerceAtLeast(0)

  /**
   * One-line names use an 18 pixel button; each extra wrapped line adds one line height plus one
   * pixel.
   */
  private fun subcategoryButtonHeight(sub: ShopSubcategory): Int {
    val lineCount = wrapNameLines(sub.name, SUB_BUTTON_WIDTH - SUB_BUTTON_TEXT_PADDING * 2).size.coerceAtLeast(1)
    return SUB_BUTTON_MIN_HEIGHT + (lineCount - 1) * (field_22793.field_2000 + NAME_LINE_SPACING)
  }

  /**
   * Offsets accumulate button heights plus a 4 pixel gap, so single-line buttons sit at 0, 22, 44
   * and so on.
   */
  private fun subcategoryLayout(): List<SubLayout> {
    var offset = 0
    return currentSubcategories().map { sub ->
      val height = subcategoryButtonHeight(sub)
      SubLayout(offset, height).also { offset += height + SUB_BUTTON_GAP }
    }
  }

  /**
   * Measured to the bottom of the last button, leaving out the trailing gap; nine single-line
   * buttons give 8*22 + 18 = 194.
   */
  private fun subcategoryContentHeight(): Int =
    subcategoryLayout().let { layout -> if (layout.isEmpty()) 0 else layout.last().offset + layout.last().height }

  private fun maxSubcategoryScroll(): Int = maxOf(0, subcategoryContentHeight() - subcategoryAreaHeight())

  private fun subcategoryScrollbarX(): Int = subcategoryX() + subcategoryWidth() + 1

  private fun listFrameX(): Int = subcategoryFrameX() + subcategoryFrameWidth() + SECTION_GAP
  private fun listFrameY(): Int = contentTop()
  private fun listFrameWidth(): Int = contentX() + contentWidth() - listFrameX()
  private fun listFrameHeight(): Int = (contentBottom() - listFrameY()).coerceAtLeast(12)
  private fun listX(): Int = listFrameX() + SECTION_PADDING
  private fun listY(): Int = listFrameY() + SECTION_PADDING
  /**
   * The list leaves room on its right for the scrollbar and its gap; at the default layout it is
   * 262 wide with the scrollbar at windowX + 377.
   */
  private fun listWidth(): Int =
    listFrameX() + listFrameWidth() - SECTION_PADDING - listX() -
      SCROLLBAR_WIDTH - SCROLLBAR_GAP
  private fun listHeight(): Int = (listFrameHeight() - SECTION_PADDING * 2).coerceAtLeast(0)
  private fun scrollbarX(): Int = listX() + listWidth() + SCROLLBAR_GAP

  private fun contentX(): Int = windowX + 6 + CONTENT_HORIZONTAL_PADDING
  private fun contentWidth(): Int = windowWidth - 24

  private companion object {
    const val SCREEN_MARGIN = 8
    const val MAX_WINDOW_WIDTH = 400
    const val MIN_WINDOW_HEIGHT = 234
    const val TAB_ACTIVE_VISIBLE_EXTENT = 24
    /**
     * The left overhang equals the active tab's protrusion so a selected tab starts at logical x
     * 0.
     */
    const val LEFT_OVERHANG = TAB_ACTIVE_VISIBLE_EXTENT
    const val RIGHT_OVERHANG = 4
    const val TOP_OVERHANG = 12
    const val BOTTOM_OVERHANG = 12
    const val MAX_SCALE = 1f
    const val MIN_SCALE = 0.25f
    const val BACK_BUTTON_SIZE = 16
    const val ROW_GAP = 4
    const val BUY_BUTTON_SIZE = 22
    const val ROW_CONTENT_HEIGHT = 30
    /**
     * Row pitch is 34: a 30 pixel row plus a 4 pixel gap, which is also one wheel step for the
     * list.
     */
    const val ROW_HEIGHT = ROW_CONTENT_HEIGHT + ROW_GAP
    const val ITEM_FRAME_SIZE = 30
    const val NAME_MAX_LINES = 2
    const val NAME_LINE_SPACING = 1
    const val ROW_INNER_GAP = 4
    const val TEXT_FRAME_PADDING = 6
    const val TEXT_PRICE_GAP = 4
    const val PRICE_ICON_GAP = 2
    const val SCROLLBAR_WIDTH = 5
    const val SCROLLBAR_THUMB_WIDTH = 9
    const val SCROLLBAR_THUMB_OVERHANG = 2
    const val SCROLLBAR_GAP = 5
    const val DECORATION_SIZE = 5
    const val DECORATION_ROW_PADDING = 6
    const val DECORATION_ROW_HEIGHT = 17
    const val CONTENT_GAP = 0
    const val CONTENT_HORIZONTAL_PADDING = 6
    const val SECTION_PADDING = 6
    const val SECTION_GAP = 6
    const val TOTAL_FLOAT_HEIGHT = 24
    const val TOTAL_PADDING_X = 8
    const val TOTAL_GAP = 4
    const val SCROLL_STEP = ROW_HEIGHT
    const val SUB_BUTTON_WIDTH = 74
    const val SUB_BUTTON_MIN_HEIGHT = 18
    const val SUB_BUTTON_TEXT_PADDING = 4
    const val SUB_BUTTON_GAP = 4
    /**
     * One wheel step moves the column by one single-line button and its gap.
     */
    const val SUB_BUTTON_SCROLL_STEP = SUB_BUTTON_MIN_HEIGHT + SUB_BUTTON_GAP
    const val TAB_FIRST_OFFSET = 14
    const val TAB_GAP = 4
    const val TAB_SOURCE_WIDTH = 30
    const val TAB_INACTIVE_VISIBLE_EXTENT = 17
    const val ICON_SIZE = 16
    const val RESULT_FEEDBACK_TICKS = 40
  }
}
