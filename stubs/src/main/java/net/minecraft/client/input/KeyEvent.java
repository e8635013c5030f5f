// Stand-in for Minecraft's KeyEvent.
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

/** A key going down: GLFW key code, scancode and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() {
        return key == GLFW.GLFW_KEY_ESCAPE;
    }
}
