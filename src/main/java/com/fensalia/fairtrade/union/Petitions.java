/*
 * Builds, reads and answers petition sheets, which are single paper stacks that carry their whole
 * record in a custom-data compound under MARK. hand picks a carrier villager near the culprit, and
 * give creates the sheet and returns union state updated by UnionMath.handPetition. When the sheet
 * is right-clicked, sheet() parses it back and screen() combines it with live union state into a
 * PetitionScreenPayload. That payload goes to the client, or is read out in chat when the client
 * cannot take it. answer() takes the client's reply, finds the sheet by id in the player's
 * inventory, saves the signed or refused state and swaps in a sheet rebuilt with the new status.
 * item() and sheet() must agree on every key and encoding.
 */
package com.fensalia.fairtrade.union;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.network.PetitionAnswerPayload;
import com.fensalia.fairtrade.network.PetitionScreenPayload;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.speech.Speech;
import com.fensalia.fairtrade.speech.SpeechLines;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.union.UnionState.Petition.Status;
import com.fensalia.fairtrade.union.UnionState.Reason;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The petition sheet a union village hands to a culprit.
 *
 * <p>It is an ordinary paper that carries its own data: who it is addressed
 * to, which village sent it, what it demands and how it was answered.
 * Clients that can receive the petition screen get a page to sign or refuse;
 * others get the sheet read out in chat.
 */
public final class Petitions
{
    /** Where the sheet keeps its own fields. */
    private static final String MARK = "fairtrade_petition";
    /** How close to the culprit the villager who hands it over must stand. */
    private static final double HAND_RADIUS = 16.0D;
    /** How close a villager must be to react to an answer. */
    private static final double ANSWER_RADIUS = 24.0D;
    /** At most three villagers are named on the sheet itself. */
    private static final int NAMED = 3;
    /**
     * Model applied to the sheet only when FairTradeContent reports its content as registered.
     */
    private static final Identifier MODEL = FairTrade.id("petition");

    /**
     * Static helpers only; never instantiated.
     */
    private Petitions()
    {
    }

    /** The set fields a sheet is carrying. */
    private record Sheet(UUID id, ResourceKey<Level> dimension, BlockPos bell, UUID culprit,
                         String culpritName, Set<Reason> demands, Status status, int[] signature)
    {
    }

    /** Whether petitions are switched on (the union rules, and the rallies feature). */
    public static boolean enabled()
    {
        // Both the union as a whole and the rallies' petitions switch must be on.
        return Union.enabled() && ConfigManager.get().rallies.petitions;
    }

    // ------------------------------------------------------------------
    // Handing one out
    // ------------------------------------------------------------------

    /**
     * The nearest free villager of this village steps up to a culprit who
     * showed up in person and hands over the petition from the standing rally.
     */
    static UnionState hand(ServerLevel level, BlockPos bell, UnionState state, UnionState.Rally rally,
                           ServerPlayer culprit)
    {
        // The culprit must be in this level, alive, not a spectator and strictly within 144 blocks
        // of the bell. Otherwise the state comes back unchanged and no sheet is made.
        if (culprit.level() != level || culprit.isSpectator() || !culprit.isAlive()
                || !culprit.blockPosition().closerThan(bell, 144.0))
        {
            return state;
        }

        // Read once so every prisoner check in the loop uses the same config.
        FairTradeConfig config = ConfigManager.get();
        Villager carrier = null;
        // Babies, sleepers and anyone farther than HAND_RADIUS are skipped. The prisoner test runs
        // only on a villager nearer than the current carrier, so a closer prisoner is passed over
        // and the earlier, farther carrier stays.
        for (Villager villager : Union.villagersOf(level, bell))
        {
            if (villager.isBaby() || villager.isSleeping()
                    || villager.distanceTo(culprit) > HAND_RADIUS)
            {
                continue;
            }
            /* A prisoner cannot bring a petition to the world. */
            if (carrier == null || villager.distanceToSqr(culprit) < carrier.distanceToSqr(culprit))
            {
                // Example: A (free, 10 blocks) is seen first and becomes carrier. B (prisoner, 5
                // blocks) is closer but rejected here, so A still carries the sheet.
                if (!Union.isPrisoner(villager, config))
                {
                    carrier = villager;
                }
            }
        }
        // With no eligible carrier nothing is handed and the state is returned as it was.
        if (carrier == null)
        {
            return state;
        }
        // The carrier faces the culprit and speaks before the sheet exists, purely as
        // presentation.
        carrier.getLookControl().setLookAt(culprit);
        carrier.makeSound(SoundEvents.VILLAGER_TRADE);
        return give(level, bell, state, rally, culprit, carrier.getDisplayName());
    }

