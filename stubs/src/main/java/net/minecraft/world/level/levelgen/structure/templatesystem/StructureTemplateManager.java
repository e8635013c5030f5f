// Stand-in for Minecraft's StructureTemplateManager.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Where the server keeps structure templates; the mod only reaches it, nothing is loaded here. */
public class StructureTemplateManager {
}
