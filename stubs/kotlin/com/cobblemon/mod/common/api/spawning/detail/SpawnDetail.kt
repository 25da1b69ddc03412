// Stand-in for Cobblemon 1.7 (SpawnDetail): one entry of a spawn pool, with its bucket and weight.
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.spawning.SpawnBucket

abstract class SpawnDetail {
    var bucket: SpawnBucket = SpawnBucket("")
    var weight: Float = -1F
}
