/*
 * Builds and registers the `/fairtrade` command tree with Brigadier, where each leaf lambda reads
 * its arguments and hands off to a private static handler in this class. Handlers call the mod's
 * service singletons (`ConfigManager`, `Laws`, `Union`, `InspectService`, `BlueprintManager`, and
 * others) and report back through `ServerText` translation keys. A handler returns 1 on success
 * and 0 on failure, except the rally report and debug handlers, which return how many lines they
 * sent. Every rally action exists in two forms: one takes an explicit loaded bell position, the
 * other finds the nearest meeting point through `nearBell` before calling the same handler. Who
 * may inspect depends on the config, so `reload` re-sends the command tree to each online player.
 */
package com.fensalia.fairtrade.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.blueprint.Blueprint;
import com.fensalia.fairtrade.blueprint.BlueprintManager;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.debug.ModProfiler;
import com.fensalia.fairtrade.inspect.InspectService;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.VillageLaws;
import com.fensalia.fairtrade.network.OpenConfigPayload;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.shop.ShopRegistry;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.union.Petitions;
import com.fensalia.fairtrade.union.Union;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.block.entity.BellBlockEntity;

/**
 * {@code /fairtrade} 命令树：管理、视察、法令、行会、蓝图与调试。
 */
public final class FairTradeCommand {

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private FairTradeCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext buildContext,
                                Commands.CommandSelection selection) {
        // A `requires` on a literal gates its whole subtree, so every `rally`, `laws` and
        // `blueprint` form needs gamemaster permission. `config` has no gate, and `openConfig`
        // rejects non-player sources itself. `getLoadedBlockPos` throws a syntax error when the
        // position is not loaded. The integer argument types enforce their ranges: radius 16–256
        // with default 128, and seconds 1–300 with default 10.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("fairtrade")
                // 配置允许时普通玩家也可 inspect，否则需要管理员权限
                .then(Commands.literal("inspect").requires(FairTradeCommand::canInspect)
                        .executes(c -> inspectLookTarget(c.getSource()))
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(c -> send(c.getSource(),
                                        InspectService.inspectEntity(EntityArgument.getEntity(c, "target"))))))
                .then(Commands.literal("config")
                        .executes(c -> openConfig(c.getSource())))
                .then(Commands.literal("reload")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(c -> reload(c.getSource())))
                .then(Commands.literal("demo")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(c -> demo(c.getSource(), false))
                        .then(Commands.literal("force")
                                .executes(c -> demo(c.getSource(), true))))
                .then(Commands.literal("laws")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("release")
                                .then(Commands.argument("bell", BlockPosArgument.blockPos())
                                        .executes(c -> releaseBell(c.getSource(),
                                                BlockPosArgument.getLoadedBlockPos(c, "bell"), false))))
                        .then(Commands.literal("clear")
                                .then(Commands.argument("bell", BlockPosArgument.blockPos())
                                        .executes(c -> releaseBell(c.getSource(),
                                                BlockPosArgument.getLoadedBlockPos(c, "bell"), true)))))
                // 行会：没给钟坐标就取最近那颗钟
                .then(Commands.literal("rally")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(c -> nearBell(c.getSource(), bell -> rallyStatus(c.getSource(), bell)))
                        .then(Commands.literal("demo")
                                .executes(c -> rallyDemo(c.getSource(), false))
                                .then(Commands.literal("force")
                                        .executes(c -> rallyDemo(c.getSource(), true))))
                        .then(Commands.literal("start")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(c -> nearBell(c.getSource(), bell -> rallyStart(c.getSource(), bell,
                                                EntityArgument.getPlayer(c, "player"))))))
                        .then(Commands.literal("petition")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(c -> nearBell(c.getSource(), bell -> rallyPetition(c.getSource(), bell,
                                                EntityArgument.getPlayer(c, "player"))))))
                        .then(Commands.literal("thanks")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(c -> nearBell(c.getSource(), bell -> rallyThanks(c.getSource(), bell,
                                                EntityArgument.getPlayer(c, "player"))))))
                        .then(Commands.literal("stop")
                                .executes(c -> nearBell(c.getSource(), bell -> rallyStop(c.getSource(), bell))))
                        .then(Commands.literal("debug")
                                .executes(c -> nearBell(c.getSource(), bell -> rallyDebug(c.getSource(), bell))))
                        .then(Commands.literal("forgive")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(c -> nearBell(c.getSource(), bell -> rallyForgive(c.getSource(), bell,
                                                EntityArgument.getPlayer(c, "player"))))))
                        // 显式给出钟坐标的形态
                        .then(Commands.argument("bell", BlockPosArgument.blockPos())
                                .executes(c -> rallyStatus(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "bell")))
                                .then(Commands.literal("start")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(c -> rallyStart(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "bell"),
                                                        EntityArgument.getPlayer(c, "player")))))
                                .then(Commands.literal("petition")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(c -> rallyPetition(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "bell"),
                                                        EntityArgument.getPlayer(c, "player")))))
                                .then(Commands.literal("thanks")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(c -> rallyThanks(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "bell"),
                                                        EntityArgument.getPlayer(c, "player")))))
                                .then(Commands.literal("stop")
                                        .executes(c -> rallyStop(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "bell"))))
                                .then(Commands.literal("debug")
                                        .executes(c -> rallyDebug(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "bell"))))
                                .then(Commands.literal("forgive")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .executes(c -> rallyForgive(c.getSource(), BlockPosArgument.getLoadedBlockPos(c, "bell"),
                                                        EntityArgument.getPlayer(c, "player")))))))
                // 蓝图工具
                .then(Commands.literal("blueprint")
                        .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("save")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .then(Commands.argument("from", BlockPosArgument.blockPos())
                                                .then(Commands.argument("to", BlockPosArgument.blockPos())
                                                        .executes(c -> saveBlueprint(c.getSource(),
                                                                StringArgumentType.getString(c, "name"),
                                                                BlockPosArgument.getLoadedBlockPos(c, "from"),
                                                                BlockPosArgument.getLoadedBlockPos(c, "to"))))))))
                // 调试：村庄调查与性能采样，其余子命令由 DebugCommands 添加
                .then(DebugCommands.extend(Commands.literal("debug")
                                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)))
                        .then(Commands.literal("village")
                                .executes(c -> VillageSurvey.run(c.getSource(), 128))
                                .then(Commands.argument("radius", IntegerArgumentType.integer(16, 256))
                                        .executes(c -> VillageSurvey.run(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "radius")))))
                        .then(Commands.literal("perf")
                                .executes(c -> perf(c.getSource(), 10))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 300))
                                        .executes(c -> perf(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "seconds"))))));
        // The `requires` predicates are evaluated per source, both when the tree is sent to a
        // client and when a command runs.
        dispatcher.register(root);
    }

    /** /fairtrade reload ——重新加载配置，并更新服务端语言、商店与蓝图。 */
    private static int reload(CommandSourceStack source) {
        // The boolean only records whether the config loaded; the steps below run either way,
        // using whatever `ConfigManager.get()` then holds.
        boolean ok = ConfigManager.load();
        // Must follow `load()` so the language comes from the freshly read `serverLanguage`
        // setting.
        ServerText.load(ConfigManager.get().serverLanguage);
        // Emptied so that no shop entry held before the reload survives it.
        ShopRegistry.INSTANCE.clear();
        BlueprintManager.INSTANCE.reloadOwn();
        // inspect 的权限取决于配置，因此向每个在线玩家重新发送命令树
        MinecraftServer server = source.getServer();
        // `canInspect` is a `requires` predicate, and each client only sees nodes it passed when
        // its tree was built. Re-sending the tree to every player makes a changed
        // `inspectForEveryone` take effect without a reconnect.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            server.getCommands().sendCommands(player);
        }
        // The reported outcome reflects only the config load, not the shop or blueprint steps.
        if (ok) {
            source.sendSuccess(() -> ServerText.tr("fairtrade.command.reload.success"), true);
            return 1;
        } else {
            source.sendFailure(ServerText.tr("fairtrade.command.reload.failed"));
            return 0;
        }
    }

    /**
     * Passes if the config lets everyone inspect, or if the source has gamemaster permission
     * level. Because it is read from the current config, its result can change after a reload.
     */
    private static boolean canInspect(CommandSourceStack source) {
        return ConfigManager.get().commands.inspectForEveryone
                || Commands.hasPermission(Commands.LEVEL_GAMEMASTERS).test(source);
    }

    /**
     * Two checks come before sending: the source must be a player, and the player's connection
     * must accept the `OpenConfigPayload` type. The second check yields a "needs client mod"
     * failure rather than sending a payload the client cannot handle.
     */
    private static int openConfig(CommandSourceStack source) {
        var player = source.getPlayer();
        if (player == null) {
            source.sendFailure(ServerText.tr("fairtrade.command.config.player_only"));
            return 0;
        }
        if (!Platform.INSTANCE.canSend(player, OpenConfigPayload.TYPE)) {
            source.sendFailure(ServerText.tr("fairtrade.command.config.needs_client_mod"));
            return 0;
        }
        Platform.INSTANCE.send(player, OpenConfigPayload.INSTANCE);
        return 1;
    }

    /** /fairtrade demo ——在执行位置北侧建造示例。 */
    private static int demo(CommandSourceStack source, boolean force) {
        // Without registered content the demo cannot be built, so it fails before touching the
        // world.
        if (!FairTradeContent.isRegistered()) {
            source.sendFailure(ServerText.tr("fairtrade.demo.no_content"));
            return 0;
        }
        // The origin is the block holding the source position, moved three blocks north (toward
        // −Z). Example: a source at (10.5, 64, 20.7) gives block (10, 64, 20), so the origin is
        // (10, 64, 17).
        BlockPos origin = BlockPos.containing(source.getPosition()).north(3);
        int obstructions = DemoBuilder.obstructions(source.getLevel(), origin);
        // Any obstruction blocks the build unless the `force` literal was used. The obstruction
        // count is shown in the failure message.
        if (obstructions > 0 && !force) {
            source.sendFailure(ServerText.tr("fairtrade.demo.occupied", obstructions, 81, 27));
            return 0;
        }
        // A previous demo at this origin is removed first, so running the command again rebuilds
        // in place.
        DemoBuilder.removeOldDemo(source.getLevel(), origin);
        DemoBuilder.build(source.getLevel(), origin);
        source.sendSuccess(() -> ServerText.tr("fairtrade.demo.built"), true);
        return 1;
    }

    /**
     * /fairtrade blueprint save <name> <from> <to> —— 把世界中的一块区域保存为蓝图。
     */
    private static int saveBlueprint(CommandSourceStack source, String name, BlockPos from, BlockPos to) {
        // An `IllegalArgumentException` from `save` is reported as a size problem, alongside the
        // configured `maxSize`. Any other exception is logged with its stack trace and reported by
        // its `toString()`. The narrower catch must stay first, or the general one would swallow
        // it.
        try {
            Blueprint blueprint = BlueprintManager.INSTANCE.save(
                    source.getLevel(), from, to, name, source.getTextName());
            // This path is built only for the message, from `ownFolder()` plus the name and
            // `.nbt`. The name is a single word because of `StringArgumentType.word()`.
            String file = BlueprintManager.ownFolder().resolve(name + ".nbt").toString();
            source.sendSuccess(() -> ServerText.tr("fairtrade.command.blueprint.saved",
                    name, blueprint.shape().blockCount(), file), true);
            // A blueprint without a profession still counts as saved. The extra note is sent only
            // to the source (broadcast `false`).
            if (blueprint.profession().isEmpty()) {
                source.sendSuccess(() -> ServerText.tr("fairtrade.command.blueprint.no_workstation"), false);
            }
            return 1;
        } catch (IllegalArgumentException e) {
            source.sendFailure(ServerText.tr("fairtrade.command.blueprint.too_big",
                    e.getMessage(), ConfigManager.get().blueprints.maxSize));
        } catch (Exception e) {
            FairTrade.LOGGER.error("Failed to save blueprint {}", name, e);
            source.sendFailure(ServerText.tr("fairtrade.command.blueprint.failed", e.toString()));
        }
        return 0;
    }

    /** /fairtrade debug perf [seconds] ——对服务器进行性能采样。 */
    private static int perf(CommandSourceStack source, int seconds) {
        // Converts seconds to server ticks at 20 per second. The default 10 s becomes 200 ticks,
        // and the maximum 300 s becomes 6000.
        ModProfiler.begin(seconds * 20, source);
        source.sendSuccess(() -> ServerText.tr("fairtrade.perf.started", seconds), false);
        return 1;
    }

    /** /fairtrade laws release|clear <bell> —— release 解除所有者（保留日程），clear 清除全部法令。 */
    private static int releaseBell(CommandSourceStack source, BlockPos bell, boolean clear) {
        // Two preconditions come first: the position must hold a bell block entity, and laws must
        // already exist there. Each failure sends its own message and returns 0.
        ServerLevel level = source.getLevel();
        if (!(level.getBlockEntity(bell) instanceof BellBlockEntity)) {
            source.sendFailure(ServerText.tr("fairtrade.command.laws.no_bell",
                    bell.getX(), bell.getY(), bell.getZ()));
            return 0;
        }
        VillageLaws current = Laws.villageLaws(level, bell);
        if (current == null) {
            source.sendFailure(ServerText.tr("fairtrade.command.laws.no_laws"));
            return 0;
        }
        // `clear` removes the laws by storing `null`. `release` stores `current.released()`, which
        // by this command's description keeps the schedule and drops the owner.
        Laws.setVillageLaws(level, bell,
                clear ? null : current.released());
        // The message names the owner from `current`, captured before the change, so a release
        // still reports who was released. An empty owner name is shown as "-".
        String key = clear ? "fairtrade.command.laws.cleared" : "fairtrade.command.laws.released";
        source.sendSuccess(() -> ServerText.tr(key,
                current.ownerName().isEmpty() ? "-" : current.ownerName()), true);
        return 1;
    }

    // ---- 行会：/fairtrade rally ----------------------------------------------------------

    /** 检查坐标处是否为钟；不是则报错。 */
    private static boolean isBell(CommandSourceStack source, BlockPos bell) {
        // Sends the failure itself, so callers only need to return 0 when this is false.
        if (source.getLevel().getBlockEntity(bell) instanceof BellBlockEntity) {
            return true;
        }
        source.sendFailure(ServerText.tr("fairtrade.command.laws.no_bell",
                bell.getX(), bell.getY(), bell.getZ()));
        return false;
    }

    /** 离指令源 {@value NEAR_BELL} 格内最近的一颗钟。 */
    static Optional<BlockPos> nearestBell(CommandSourceStack source) {
        // Searches meeting-type POIs (bells) within `NEAR_BELL` blocks of the block holding the
        // source, in any occupancy state. The result is empty when none is in range.
        // Package-private, so other classes in this package can call it.
        return source.getLevel().getPoiManager()
                .findClosest(h -> h.is(PoiTypes.MEETING), BlockPos.containing(source.getPosition()),
                        NEAR_BELL, PoiManager.Occupancy.ANY);
    }

    /**
     * Serves both as the search distance and as the number shown in the "no bell near" message.
     */
    private static final int NEAR_BELL = 32;

    /** 对给定钟坐标执行的命令。 */
    private interface BellCommand {
        int run(BlockPos bell) throws CommandSyntaxException;
    }

    /**
     * Reports the chosen bell's coordinates to the source before running the command, so the
     * operator knows which bell was picked. The found position is not rechecked here; each rally
     * handler calls `isBell` on it.
     */
    private static int nearBell(CommandSourceStack source, BellCommand command)
            throws CommandSyntaxException {
        Optional<BlockPos> bell = nearestBell(source);
        if (bell.isEmpty()) {
            source.sendFailure(ServerText.tr("fairtrade.command.rally.no_bell_near", NEAR_BELL));
            return 0;
        }
        BlockPos pos = bell.get();
        source.sendSuccess(() -> ServerText.tr("fairtrade.command.rally.bell",
                pos.getX(), pos.getY(), pos.getZ()), false);
        return command.run(pos);
    }

    /** /fairtrade rally demo ——在玩家北侧建造行会演示。 */
    private static int rallyDemo(CommandSourceStack source, boolean force)
            throws CommandSyntaxException {
        // Throws for non-player sources before any other check, so rally demo works only for
        // players. The origin is taken from the player rather than the source position.
        ServerPlayer player = source.getPlayerOrException();
        if (!FairTradeContent.isRegistered() || !Union.enabled()) {
            source.sendFailure(ServerText.tr("fairtrade.command.rally.demo.off"));
            return 0;
        }
        // The origin is six blocks north of the player's block, farther out than the plain demo's
        // three.
        BlockPos origin = player.blockPosition().north(6);
        int obstructions = RallyDemo.obstructions(source.getLevel(), origin);
        if (obstructions > 0 && !force) {
            source.sendFailure(ServerText.tr("fairtrade.command.rally.demo.occupied",
                    obstructions, 19));
            return 0;
        }
        // A `false` from `build` returns 0 without any message sent here.
        if (!RallyDemo.build(source.getLevel(), origin, player)) {
            return 0;
        }
        source.sendSuccess(() -> ServerText.tr("fairtrade.command.rally.demo.built"), true);
        return 1;
    }

    /** /fairtrade rally [bell] ——这颗钟的行会报告，每条一行。 */
    private static int rallyStatus(CommandSourceStack source, BlockPos bell) {
        if (!isBell(source, bell)) {
            return 0;
        }
        // Returns the number of lines sent. An empty report still sends the "none" message but
        // returns 0.
        List<Component> lines = Union.report(source.getLevel(), bell);
        if (lines.isEmpty()) {
            source.sendSuccess(() -> ServerText.tr("fairtrade.union.report.none"), false);
        } else {
            // Each line is wrapped in its own supplier; none is broadcast to other operators.
            lines.forEach(line -> source.sendSuccess(() -> line, false));
        }
        return lines.size();
    }

    /**
     * /fairtrade rally [bell] debug ——输出这颗钟的行会调试信息。
     */
    private static int rallyDebug(CommandSourceStack source, BlockPos bell) {
        if (!isBell(source, bell)) {
            return 0;
        }
        // Has no special case for an empty list: nothing is sent and 0 is returned.
        List<Component> lines = Union.debug(source.getLevel(), bell);
        lines.forEach(line -> source.sendSuccess(() -> line, false));
        return lines.size();
    }

    /** /fairtrade rally [bell] start <player> ——对该玩家发起集会。 */
    private static int rallyStart(CommandSourceStack source, BlockPos bell, ServerPlayer player) {
        // Short-circuits, so `Union.start` runs only on a real bell. A `false` from `start`
        // returns 0 with no message sent here.
        if (isBell(source, bell) && Union.start(source.getLevel(), bell, player)) {
            source.sendSuccess(() -> ServerText.tr("fairtrade.command.rally.started",
                    player.getDisplayName()), true);
            return 1;
        }
        return 0;
    }

    /** /fairtrade rally [bell] petition <player> ——向该玩家递交请愿（需启用请愿）。 */
    private static int rallyPetition(CommandSourceStack source, BlockPos bell, ServerPlayer player) {
        // Checks run in order: bell, then whether petitions are enabled, then the petition itself.
        // Only the first two send a failure message from this method.
        if (!isBell(source, bell)) {
            return 0;
        }
        if (!Petitions.enabled()) {
            source.sendFailure(ServerText.tr("fairtrade.command.rally.petition.off"));
            return 0;
        }
        if (!Union.petition(source.getLevel(), bell, player)) {
            return 0;
        }
        source.sendSuccess(() -> ServerText.tr("fairtrade.command.rally.petition.handed",
                player.getDisplayName()), true);
        return 1;
    }

    /** /fairtrade rally [bell] thanks <player> ——对该玩家发起致谢。 */
    private static int rallyThanks(CommandSourceStack source, BlockPos bell, ServerPlayer player) {
        // Follows the same pattern as `rallyStart`: no message here when `startThanks` refuses.
        if (isBell(source, bell) && Union.startThanks(source.getLevel(), bell, player)) {
            source.sendSuccess(() -> ServerText.tr("fairtrade.command.rally.thanks",
                    player.getDisplayName()), true);
            return 1;
        }
        return 0;
    }

    /** /fairtrade rally [bell] stop ——停止这颗钟正在进行的集会。 */
    private static int rallyStop(CommandSourceStack source, BlockPos bell) {
        if (!isBell(source, bell)) {
            return 0;
        }
        // `false` means this bell has no active rally, which is reported as a failure. Success
        // sends no message from this method.
        if (!Union.stop(source.getLevel(), bell)) {
            source.sendFailure(ServerText.tr("fairtrade.command.rally.none"));
            return 0;
        }
        return 1;
    }

    /** /fairtrade rally [bell] forgive <player> ——原谅该玩家。 */
    private static int rallyForgive(CommandSourceStack source, BlockPos bell, ServerPlayer player) {
        if (!isBell(source, bell)) {
            return 0;
        }
        // Forgiveness is keyed by the player's UUID. `false` means there was nothing to forgive
        // for that player.
        if (!Union.forgive(source.getLevel(), bell, player.getUUID())) {
            source.sendFailure(ServerText.tr("fairtrade.command.rally.nothing", player.getDisplayName()));
            return 0;
        }
        source.sendSuccess(() -> ServerText.tr("fairtrade.command.rally.forgiven", player.getDisplayName()), true);
        return 1;
    }

    // ---- 视察 ----------------------------------------------------------------------------

    private static int inspectLookTarget(CommandSourceStack source) {
        // Inspecting the look target needs a player to trace from, so a non-player source fails
        // here. The form with an entity argument has no such check.
        var player = source.getPlayer();
        if (player == null) {
            source.sendFailure(ServerText.tr("fairtrade.inspect.player_only"));
            return 0;
        }
        return send(source, InspectService.inspectLookTarget(player));
    }

    /**
     * A failed result sends every line as a failure and returns 0. A successful one sends each
     * line as a non-broadcast success and returns 1.
     */
    private static int send(CommandSourceStack source, InspectService.Result result) {
        if (!result.success()) {
            result.lines().forEach(source::sendFailure);
            return 0;
        }
        for (Component line : result.lines()) {
            source.sendSuccess(() -> line, false);
        }
        return 1;
    }
}
