// Stand-in for Mojang's DataFixerUpper: DataFixer, updates saved data from one data version to another.
package com.mojang.datafixers;

import com.mojang.serialization.Dynamic;

public interface DataFixer {
    <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion);
}
