// Stand-in for Cobblemon 1.7 (ObservableSubscription): one handler subscribed to an observable.
package com.cobblemon.mod.common.api.reactive

import com.cobblemon.mod.common.api.Priority

class ObservableSubscription<T>(val priority: Priority, private val handler: (T) -> Unit) {
    fun handle(value: T) = handler(value)
}
