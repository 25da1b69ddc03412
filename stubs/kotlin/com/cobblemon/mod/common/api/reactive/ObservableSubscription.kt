// Stand-in for Cobblemon 1.7 (ObservableSubscription): what subscribing to an observable returns.
package com.cobblemon.mod.common.api.reactive

class ObservableSubscription<T>
