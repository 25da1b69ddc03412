// Stand-in for Cobblemon 1.7 (SimpleObservable): tells its subscribers, highest priority first, of each emitted value.
package com.cobblemon.mod.common.api.reactive

import com.cobblemon.mod.common.api.Priority

class SimpleObservable<T> {
    private val subscriptions = mutableListOf<ObservableSubscription<T>>()

    fun subscribe(priority: Priority = Priority.NORMAL, handler: (T) -> Unit): ObservableSubscription<T> =
        ObservableSubscription(priority, handler).also { subscriptions += it }

    /** Host-internal extra: emits a value to every subscriber, as Cobblemon does when its data reloads. */
    fun standinEmit(value: T) = subscriptions.sortedBy { it.priority }.forEach { it.handle(value) }
}
