// Stand-in for Mojang's DataFixerUpper: App, a value of type F<A> (F a K1 witness).
package com.mojang.datafixers.kinds;

public interface App<F extends K1, A> {
}
