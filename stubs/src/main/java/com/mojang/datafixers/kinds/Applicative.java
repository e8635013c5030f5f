// Stand-in for Mojang's DataFixerUpper: Applicative, combines boxed values (RecordCodecBuilder.Instance, BehaviorBuilder.Instance).
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> extends Kind1<F, Mu> {
    interface Mu extends Kind1.Mu {}

    /**
     * One boxed value whose content is combiner applied to the contents of values (in order).
     * This is the one operation Products.Pn.apply needs; implementations unbox values themselves.
     */
    <R> App<F, R> combine(List<? extends App<F, ?>> values, Function<Object[], R> combiner);
}
