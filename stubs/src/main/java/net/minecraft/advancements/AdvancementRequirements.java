// Stand-in for Minecraft's AdvancementRequirements.
package net.minecraft.advancements;

import java.util.List;

/** An AND of ORs of criterion names. */
public record AdvancementRequirements(List<List<String>> requirements) {
}
