// Stand-in for NeoForge's IConfigScreenFactory.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;
import org.jspecify.annotations.Nullable;

public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, @Nullable Screen modListScreen);
}
