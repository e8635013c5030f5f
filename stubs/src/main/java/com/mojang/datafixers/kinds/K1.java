// Stand-in for Mojang's DataFixerUpper: K1, the marker for a type constructor ("Mu" witness types).
package com.mojang.datafixers.kinds;

public interface K1 {
}
