// Host side of the ModMenu stand-in: the mods' config screen factories, opened as the mod list's button would.
package com.terraformersmc.modmenu;

import java.util.HashMap;
import java.util.Map;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.minecraft.client.Minecraft;

public final class ModMenuStandIn {
    private static final Map<String, ModMenuApi> APIS = new HashMap<>();

    private ModMenuStandIn() {}

    public static void add(String modId, ModMenuApi api) {
        APIS.put(modId, api);
    }

    /** Opens the mod's config screen over the current one; false when the mod has no modmenu entrypoint. */
    public static boolean openConfigScreen(String modId) {
        ModMenuApi api = APIS.get(modId);
        if (api == null) return false;
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(api.getModConfigScreenFactory().create(minecraft.gui.screen()));
        return true;
    }
}
