// Stand-in for Cobblemon 1.7 (fromEulerXYZDegrees): sets a quaternion from X, Y, Z rotations in degrees.
package com.cobblemon.mod.common.util.math

import org.joml.Quaternionf
import org.joml.Vector3f

fun Quaternionf.fromEulerXYZDegrees(vector: Vector3f): Quaternionf =
    rotationXYZ(Math.toRadians(vector.x.toDouble()).toFloat(), Math.toRadians(vector.y.toDouble()).toFloat(),
        Math.toRadians(vector.z.toDouble()).toFloat())
