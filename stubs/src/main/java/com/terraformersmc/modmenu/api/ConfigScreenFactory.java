// Stand-in for ModMenu's ConfigScreenFactory.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;
import org.jspecify.annotations.Nullable;

public interface ConfigScreenFactory<S extends Screen> {
    S create(@Nullable Screen parent);
}