    /** Records the handover and puts a fresh sheet in the culprit's hands. */
    static UnionState give(ServerLevel level, BlockPos bell, UnionState state, UnionState.Rally rally,
                           ServerPlayer culprit, Component from)
    {
        // A fresh random id ties this stack to the petition record that handPetition stores.
        // answer() and screen() both match sheet and record by this id.
        UUID id = UUID.randomUUID();
        // A newly handed sheet has status HANDED and an empty signature; isSigned reports false
        // until answer() rebuilds it.
        ItemStack sheet = item(new Sheet(id, level.dimension(), bell, rally.culprit(),
                rally.culpritName(), rally.demands(), Status.HANDED, new int[0]));
        // add returns false when the stack could not be placed, so the sheet is dropped as an
        // entity at the culprit's feet instead of being lost.
        if (!culprit.getInventory().add(sheet))
        {
            /* Inventory full — drop the sheet where the culprit stands. */
            level.addFreshEntity(new ItemEntity(level, culprit.getX(), culprit.getY(), culprit.getZ(), sheet));
        }
        level.playSound(null, culprit.blockPosition(),
                SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);
        // The message names the carrier and the bell's x and z, and gives the configured
        // petitionDays.
        culprit.sendSystemMessage(ServerText.tr("fairtrade.petition.handed", from,
                bell.getX(), bell.getZ(), ConfigManager.get().rallies.petitionDays).withStyle(ChatFormatting.GOLD));
        FairTrade.debug("The village at {} hands {} a petition", bell, rally.culpritName());
        // The updated state is returned rather than saved here, so the returned value is the one
        // that holds the new petition record.
        return UnionMath.handPetition(state, id, state.day(), Union.tick(level));
    }

    // ------------------------------------------------------------------
    // The sheet itself
    // ------------------------------------------------------------------

