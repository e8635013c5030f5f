// Stand-in for Mojang's DataFixerUpper: DSL (only the type reference that names what a fixer updates).
package com.mojang.datafixers;

public interface DSL {
    interface TypeReference {
        String typeName();
    }
}
