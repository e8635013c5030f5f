/*
 * Mixin invoker that lets outside code call a screen's protected addRenderableWidget, registering
 * a widget that is drawn, takes input and is narrated, and returning it with its own type.
 */
package com.fensalia.fairtrade.client.mixin;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Screen.class)
public interface ScreenAccessor {
	@Invoker("addRenderableWidget")
	<T extends GuiEventListener & Renderable & NarratableEntry> T fairtrade$addRenderableWidget(T widget);
}
