// Stand-in for Minecraft's Advancement.
package net.minecraft.advancements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** An advancement as read from its JSON: the display's title and the requirements. */
public record Advancement(@Nullable Component title, AdvancementRequirements requirements) {

    /** Reads {"display": {"title"}, "criteria": {...}, "requirements": [[...]]}. */
    public static Advancement fromJson(JsonObject json) {
        JsonObject display = json.has("display") ? json.getAsJsonObject("display") : null;
        Component title = display != null && display.has("title") ? text(display.get("title")) : null;
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                group.getAsJsonArray().forEach(name -> names.add(name.getAsString()));
                requirements.add(names);
            }
        } else if (json.has("criteria")) {
            // Without explicit requirements every criterion is needed.
            for (String name : json.getAsJsonObject("criteria").keySet()) {
                requirements.add(List.of(name));
            }
        }
        return new Advancement(title, new AdvancementRequirements(requirements));
    }

    private static Component text(JsonElement element) {
        if (element.isJsonPrimitive()) {
            return Component.literal(element.getAsString());
        }
        // An array component throws here, and fields other than translate, fallback and text, such
        // as color or extra, are dropped, unlike the game's component parser, which reads both.
        JsonObject object = element.getAsJsonObject();
        if (object.has("translate")) {
            String fallback = object.has("fallback") ? object.get("fallback").getAsString() : null;
            return fallback != null
                    ? Component.translatableWithFallback(object.get("translate").getAsString(), fallback)
                    : Component.translatable(object.get("translate").getAsString());
        }
        return Component.literal(object.has("text") ? object.get("text").getAsString() : "");
    }
}
