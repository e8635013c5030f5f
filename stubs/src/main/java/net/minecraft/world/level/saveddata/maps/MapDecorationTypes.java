// Stand-in for Minecraft's MapDecorationTypes.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class MapDecorationTypes {
    public static final Holder<MapDecorationType> WOODLAND_MANSION = of("woodland_mansion");
    public static final Holder<MapDecorationType> OCEAN_MONUMENT = of("ocean_monument");
    public static final Holder<MapDecorationType> JUNGLE_TEMPLE = of("jungle_temple");
    public static final Holder<MapDecorationType> SWAMP_HUT = of("swamp_hut");
    public static final Holder<MapDecorationType> TRIAL_CHAMBERS = of("trial_chambers");

    private MapDecorationTypes() {}

    private static Holder<MapDecorationType> of(String name) {
        // Unlike vanilla's registry entries, these are unregistered direct holders, each with both
        // flags true.
        return Holder.direct(new MapDecorationType(Identifier.withDefaultNamespace(name), true, true));
    }
}
