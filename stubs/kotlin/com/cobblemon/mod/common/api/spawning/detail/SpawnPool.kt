// Stand-in for Cobblemon 1.7 (SpawnPool): a named list of spawn details, with an observable for its changes.
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.reactive.SimpleObservable

class SpawnPool(val name: String) {
    val observable: SimpleObservable<SpawnPool> = SimpleObservable()
    val details: MutableList<SpawnDetail> = mutableListOf()
}
