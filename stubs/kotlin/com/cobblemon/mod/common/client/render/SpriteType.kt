// Stand-in for Cobblemon 1.7 (SpriteType): which kind of flat sprite to look up.
package com.cobblemon.mod.common.client.render

enum class SpriteType { PROFILE }
