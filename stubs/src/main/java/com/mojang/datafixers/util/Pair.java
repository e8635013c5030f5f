// Stand-in for Mojang's DataFixerUpper: Pair.
package com.mojang.datafixers.util;

import java.util.function.Function;

public record Pair<F, S>(F first, S second) {
    public static <F, S> Pair<F, S> of(F first, S second) { return new Pair<>(first, second); }

    public F getFirst() { return first; }

    public S getSecond() { return second; }

    public <F2> Pair<F2, S> mapFirst(Function<? super F, ? extends F2> fn) { return new Pair<>(fn.apply(first), second); }
}
