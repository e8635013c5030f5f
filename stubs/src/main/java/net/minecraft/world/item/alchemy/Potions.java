// Stand-in for Minecraft's Potions.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Potions {
    public static final Holder<Potion> HARMING = potion("harming");
    public static final Holder<Potion> STRONG_HARMING = potion("strong_harming");
    public static final Holder<Potion> LONG_POISON = potion("long_poison");
    public static final Holder<Potion> STRONG_POISON = potion("strong_poison");
    public static final Holder<Potion> LONG_SLOWNESS = potion("long_slowness");
    public static final Holder<Potion> STRONG_SLOWNESS = potion("strong_slowness");
    public static final Holder<Potion> LONG_WEAKNESS = potion("long_weakness");

    private Potions() {}

    private static Holder<Potion> potion(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        // Registers an empty Potion, while Minecraft's potions carry their effect instances.
        Registry.register(BuiltInRegistries.POTION, ResourceKey.create(Registries.POTION, id), new Potion());
        return BuiltInRegistries.POTION.get(id).orElseThrow();
    }
}
