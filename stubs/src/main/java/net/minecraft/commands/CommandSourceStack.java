// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Who runs a command, where, with which permissions, and where its feedback goes. */
public class CommandSourceStack {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final String textName;
    private final MinecraftServer server;
    private final @Nullable Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, PermissionSet permissions,
                              String textName, MinecraftServer server, @Nullable Entity entity) {
        this(source, position, level, permissions, textName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, PermissionSet permissions,
                               String textName, MinecraftServer server, @Nullable Entity entity,
                               boolean silent) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissions = permissions;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** The same source, but feedback goes to {@code newSource}. */
    public CommandSourceStack withSource(CommandSource newSource) {
        return new CommandSourceStack(newSource, position, level, permissions, textName, server, entity, silent);
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(source, position, level, permissions, textName, server, entity, true);
    }

    /**
     * The informAdmins flag is ignored in this stub, so the message only reaches this source; in
     * vanilla, when the flag is set and shouldInformAdmins allows it, the message is also passed
     * on to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean informAdmins) {
        if (!silent && source.acceptsSuccess()) {
            source.sendSystemMessage(message.get());
        }
    }

    public void sendFailure(Component message) {
        if (!silent && source.acceptsFailure()) {
            source.sendSystemMessage(message.copy().withStyle(ChatFormatting.RED));
        }
    }

    public boolean hasPermission(net.minecraft.server.permissions.Permission permission) {
        return permissions.hasPermission(permission);
    }

    public @Nullable ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw ERROR_NOT_PLAYER.create();
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String getTextName() {
        return textName;
    }
}
