package com.fensalia.fairtrade.client.version;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Mouse-button event: cursor position and button. */
@Environment(EnvType.CLIENT)
public record MouseButtonEvent(double x, double y, int button) {}
