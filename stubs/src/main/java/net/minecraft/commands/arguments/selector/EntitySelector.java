// Stand-in for Minecraft's EntitySelector (the command one).
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A parsed target: {@code @p @n @s @a @e @r} with {@code type=}, {@code name=} and {@code limit=}
 * options, or a player's name.
 */
public record EntitySelector(char kind, @Nullable String playerName, @Nullable Identifier type,
                             @Nullable String name, int limit) {

    public List<Entity> findEntities(CommandSourceStack source) {
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            return player == null ? List.of() : List.of(player);
        }
        List<Entity> found = new ArrayList<>();
        if (kind == 's') {
            if (source.getEntity() != null) {
                found.add(source.getEntity());
            }
        } else if (kind == 'e' || kind == 'n') {
            // This stub searches only the source's level, while vanilla's @e searches every level.
            found.addAll(source.getLevel().getEntities());
        } else {
            found.addAll(source.getLevel().players());
        }
        found.removeIf(entity -> !matches(entity));
        Vec3 origin = source.getPosition();
        if (kind == 'p' || kind == 'n') {
            found.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(origin)));
        } else if (kind == 'r') {
            java.util.Collections.shuffle(found);
        }
        // This stub returns at most one result for @p, @n and @r, even when limit= asks for more,
        // unlike vanilla.
        int max = kind == 'p' || kind == 'n' || kind == 'r' ? Math.min(1, limit) : limit;
        return found.size() > max ? List.copyOf(found.subList(0, max)) : found;
    }

    private boolean matches(Entity entity) {
        if (!entity.isAlive()) {
            return false;
        }
        if (type != null && !entity.getType().getDescriptionId().equals(type.toLanguageKey("entity"))) {
            return false;
        }
        return name == null || entity.getName().getString().equals(name);
    }
}
