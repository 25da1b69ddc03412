/*
 * The two looks a UiPanel can take; the debug overlay uses FLOATING.
 */
package com.talvario.cobblemonminigames.client.ui.widget

enum class UiPanelStyle {
    WINDOW,
    FLOATING,
}
