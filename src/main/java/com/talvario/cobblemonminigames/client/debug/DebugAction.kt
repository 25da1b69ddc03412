package com.talvario.cobblemonminigames.client.debug

/** One debug button: [actionId] is handed to the overlay's sendAction when it is clicked. */
data class DebugAction(val label: String, val actionId: Int)
