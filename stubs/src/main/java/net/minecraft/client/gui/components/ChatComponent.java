// Stand-in for Minecraft's ChatComponent.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The chat window: prints each message. */
public class ChatComponent {
    public void addClientSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }
}
