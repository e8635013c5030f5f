// Stand-in for Minecraft's EntityArgument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** One entity or player, named by a selector ({@code @p}, {@code @e[type=villager,name=Bob]}) or a player name. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType NO_ENTITIES_FOUND = error("No entity was found");
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = error("No player was found");
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY =
            error("Only one entity is allowed, but the provided selector allows more than one");
    public static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED =
            error("Only players may be affected by this command, but the provided selector includes entities");

    private final boolean playersOnly;

    private EntityArgument(boolean playersOnly) {
        this.playersOnly = playersOnly;
    }

    public static EntityArgument entity() {
        return new EntityArgument(false);
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (found.isEmpty()) {
            throw NO_ENTITIES_FOUND.create();
        }
        if (found.size() > 1) {
            throw ERROR_NOT_SINGLE_ENTITY.create();
        }
        return found.getFirst();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        if (found.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        if (found.size() > 1) {
            throw ERROR_NOT_SINGLE_ENTITY.create();
        }
        if (!(found.getFirst() instanceof ServerPlayer player)) {
            throw ERROR_ONLY_PLAYERS_ALLOWED.create();
        }
        return player;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != '@') {
            String playerName = reader.readUnquotedString();
            if (playerName.isEmpty()) {
                throw reader.error("Expected a player name or a selector");
            }
            return new EntitySelector('a', playerName, null, null, 1);
        }
        reader.skip();
        if (!reader.canRead() || "pnsaer".indexOf(reader.peek()) < 0) {
            throw reader.error("Unknown selector type");
        }
        char kind = reader.read();
        if (playersOnly && (kind == 'e' || kind == 'n')) {
            throw reader.error("Only players may be affected by this command, but the provided selector includes entities");
        }
        Identifier type = null;
        String entityName = null;
        int limit = Integer.MAX_VALUE;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                reader.skipWhitespace();
                String key = reader.readUnquotedString();
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                switch (key) {
                    // This stub reads only type, name and limit. Vanilla also takes options such
                    // as distance, sort and tag, which fail here as unknown.
                    case "type" -> type = Identifier.parse(readValue(reader));
                    case "name" -> entityName = reader.readString();
                    case "limit" -> limit = reader.readInt();
                    default -> throw reader.error("Unknown option '" + key + "'");
                }
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                }
            }
            reader.expect(']');
        }
        return new EntitySelector(kind, null, type, entityName, limit);
    }

    /** An id such as {@code minecraft:villager}: unquoted characters plus ':'. */
    private static String readValue(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':')) {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    private static SimpleCommandExceptionType error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message));
    }
}
