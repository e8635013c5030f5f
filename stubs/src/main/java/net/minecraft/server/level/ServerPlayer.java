// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** The player on the server. What they are shown in chat and on the action bar is printed ("[chat] text", "[actionbar] text"). */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private PermissionSet permissions = PermissionSet.NO_PERMISSIONS;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    /** Operator level: 0 for none, 4 for the owner of a single-player world. */
    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }

    public void sendSystemMessage(Component message) {
        Level.announcements.accept("[chat] " + message.getString());
    }

    public void sendOverlayMessage(Component message) {
        Level.announcements.accept("[actionbar] " + message.getString());
    }

    /** The offers of the merchant menu just opened: one "[trade]" line each. */
    @Override
    public void sendMerchantOffers(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress, boolean canRestock) {
        // Prints the offers and drops containerId, the villager level, xp and both flags, which
        // vanilla sends to the client in the merchant offers packet.
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            Level.announcements.accept("[trade] " + i + ": " + named(offer.getCostA()) + (offer.getCostB().isEmpty() ? "" : " + " + named(offer.getCostB()))
                    + " -> " + named(offer.getResult()) + " (" + offer.getUses() + "/" + offer.getMaxUses() + ")");
        }
    }

    private static String named(net.minecraft.world.item.ItemStack stack) {
        return stack.getCount() + " " + stack.getHoverName().getString();
    }

    /** A command source for what this player types: their permissions, position and chat. */
    public CommandSourceStack createCommandSourceStack() {
        CommandSource chat = new CommandSource() {
            @Override
            public void sendSystemMessage(Component message) {
                ServerPlayer.this.sendSystemMessage(message);
            }

            @Override
            public boolean acceptsSuccess() {
                return true;
            }

            @Override
            public boolean acceptsFailure() {
                return true;
            }

            @Override
            public boolean shouldInformAdmins() {
                return true;
            }
        };
        return new CommandSourceStack(chat, position(), level(), permissions, getGameProfile().name(), server, this);
    }
}
