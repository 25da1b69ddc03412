// Stand-in for Cobblemon 1.7 (Priority): the order subscribers are told in.
package com.cobblemon.mod.common.api

enum class Priority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
