// Stand-in for Cobblemon 1.7 (SimpleObservable): takes subscriptions; the stand-in host emits no values, so none are kept.
package com.cobblemon.mod.common.api.reactive

import com.cobblemon.mod.common.api.Priority

class SimpleObservable<T> {
    fun subscribe(priority: Priority = Priority.NORMAL, handler: (T) -> Unit) = ObservableSubscription<T>()
}