    private static ItemStack item(Sheet sheet)
    {
        // Every field is written as a string or int array. UUIDs use toString, the bell is an [x,
        // y, z] array and demands are their keys joined by commas. Two demands, for example,
        // become key1,key2.
        ItemStack stack = new ItemStack(Items.PAPER);
        CompoundTag data = new CompoundTag();
        data.putString("id", sheet.id().toString());
        data.putString("dimension", sheet.dimension().identifier().toString());
        data.putIntArray("bell", new int[]{sheet.bell().getX(), sheet.bell().getY(), sheet.bell().getZ()});
        data.putString("culprit", sheet.culprit().toString());
        data.putString("culprit_name", sheet.culpritName());
        // Order does not matter here, because sheet() tests each Reason for membership rather than
        // reading positions.
        data.putString("demands", String.join(",", sheet.demands().stream().map(Reason::key).toList()));
        data.putString("status", sheet.status().key());
        data.putIntArray("signature", sheet.signature());

        CompoundTag tag = new CompoundTag();
        tag.put(MARK, data);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // A stack size of one keeps each sheet in its own stack, so find() and replace() act on
        // exactly one sheet.
        stack.set(DataComponents.MAX_STACK_SIZE, 1);
        // Name, lore and model are for display only; sheet() reads none of them back.
        stack.set(DataComponents.ITEM_NAME,
                ServerText.tr("fairtrade.petition.name").withStyle(ChatFormatting.GOLD));

        /* The mod's own model only when its content is registered; otherwise
         * the sheet keeps the vanilla paper look. */
        if (FairTradeContent.isRegistered())
        {
            stack.set(DataComponents.ITEM_MODEL, MODEL);
        }

        /* Vanilla reads the rest of the sheet for us. */
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                ServerText.tr("fairtrade.petition.from", sheet.bell().getX(), sheet.bell().getZ())
                        .withStyle(ChatFormatting.GRAY),
                ServerText.tr("fairtrade.petition.to", sheet.culpritName())
                        .withStyle(ChatFormatting.GRAY),
                ServerText.tr("fairtrade.petition.status." + sheet.status().key())
                        .withStyle(statusColor(sheet.status())),
                ServerText.tr("fairtrade.petition.how").withStyle(ChatFormatting.DARK_GRAY))));
        // The returned stack is new, so callers either insert it or swap it in through replace().
        return stack;
    }

    /**
     * The switch covers every Status. REFUSED and BROKEN share red because both end the petition
     * badly.
     */
    private static ChatFormatting statusColor(Status status)
    {
        return switch (status)
        {
            case HANDED -> ChatFormatting.YELLOW;
            case SIGNED -> ChatFormatting.GREEN;
            case REFUSED, BROKEN -> ChatFormatting.RED;
        };
    }

    /** The sheet's own fields, or null for any other paper. */
    private static @Nullable Sheet sheet(ItemStack stack)
    {
        // Plain paper with no custom data, and any non-paper item carrying data, are rejected
        // before any parsing.
        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        if (custom == null || !stack.is(Items.PAPER))
        {
            return null;
        }
        // copyTag works on a copy, so parsing never touches the stack's own data; a missing MARK
        // compound means this is ordinary paper.
        var found = custom.copyTag().getCompound(MARK);
        if (found.isEmpty())
        {
            return null;
        }
        CompoundTag data = found.get();
        try
        {
            // A missing bell falls back to an empty array, which fails the three-element check
            // below.
            int[] bell = data.getIntArray("bell").orElse(new int[0]);
            Identifier dimension = Identifier.tryParse(data.getStringOr("dimension", ""));
            // tryParse gives null for an unparsable dimension string, so such a sheet is rejected
            // rather than throwing.
            if (bell.length != 3 || dimension == null)
            {
                return null;
            }
            // Demands are rebuilt by membership: each Reason whose key appears among the
            // comma-split parts is added, and unknown parts are ignored.
            Set<Reason> demands = EnumSet.noneOf(Reason.class);
            for (Reason reason : Reason.values())
            {
                if (java.util.Arrays.asList(data.getStringOr("demands", "").split(","))
                        .contains(reason.key()))
                {
                    demands.add(reason);
                }
            }
            // A status key that matches no Status leaves the sheet as HANDED.
            Status status = Status.HANDED;
            for (Status candidate : Status.values())
            {
                if (candidate.key().equals(data.getStringOr("status", "")))
                {
                    status = candidate;
                }
            }
            // A malformed id or culprit string makes UUID.fromString throw
            // IllegalArgumentException, which the catch turns into null as if the stack were not a
            // sheet.
            return new Sheet(UUID.fromString(data.getStringOr("id", "")),
                    ResourceKey.create(Registries.DIMENSION, dimension),
                    new BlockPos(bell[0], bell[1], bell[2]),
                    UUID.fromString(data.getStringOr("culprit", "")),
                    data.getStringOr("culprit_name", ""), demands, status,
                    data.getIntArray("signature").orElse(new int[0]));
        }
        catch (IllegalArgumentException malformed)
        {
            return null;
        }
    }

    /** Whether a stack is a FairTrade petition. */
    public static boolean isPetition(ItemStack stack)
    {
        // Any parse failure counts as not a petition.
        return sheet(stack) != null;
    }

    /** The status a sheet reports, or null when the stack is not a sheet. */
    public static @Nullable Status status(ItemStack stack)
    {
        // Reports the status stored on the item itself, which can differ from the live petition
        // record in union state.
        Sheet sheet = sheet(stack);
        return sheet == null ? null : sheet.status();
    }

    /** Whether a sheet has been signed by its addressee. */
    public static boolean isSigned(ItemStack stack)
    {
        // Judged by the presence of a signature, not by the status field.
        Sheet sheet = sheet(stack);
        return sheet != null && sheet.signature().length > 0;
    }

    /** Finds the first stack a player carries that holds this sheet, or an empty stack. */
    private static ItemStack find(ServerPlayer player, UUID id)
    {
        // Slots are scanned in order and the first stack whose sheet id matches wins; the returned
        // stack is the live inventory object, not a copy.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
        {
            ItemStack stack = player.getInventory().getItem(slot);
            Sheet sheet = sheet(stack);
            if (sheet != null && sheet.id().equals(id))
            {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Right-click reads the sheet: a client that can receive the screen gets a
     * page the player can sign, anyone else gets it read out in chat.
     */
    public static InteractionResult onUseItem(Player player, Level level, InteractionHand hand)
    {
        // Only the stack in the hand used is considered.
        ItemStack stack = player.getItemInHand(hand);
        // Spectators are treated as holding no sheet, so the use passes through to other handlers.
        Sheet sheet = player.isSpectator() ? null : sheet(stack);
        if (sheet == null)
        {
            // PASS leaves ordinary paper to its normal behaviour.
            return InteractionResult.PASS;
        }
        // On the client side nothing is sent, but SUCCESS is still returned so both sides agree
        // the use was consumed.
        if (player instanceof ServerPlayer serverPlayer)
        {
            // The payload is built first so the screen and the chat read-out show the same
            // content.
            PetitionScreenPayload payload = screen(serverPlayer, sheet);
            if (Platform.INSTANCE.canSend(serverPlayer, PetitionScreenPayload.TYPE))
            {
                Platform.INSTANCE.send(serverPlayer, payload);
            }
            else
            {
                readOut(serverPlayer, payload);
            }
            level.playSound(null, player.blockPosition(),
                    SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        // Returned even when no screen was sent, as long as the stack was a sheet.
        return InteractionResult.SUCCESS;
    }

    /** The screen for one sheet, as much state as the server holds right now. */
    private static PetitionScreenPayload screen(ServerPlayer player, Sheet sheet)
    {
        // getLevel gives null when the sheet's dimension cannot be found; state then stays null
        // and demand lines are left empty.
        ServerLevel level = player.level().getServer().getLevel(sheet.dimension());
        UnionState state = level != null && Union.enabled() ? Union.at(level, sheet.bell()) : null;
        // A rally counts only if its petition record carries this sheet's id, so a sheet from an
        // earlier rally sees no rally.
        Optional<UnionState.Rally> rally = state == null ? Optional.<UnionState.Rally>empty()
                : state.rally().filter(r -> r.petition()
                        .filter(p -> p.id().equals(sheet.id())).isPresent());

        // Ownership is judged by the culprit UUID stored on the sheet, not by the name.
        boolean mine = sheet.culprit().equals(player.getUUID());
        PetitionScreenPayload.State shown;
        Component term;
        int days = ConfigManager.get().rallies.petitionDays;
        // The order matters. An answered sheet shows its outcome to any reader, while ownership
        // and answerability are checked only for unanswered ones.
        if (sheet.status() == Status.SIGNED)
        {
            shown = PetitionScreenPayload.State.SIGNED;
            term = signedTerm(rally, state);
        }
        else if (sheet.status() == Status.REFUSED)
        {
            shown = PetitionScreenPayload.State.REFUSED;
            term = ServerText.tr("fairtrade.petition.term.refused").withStyle(ChatFormatting.DARK_RED);
        }
        else if (!mine)
        {
            shown = PetitionScreenPayload.State.FOREIGN;
            term = ServerText.tr("fairtrade.petition.term.foreign", sheet.culpritName());
        }
        else if (state != null && UnionMath.answerable(state, sheet.id(), player.getUUID()).isPresent())
        {
            // The player is the addressee and UnionMath.answerable still accepts an answer, so the
            // screen offers signing or refusing.
            shown = PetitionScreenPayload.State.OPEN;
            term = ServerText.tr("fairtrade.petition.term.open", days);
        }
        else
        {
            // The player's own unanswered sheet, but the state is missing or no longer takes an
            // answer.
            shown = PetitionScreenPayload.State.CLOSED;
            term = ServerText.tr("fairtrade.petition.term.closed").withStyle(ChatFormatting.DARK_GRAY);
        }

        /* A demand with no one left unmet comes back struck out and green,
         * while one still standing names the villagers it concerns. */
        UnionState.Grievance grievance = state == null ? UnionState.Grievance.NONE : state.grievance(sheet.culprit());
        // Without a loaded level no villagers can be looked up, so the sheet shows no demand
        // lines.
        List<Component> demands = level == null ? List.of()
                : demandLines(level, sheet.bell(), sheet.demands(), grievance);

        // A signature that fails PetitionAnswerPayload.valid is sent as an empty list rather than
        // passed on.
        List<Integer> signature = java.util.Arrays.stream(sheet.signature()).boxed().toList();
        // The display state is sent as its ordinal, so the client must use the same enum order.
        return new PetitionScreenPayload(sheet.id(),
                ServerText.tr("fairtrade.petition.village", sheet.bell().getX(), sheet.bell().getZ()),
                ServerText.tr("fairtrade.petition.addressee", sheet.culpritName()),
                demands, term, shown.ordinal(), PetitionAnswerPayload.valid(signature) ? signature : List.of());
    }

    /** The last line of a signed sheet — and of a broken one. */
    private static Component signedTerm(Optional<UnionState.Rally> rally, @Nullable UnionState state)
    {
        // With no matching rally or no state, a signed sheet reads as finished.
        if (rally.isEmpty() || state == null)
        {
            return ServerText.tr("fairtrade.petition.term.done").withStyle(ChatFormatting.DARK_GREEN);
        }
        // An inactive rally that was signed is counting down. With a deadline of day 12 on day 9
        // it shows 3 days; past the deadline the count stays at 0.
        if (!rally.get().active() && rally.get().signed())
        {
            long left = rally.get().petition().orElseThrow().deadline() - state.day();
            return ServerText.tr("fairtrade.petition.term.signed", Math.max(0L, left));
        }
        // Any other case, where the rally is active again or was not signed, reads as broken.
        return ServerText.tr("fairtrade.petition.term.broken").withStyle(ChatFormatting.DARK_RED);
    }

    /** One line per demand on the sheet, naming the villagers it still concerns. */
    private static List<Component> demandLines(ServerLevel level, BlockPos bell, Set<Reason> demands,
                                               UnionState.Grievance grievance)
    {
        // The prisoners named by the grievance; an empty list means every current prisoner counts.
        List<UUID> blamed = grievance.prisoners();
        FairTradeConfig config = ConfigManager.get();
        List<Villager> villagers = Union.villagersOf(level, bell);
        List<Component> lines = new ArrayList<>();
        // Walking Reason.values() puts the lines in enum order, whatever order the sheet stored
        // them in.
        for (Reason reason : Reason.values())
        {
            if (!demands.contains(reason))
            {
                continue;
            }
            /* Prisoners are limited to those the grievance names, when it
             * names any. */
            List<Villager> unmet = switch (reason)
            {
                // A prisoner is listed if it is currently a prisoner and either the grievance
                // names nobody or names this villager.
                case PRISONERS -> villagers.stream()
                        .filter(v -> (blamed.isEmpty() || blamed.contains(v.getUUID()))
                                && Union.isPrisoner(v, config))
                        .toList();
                case CHILDREN -> villagers.stream()
                        .filter(v -> Union.isLockedUpChild(v, config)).toList();
                case OVERWORK -> villagers.stream()
                        .filter(v -> Union.overworked(v, level, config)).toList();
                // Homes come from the grievance's wrecked records, not from a scan. A record
                // counts only while its villager is loaded, alive and not housed at that bed, and
                // the cast is safe because the filter already matched a Villager.
                case HOMES -> grievance.wrecked().stream()
                        .filter(home -> level.getEntity(home.villager()) instanceof Villager v
                                && v.isAlive() && !Union.housed(level, v, home.bed()))
                        .map(home -> (Villager) level.getEntity(home.villager()))
                        .toList();
                // A killing names no one, so it never gets a "named" suffix.
                case KILLING -> List.of();
            };
            /* A killing is never marked as done. */
            boolean done = reason != Reason.KILLING && unmet.isEmpty();

            // Every demand line receives the configured fair work hours as an argument, whether or
            // not its text uses it.
            MutableComponent line = ServerText.tr("fairtrade.petition.demand." + reason.key(),
                    config.rallies.fairWorkHours);
            if (!unmet.isEmpty())
            {
                List<Component> named = new ArrayList<>();
                // At most NAMED villagers are listed with their block positions. With five unmet,
                // three are named and the "more" line adds 2.
                for (Villager villager : unmet.subList(0, Math.min(NAMED, unmet.size())))
                {
                    named.add(ServerText.tr("fairtrade.petition.who", villager.getDisplayName(),
                            villager.getBlockX(), villager.getBlockY(), villager.getBlockZ()));
                }
                line = ServerText.tr("fairtrade.petition.demand.named", line,
                        ComponentUtils.formatList(named, Component.literal(", ")));
                if (unmet.size() > NAMED)
                {
                    line = ServerText.tr("fairtrade.petition.demand.more", line, unmet.size() - NAMED);
                }
            }
            // A finished demand is struck through in dark green, and a standing one gets a bullet.
            lines.add(done
                    ? ServerText.tr("fairtrade.petition.demand.done", line)
                            .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.STRIKETHROUGH)
                    : ServerText.tr("fairtrade.petition.demand.bullet", line));
        }
        return lines;
    }

    /** Reading the sheet without the companion client installed: plain text. */
    private static void readOut(ServerPlayer player, PetitionScreenPayload payload)
    {
        // The read-out sends the title, village, demand lines and term as separate chat messages.
        player.sendSystemMessage(ServerText.tr("fairtrade.petition.title")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.sendSystemMessage(payload.village().copy().withStyle(ChatFormatting.GRAY));
        payload.demands().forEach(player::sendSystemMessage);
        player.sendSystemMessage(payload.term());
        // The hint about the client is shown only for an OPEN sheet, the one state where an answer
        // could be given.
        if (payload.sheetState() == PetitionScreenPayload.State.OPEN)
        {
            player.sendSystemMessage(ServerText.tr("fairtrade.petition.needs_mod")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * A signature or a refusal from the screen. Anything that is not a
     * well-formed answer is dropped without touching world state.
     */
    public static void answer(ServerPlayer player, PetitionAnswerPayload payload)
    {
        // The sheet must still be in the player's inventory; the id alone is not enough.
        ItemStack stack = find(player, payload.id());
        Sheet sheet = sheet(stack);
        ServerLevel level = sheet == null ? null
                : player.level().getServer().getLevel(sheet.dimension());
        // Since && binds tighter than ||, a bad signature rejects only a signing answer, and a
        // refusal needs none. Every early return here leaves world state untouched.
        if (sheet == null || level == null || !Union.enabled()
                || payload.sign() && !PetitionAnswerPayload.valid(payload.signature()))
        {
            return;
        }

        BlockPos bell = sheet.bell();
        // atLoaded gives null when the bell's union state is not available; the player is then
        // told it is too late.
        UnionState state = Union.atLoaded(level, bell);
        // The same answerability test screen() uses decides whether an answer is still accepted.
        if (state == null || UnionMath.answerable(state, sheet.id(), player.getUUID()).isEmpty())
        {
            player.sendSystemMessage(ServerText.tr("fairtrade.petition.too_late")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        /* The nearest villager of this village within reach reacts to the answer. */
        Villager spokesman = nearestVillager(level, bell, player);

        if (payload.sign())
        {
            int days = ConfigManager.get().rallies.petitionDays;
            // The signed state is saved before the item is rebuilt, and the deadline is the
            // configured petitionDays from today.
            Union.save(level, bell, UnionMath.sign(state, state.day(), Union.tick(level), days));
            // The signature passed the valid check above before being copied into the sheet.
            int[] signature = payload.signature().stream().mapToInt(Integer::intValue).toArray();
            // The rebuilt sheet keeps the original id, so the petition record and later reads
            // still match it.
            replace(player, stack, item(new Sheet(sheet.id(), sheet.dimension(), bell,
                    sheet.culprit(), sheet.culpritName(), sheet.demands(), Status.SIGNED, signature)));

            player.sendSystemMessage(ServerText
                    .tr("fairtrade.petition.signed", bell.getX(), bell.getZ(), days)
                    .withStyle(ChatFormatting.GREEN));
            // Without a villager within reach, signing still succeeds, just with no villager
            // reaction.
            if (spokesman != null)
            {
                spokesman.makeSound(SoundEvents.VILLAGER_YES);
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        spokesman.getX(), spokesman.getEyeY() + 0.3, spokesman.getZ(),
                        5, 0.3, 0.2, 0.3, 0.0);
            }
            FairTrade.debug("{} signed the petition of the village at {}", player.getScoreboardName(), bell);
        }
        else
        {
            // A refusal stores an empty signature, so isSigned stays false for this sheet.
            Union.save(level, bell, UnionMath.refuse(state, state.day(), Union.tick(level)));
            replace(player, stack, item(new Sheet(sheet.id(), sheet.dimension(), bell,
                    sheet.culprit(), sheet.culpritName(), sheet.demands(), Status.REFUSED, new int[0])));

            // The reply is picked before the spokesman check because both branches show it, either
            // spoken or quoted in the distant message.
            Component reply = Speech.pick(SpeechLines.REFUSAL, level.getRandom());
            if (spokesman != null)
            {
                spokesman.makeSound(SoundEvents.VILLAGER_NO);
                // Makes the villager show the vanilla head-shake for a moment.
                spokesman.setUnhappyCounter(40);
                level.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                        spokesman.getX(), spokesman.getEyeY() + 0.3, spokesman.getZ(),
                        3, 0.3, 0.2, 0.3, 0.0);
                Speech.sayTo(player, Speech.line(spokesman, reply).tone(ChatFormatting.RED));
            }
            else
            {
                // No villager is near enough to speak, so the refusal is reported with the bell's
                // coordinates and the chosen line.
                player.sendSystemMessage(ServerText
                        .tr("fairtrade.petition.refused_far", bell.getX(), bell.getZ(), reply)
                        .withStyle(ChatFormatting.RED));
            }
            FairTrade.debug("{} refused the petition of the village at {}", player.getScoreboardName(), bell);
        }
    }

    /** The village member closest to the player, within the answer radius. */
    private static @Nullable Villager nearestVillager(ServerLevel level, BlockPos bell, ServerPlayer player)
    {
        // A player in another dimension cannot be near any of this village's villagers.
        if (player.level() != level)
        {
            return null;
        }
        Villager nearest = null;
        for (Villager villager : Union.villagersOf(level, bell))
        {
            // Anyone farther than ANSWER_RADIUS is skipped; among the rest the smallest squared
            // distance wins.
            if (villager.distanceTo(player) > ANSWER_RADIUS)
            {
                continue;
            }
            if (nearest == null || villager.distanceToSqr(player) < nearest.distanceToSqr(player))
            {
                nearest = villager;
            }
        }
        return nearest;
    }

    /** Swaps the held sheet for its replacement in the same slot. */
    private static void replace(ServerPlayer player, ItemStack old, ItemStack answered)
    {
        // Slots are compared by object identity with the stack find() returned, so only that exact
        // stack is swapped.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++)
        {
            if (player.getInventory().getItem(slot) == old)
            {
                player.getInventory().setItem(slot, answered);
                return;
            }
        }
    }

    /** One report line about a physical petition, or null if it has none. */
    static @Nullable Component reportLine(UnionState.Rally rally, long today)
    {
        // Only a rally with a petition record yields a line; otherwise null. The signed case shows
        // the days left, clamped at 0 once the deadline has passed.
        return rally.petition().map(p -> switch (p.status())
                {
                    case HANDED -> ServerText.tr("fairtrade.union.report.petition.handed",
                            rally.culpritName());
                    case SIGNED -> ServerText.tr("fairtrade.union.report.petition.signed",
                            rally.culpritName(), Math.max(0L, p.deadline() - today));
                    case REFUSED -> ServerText.tr("fairtrade.union.report.petition.refused",
                            rally.culpritName());
                    case BROKEN -> ServerText.tr("fairtrade.union.report.petition.broken",
                            rally.culpritName());
                }).map(line -> line.withStyle(ChatFormatting.GRAY)).orElse(null);
    }
}
