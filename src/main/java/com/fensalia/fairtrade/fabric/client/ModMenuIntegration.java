/*
 * Gives Mod Menu a factory that opens the mod's ConfigScreen for editing settings.
 */
package com.fensalia.fairtrade.fabric.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.fensalia.fairtrade.client.config.ConfigScreen;

public class ModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return ConfigScreen::new;
	}
}
