// Stand-in for Mojang DataFixerUpper: data-fixer Type, only as a parameter type (always passed null).
package com.mojang.datafixers.types;

public class Type<A> {
}
