// Stand-in for Minecraft's CharacterEvent.
package net.minecraft.client.input;

/** One typed character. */
public record CharacterEvent(int codepoint) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
