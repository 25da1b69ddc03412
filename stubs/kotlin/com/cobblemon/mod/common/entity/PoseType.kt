// Stand-in for Cobblemon 1.7 (PoseType): the pose a model is shown in.
package com.cobblemon.mod.common.entity

enum class PoseType { PROFILE }
