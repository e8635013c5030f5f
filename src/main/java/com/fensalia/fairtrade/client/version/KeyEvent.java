package com.fensalia.fairtrade.client.version;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Key-press event: key code, scancode and modifier bits. */
@Environment(EnvType.CLIENT)
public record KeyEvent(int key, int scancode, int modifiers) {}
