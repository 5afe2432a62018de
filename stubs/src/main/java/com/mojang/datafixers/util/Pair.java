// Stand-in for DataFixerUpper's Pair: only what the Dorratra mod calls.
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
}
