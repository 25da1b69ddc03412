// Stand-in for Mojang DataFixerUpper: MapCodec, only as a type (block codecs are never used here).
package com.mojang.serialization;

public class MapCodec<A> {
}
