// Stand-in for Minecraft's KeyMapping.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;

/** A named key binding: counts clicks until they are consumed and knows whether it is held. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;
    private boolean isDown;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    /** A key went down: every mapping bound to it counts one click and is held. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clickCount++;
                mapping.isDown = true;
            }
        }
    }

    /** A key went up. */
    public static void release(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.isDown = false;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public boolean isDown() {
        return isDown;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /** A group of key mappings in the controls screen. */
    public record Category(Identifier id) {
        private static final List<Category> CATEGORIES = new ArrayList<>();
        public static final Category GAMEPLAY = register(Identifier.withDefaultNamespace("gameplay"));

        public static Category register(Identifier id) {
            Category category = new Category(id);
            CATEGORIES.add(category);
            return category;
        }
    }
}
