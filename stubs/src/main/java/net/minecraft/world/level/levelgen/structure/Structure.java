// Stand-in for Minecraft's Structure.
package net.minecraft.world.level.levelgen.structure;

import java.util.Set;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

/** A kind of structure (a village, a temple...) and the tags it is in. */
public class Structure {
    private final Set<Identifier> tags;

    public Structure(Set<Identifier> tags) {
        this.tags = tags;
    }

    public boolean isIn(TagKey<Structure> tag) { return tags.contains(tag.location()); }
}
