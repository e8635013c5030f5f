package com.fensalia.fairtrade.order;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.affinity.Affinity;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.crafting.Crafting;
import com.fensalia.fairtrade.crafting.WorkAnimation;
import com.fensalia.fairtrade.crafting.WorkRoutine;
import com.fensalia.fairtrade.crafting.WorkSteps;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.leisure.Leisure;
import com.fensalia.fairtrade.network.OrderAnswerPayload;
import com.fensalia.fairtrade.network.OrderFormPayload;
import com.fensalia.fairtrade.network.OrderQuotePayload;
import com.fensalia.fairtrade.network.OrderReceivePayload;
import com.fensalia.fairtrade.network.Signature;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.speech.Speech;
import com.fensalia.fairtrade.speech.SpeechLines;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.VanillaDiscounts;
import com.fensalia.fairtrade.version.VersionBridge;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

/** Special orders from master villagers.
 *
 *  A master quotes a price; the player pays a deposit, signs and gets a ticket, and the
 *  villager works the order over several work days while at its workstation with the
 *  needed stations in place. When it is done the villager presents the goods and hands
 *  them over for the remainder, stamping the ticket as collected. A villager that is gone
 *  drops the deposit of its running order. */
public final class Orders {

    private Orders() {}

    /* ===================================================================== */
    /*  State                                                                 */
    /* ===================================================================== */

    public static final Attachment<OrderState> STATE =
            Platform.INSTANCE.attachment(FairTrade.id("order"), OrderState.CODEC);

    /** Cached station verdict, refreshed every {@link #STATION_CHECK_TICKS}. */
    private record StationCheck(long until, WorkSteps.@Nullable Step missing) {}

    private static final Attachment<StationCheck> STATIONS =
            Platform.INSTANCE.attachment(FairTrade.id("order_stations"), null);

    /** custom_data key under which a ticket stores its order. */
    private static final String MARK = "fairtrade_order";

    /** Ticks between order updates. */
    private static final int UPDATE_INTERVAL = 20;

    /** Ticks in a work day and in a work hour. */
    public static final int WORK_DAY = 7000;
    private static final int WORK_HOUR = 1000;
    private static final int STATION_CHECK_TICKS = 20 * 60;

    /* ===================================================================== */
    /*  Quotes                                                                */
    /* ===================================================================== */

    /** A standing quote for one player, valid until a game time. */
    private record Quote(UUID player, OrderMath.Quote price, int duration,
                         @Nullable Component reason, long until) {}

    private static final Attachment<Quote> QUOTE =
            Platform.INSTANCE.attachment(FairTrade.id("order_quote"), null);

    /** The last profession level we counted — so "mastered" rings exactly once. */
    private static final Attachment<Integer> SEEN_LEVEL =
            Platform.INSTANCE.attachment(FairTrade.id("seen_level"), null);

    /** A running presentation of finished goods to the player who ordered them. */
    private record Ceremony(UUID player, int id, List<ItemStack> goods, Quality quality, long until,
                            int[] received) {}

    private static final Attachment<Ceremony> CEREMONY =
            Platform.INSTANCE.attachment(FairTrade.id("order_ceremony"), null);

    /* ===================================================================== */
    /*  Presentation — the dedicated item model & the shown-masterpiece mark  */
    /* ===================================================================== */

    private static final Identifier MODEL = FairTrade.id("order_ticket");
    private static final Identifier DONE_MODEL = FairTrade.id("order_ticket_done");
    /** custom_data mark: a masterpiece being shown to a customer, not for sale. */
    private static final String SHOWN = "fairtrade_order_shown";

    /** How long an unanswered quote stands: five minutes. */
    private static final int QUOTE_TICKS = 6000;

    /** Reach for dealing with the villager. */
    private static final double REACH = 8.0;

    /** Two seconds of showing off before the goods change hands. */
    private static final int CEREMONY_TICKS = 40;

    /** Radius and look duration for villagers watching a presentation. */
    private static final double WATCH_RADIUS = 12.0;
    private static final long WATCH_TICKS = 60L;

    public static void init() {
    }

    /** Whether orders are enabled in the config. */
    public static boolean enabled() {
        FairTradeConfig config = ConfigManager.get();
        return config.enabled && config.orders.enabled;
    }

    /* ===================================================================== */
    /*  The quote — a master speaks only in their own trade                   */
    /* ===================================================================== */

    /** Master-level villagers of a trade that takes orders, with no order on their book. */
    private static boolean takesOrders(Villager villager) {
        return enabled() && villager.getVillagerData().level() >= 5
                && OrderGoods.takesOrders(WorkRoutine.professionOf(villager)) && !STATE.has(villager);
    }

    /** Prices an order for the player and stores the quote. Below store tier 3, or with a
     *  station missing, the quote carries the refusal reason. Players without the mod on
     *  their client get the ticket as a plain trade offer instead. */
    public static void quote(Villager villager, ServerLevel level, ServerPlayer player,
                             int tier, double multiplier, double floor) {
        removeOffers(villager);
        QUOTE.remove(villager);
        if (!takesOrders(villager)) return;
        FairTradeConfig.Orders config = ConfigManager.get().orders;
        // The station check runs only from store tier 3, since below that the refusal is about the
        // store and the station does not matter.
        WorkSteps.Step missing = tier >= 3 ? lacks(level, villager).key() : null;
        Component reason = tier < 3
                ? ServerText.tr("fairtrade.order.needs_store")
                : (missing == null ? null : ServerText.tr("fairtrade.order.needs_station",
                        Crafting.need(missing)));
        VanillaDiscounts discounts = VanillaDiscounts.of(villager, player);
        OrderMath.Quote price = OrderMath.quote(config.price,
                discounts.reputation(), discounts.cured(), discounts.heroAmplifier(),
                multiplier, floor);
        // Work days are floored at 0.01 so a zero or negative config still gives a positive
        // duration; for example 2.5 days is 17500 ticks.
        int duration = (int) Math.round(Math.max(0.01, config.workDays) * WORK_DAY);
        QUOTE.set(villager, new Quote(player.getUUID(), price, duration, reason,
                level.getGameTime() + QUOTE_TICKS));
        // The plain trade offer goes only to clients that cannot show the quote dialog and only
        // when nothing blocks the order; modded clients get the quote through sendQuote instead.
        if (reason != null || Platform.INSTANCE.canSend(player, OrderQuotePayload.TYPE)) return;
        // Booking ids run from 1 to Integer.MAX_VALUE - 1, never 0, which is the fallback a ticket
        // with no "id" reads back as.
        int bookingId = 1 + villager.getRandom().nextInt(Integer.MAX_VALUE - 1);
        Ticket ticket = ticket(villager, bookingId, price.deposit(), price.remainder(),
                OrderMath.days(duration / (double) WORK_DAY), level, new int[0]);
        villager.getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD, price.deposit()),
                item(ticket), 1, 0, 0.0F));
    }

    /** Sends the stored quote to its player when their client can show the order dialog. */
    public static void sendQuote(Villager villager, ServerPlayer player, int containerId) {
        Quote quote = QUOTE.get(villager);
        if (quote == null || !quote.player().equals(player.getUUID())
                || !Platform.INSTANCE.canSend(player, OrderQuotePayload.TYPE)) return;
        OrderMath.Quote price = quote.price();
        String trade = WorkRoutine.professionOf(villager);
        Platform.INSTANCE.send(player, OrderQuotePayload.of(containerId, villager.getId(),
                quote.reason() != null ? quote.reason() : Component.empty(),
                price.deposit(), price.remainder(), OrderMath.days(quote.duration() / (double) WORK_DAY),
                price.breakdown(), master(trade, name(villager)), goods(trade)));
    }

    /** The signed answer to a quote arrives as its own packet. */
    public static void answer(ServerPlayer player, OrderAnswerPayload payload) {
        if (Signature.valid(payload.signature())
                && player.level().getEntity(payload.villager()) instanceof Villager villager) {
            accept(player, villager, payload.signature());
        }
    }

    /** Accepts a standing quote: takes the deposit, hands out the signed ticket and starts
     *  the order. */
    public static void accept(ServerPlayer player, Villager villager, List<Integer> signature) {
        Quote quote = QUOTE.get(villager);
        // The signature is checked before anything else so an invalid one fails without the
        // offer-gone message.
        if (!Signature.valid(signature)) return; // invalid signature
        // Every term of the quote is rechecked at acceptance: same player, no refusal reason, not
        // expired, villager still free and alive, player within REACH.
        if (!(villager.level() instanceof ServerLevel level)
                || quote == null || !quote.player().equals(player.getUUID())
                || quote.reason() != null || level.getGameTime() > quote.until()
                || !takesOrders(villager) || !villager.isAlive()
                || player.distanceTo(villager) > REACH) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.order.offer_gone")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        int deposit = quote.price().deposit();
        if (emeralds(player.getInventory()) < deposit) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.order.pay_deposit", deposit)
                    .withStyle(ChatFormatting.RED));
            villager.makeSound(SoundEvents.VILLAGER_NO);
            return;
        }
        // Emeralds were counted first, so takeEmeralds takes the whole deposit here.
        takeEmeralds(player.getInventory(), deposit);
        // The quote is removed before the ticket is handed out so the same quote cannot be
        // accepted twice.
        QUOTE.remove(villager);

        int id = 1 + villager.getRandom().nextInt(Integer.MAX_VALUE - 1);
        int days = OrderMath.days(quote.duration() / (double) WORK_DAY);
        int remainder = quote.price().remainder();
        give(player, level, item(ticket(villager, id, deposit, remainder,
                days, level, Signature.stored(signature))));
        start(villager, player, id, deposit, remainder, quote.duration());
        villager.makeSound(SoundEvents.VILLAGER_YES);
    }

    /** Books the order on the villager and tells the player, if any. */
    private static void start(Villager villager, @Nullable ServerPlayer player, int id,
                              int deposit, int remainder, int duration) {
        // A plain trade offer can be taken with no known player; the order then records the
        // all-zero UUID as its orderer.
        STATE.set(villager, OrderState.taken(id, player == null ? new UUID(0, 0) : player.getUUID(),
                deposit, remainder, duration));
        if (player != null) {
            player.sendSystemMessage(ServerText.tr("fairtrade.order.taken",
                    villager.getDisplayName(), timeLeft(duration), remainder));
            FairTradeAdvancements.award(player, FairTradeAdvancements.SPECIAL_ORDER);
            if (villager.level() instanceof ServerLevel level) Affinity.onOrder(villager, level, player);
        }
    }

    /* ===================================================================== */
    /*  The ticket — order data lives in its custom_data                      */
    /* ===================================================================== */

    private record Ticket(int id, UUID villager, String profession, String name,
                          int deposit, int remainder, int days,
                          long ordered, int shopX, int shopZ,
                          OrderForm.Stage stage, int[] signature, int[] received) {

        Ticket at(OrderForm.Stage stage, int[] received) {
            return new Ticket(id, villager, profession, name, deposit, remainder,
                    days, ordered, shopX, shopZ, stage, signature, received);
        }
    }

    private static Ticket ticket(Villager villager, int id, int deposit, int remainder, int days,
                                 ServerLevel level, int[] signature) {
        BlockPos shop = shop(villager);
        return new Ticket(id, villager.getUUID(), WorkRoutine.professionOf(villager), name(villager),
                deposit, remainder, days, LeisureMath.day(level.getOverworldClockTime()),
                shop.getX(), shop.getZ(), OrderForm.Stage.WAITING, signature, new int[0]);
    }

    private static ItemStack item(Ticket ticket) {
        CompoundTag order = new CompoundTag();
        order.putInt("id", ticket.id());
        order.putString("villager", ticket.villager().toString());
        order.putString("profession", ticket.profession());
        order.putString("name", ticket.name());
        order.putInt("deposit", ticket.deposit());
        order.putInt("remainder", ticket.remainder());
        order.putInt("days", ticket.days());
        // Game days are clamped into int range before storage; a negative value becomes 0.
        order.putInt("ordered", (int) Math.clamp(ticket.ordered(), 0, Integer.MAX_VALUE));
        order.putIntArray("shop", new int[] {ticket.shopX(), ticket.shopZ()});
        order.putString("stage", ticket.stage().key());
        order.putIntArray("signature", ticket.signature());
        order.putIntArray("received", ticket.received());

        // The order data sits under MARK in custom_data
        CompoundTag wrap = new CompoundTag();
        wrap.put(MARK, order);

        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(wrap));
        stack.set(DataComponents.MAX_STACK_SIZE, 1);
        boolean done = ticket.stage() == OrderForm.Stage.DONE;
        stack.set(DataComponents.ITEM_NAME, ServerText.tr(done ? "fairtrade.order.ticket.done"
                : "fairtrade.order.ticket").withStyle(done ? ChatFormatting.GREEN : ChatFormatting.GOLD));
        if (!done) stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        // The custom item model is set only when the mod's own content is registered; otherwise
        // the ticket shows as plain paper.
        if (FairTradeContent.isRegistered())
            VersionBridge.itemModel(stack, done ? DONE_MODEL : MODEL);

        Component state = switch (ticket.stage()) {
            case DONE -> ServerText.tr("fairtrade.order.ticket.collected")
                    .withStyle(ChatFormatting.DARK_GREEN);
            case READY -> ServerText.tr("fairtrade.order.ticket.ready")
                    .withStyle(ChatFormatting.GREEN);
            default -> ServerText.tr("fairtrade.order.ticket.remainder", ticket.remainder())
                    .withStyle(ChatFormatting.GRAY);
        };
        stack.set(DataComponents.LORE, new ItemLore(List.of(
                ServerText.tr("fairtrade.order.ticket.maker",
                        master(ticket.profession(), ticket.name()), ticket.shopX(), ticket.shopZ())
                        .withStyle(ChatFormatting.GRAY),
                state,
                ServerText.tr(done ? "fairtrade.order.ticket.how_done" : "fairtrade.order.ticket.how")
                        .withStyle(ChatFormatting.DARK_GRAY))));
        return stack;
    }

    /** Reads the order from a ticket item, or null if the stack is not a valid ticket. */
    private static @Nullable Ticket ticket(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // Only paper counts as a ticket, so custom_data copied onto another item is ignored.
        if (data == null || !stack.is(Items.PAPER)) return null;
        Optional<CompoundTag> found = data.copyTag().getCompound(MARK);
        if (found.isEmpty()) return null;
        CompoundTag order = found.get();
        try {
            // A shop entry that is not exactly two ints reads as position 0, 0.
            int[] shop = order.getIntArray("shop").orElse(new int[0]);
            return new Ticket(order.getIntOr("id", 0),
                    UUID.fromString(order.getStringOr("villager", "")),
                    order.getStringOr("profession", ""), order.getStringOr("name", ""),
                    order.getIntOr("deposit", 0), order.getIntOr("remainder", 0),
                    order.getIntOr("days", 0),
                    order.getIntOr("ordered", 0), shop.length == 2 ? shop[0] : 0, shop.length == 2 ? shop[1] : 0,
                    OrderForm.Stage.byKey(order.getStringOr("stage", "")),
                    Signature.stored(Signature.read(order.getIntArray("signature").orElse(new int[0]))),
                    Signature.stored(Signature.read(order.getIntArray("received").orElse(new int[0]))));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isTicket(ItemStack stack) {
        return ticket(stack) != null;
    }

    public static boolean isDone(ItemStack stack) {
        Ticket ticket = ticket(stack);
        return ticket != null && ticket.stage() == OrderForm.Stage.DONE;
    }

    /** The ticket's order signature and receipt signature; empty if the stack is no ticket. */
    public static List<List<Integer>> signatures(ItemStack stack) {
        Ticket ticket = ticket(stack);
        if (ticket == null) return List.of();
        return List.of(Signature.read(ticket.signature()), Signature.read(ticket.received()));
    }

    /** The form's headline: the trade, with the villager's name if it has one. */
    private static Component master(String trade, String name) {
        MutableComponent base = trade.isEmpty()
                ? ServerText.tr("fairtrade.order.form.someone")
                : Component.translatable("entity.minecraft.villager." + trade);
        return name.isEmpty() ? base : ServerText.tr("fairtrade.order.form.named", base, name);
    }

    /** The form's second line: what this master makes — trades that take orders get their own line, others fall back to anything. */
    private static Component goods(String trade) {
        return OrderGoods.takesOrders(trade)
                ? ServerText.tr("fairtrade.order.form.goods." + trade)
                : ServerText.tr("fairtrade.order.form.goods.any");
    }

    private static String name(Villager villager) {
        return villager.hasCustomName() && villager.getCustomName() != null
                ? villager.getCustomName().getString() : "";
    }

    /* ===================================================================== */
    /*  Ticket offers                                                         */
    /* ===================================================================== */

    /** Whether a trade offer sells an order ticket. */
    public static boolean isOrderOffer(MerchantOffer offer) {
        return ticket(offer.getResult()) != null;
    }

    /** Removes every ticket offer from the villager's trades. */
    private static void removeOffers(Villager villager) {
        villager.getOffers().removeIf(Orders::isOrderOffer);
    }

    /** Starts the order when a ticket offer is traded; true if the offer sold a ticket. */
    public static boolean onTrade(Villager villager, @Nullable ServerPlayer player, MerchantOffer offer) {
        Ticket booking = ticket(offer.getResult());
        // Offers whose result is not a ticket are left for normal trading.
        if (booking == null) return false;
        // A second ticket bought while an order is already booked does not replace the running
        // order.
        if (!STATE.has(villager)) {
            // Terms come from the stored quote, or the config when it is gone
            FairTradeConfig.Orders config = ConfigManager.get().orders;
            Quote agreed = QUOTE.get(villager);
            QUOTE.remove(villager);
            // The deposit is the emerald cost the offer actually charged, not the quoted one.
            start(villager, player, booking.id(), offer.getCostA().getCount(),
                    agreed != null ? agreed.price().remainder() : config.remainder(),
                    agreed != null ? agreed.duration()
                            : (int) Math.round(Math.max(0.01, config.workDays) * WORK_DAY));
        }
        return true;
    }

    /* ===================================================================== */
    /*  Work and breaks                                                       */
    /* ===================================================================== */

    /** Refuses trading while the villager works on an order and is not on a break. */
    public static boolean busy(Villager villager, ServerPlayer player) {
        OrderState state = inProgress(villager);
        if (state == null || onBreak(villager, state)) return false;
        // The unhappy counter of 40 makes the villager shake its head like a refused trade.
        villager.setUnhappyCounter(40);
        villager.makeSound(SoundEvents.VILLAGER_NO);
        Speech.sayTo(player, Speech.line(villager,
                Speech.pick(SpeechLines.BUSY, villager.getRandom(), timeLeft(state.ticksLeft()))).overlay());
        return true;
    }

    /** The villager's unfinished order, or null when there is none or orders are disabled. */
    public static @Nullable OrderState inProgress(Villager villager) {
        OrderState state = STATE.get(villager);
        // A finished order counts as not in progress, so a villager holding ready goods trades
        // normally.
        return state == null || state.ready() || !enabled() ? null : state;
    }

    /** The order being worked on right now, or null when none or on a break. */
    public static @Nullable OrderState working(Villager villager) {
        OrderState state = inProgress(villager);
        return state == null || onBreak(villager, state) ? null : state;
    }

    /** Whether the villager is on a break from this order, by its break timer or the
     *  schedule slot it is in. */
    private static boolean onBreak(Villager villager, OrderState state) {
        if (!(villager.level() instanceof ServerLevel level)) return false;
        WorkSchedule.Slot slot = Laws.governing(villager, level).schedule()
                .slotAt(level.getOverworldClockTime());
        return OrderMath.onBreak(level.getGameTime(), state.breakUntil(), slot);
    }

    /** How many offers stay on sale while an order is in progress; unlimited otherwise. */
    public static int offersOnSale(Villager villager) {
        return inProgress(villager) != null ? OrderMath.offersOnBreak(villager.getOffers().size())
                : Integer.MAX_VALUE;
    }

    private static int breakTicks() {
        return (int) Math.round(Math.max(0.0, ConfigManager.get().orders.breakMinutes) * 20.0 * 60.0);
    }

    /** Ticks of work between breaks, at least half a minute. */
    public static int roundTicks() {
        // Rounds shorter than 600 ticks are raised to 600, half a minute.
        return Math.max(600, (int) Math.round(
                ConfigManager.get().crafting.storeMinutes * 20.0 * 60.0));
    }

    /** Runs every {@link #UPDATE_INTERVAL} ticks: drops leftover ticket offers, watches for
     *  mastery, runs a presentation, and advances or expires the order. */
    public static void tick(Villager villager, ServerLevel level) {
        // Staggers the update across villagers by entity id so they do not all run on the same
        // tick; each villager still updates once every UPDATE_INTERVAL ticks.
        if ((villager.tickCount + villager.getId()) % UPDATE_INTERVAL != 0) return;
        // Ticket offers only stay while someone is trading
        if (villager.getTradingPlayer() == null
                && villager.getOffers().stream().anyMatch(Orders::isOrderOffer)) {
            removeOffers(villager);
        }
        watchLevel(villager, level);
        Ceremony running = CEREMONY.get(villager);
        // While a presentation runs, nothing else in the order advances.
        if (running != null) {
            ceremony(villager, level, running);
            return;
        }
        // A presented item left in hand goes away
        if (isShown(villager.getMainHandItem())) {
            villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }

        OrderState state = STATE.get(villager);
        if (state == null) return;
        long today = LeisureMath.day(level.getOverworldClockTime());

        if (state.ready()) {
            // Ready goods are kept keepDays game days after finishing; after that the order is
            // dropped without refunding the deposit.
            if (today - state.readyDay() > ConfigManager.get().orders.keepDays) {
                STATE.remove(villager); // the customer never came for it
            }
            return;
        }
        if (!enabled()) return;

        boolean onBreak = onBreak(villager, state);
        // Closing the trade screen once the break ends keeps a player from trading with a working
        // villager.
        if (!onBreak && villager.getTradingPlayer() instanceof ServerPlayer player) {
            player.closeContainer();
            Speech.sayTo(player, Speech.line(villager,
                    Speech.pick(SpeechLines.BREAK_OVER, villager.getRandom())).overlay());
        }
        // Work only counts off a break, while working and with every station in place
        if (!onBreak && Crafting.working(villager, level)
                && missingStation(villager, level) == null) {
            int before = state.progress();
            // Progress advances by UPDATE_INTERVAL because this body runs only once per interval;
            // changing the interval without this step would change how long an order takes.
            state = state.worked(UPDATE_INTERVAL, strain(villager));
            // A break is due when progress crosses a multiple of roundTicks between the two
            // readings; a zero or negative break length skips the break entirely.
            if (OrderMath.breakAfter(before, state.progress(),
                    roundTicks(),
                    state.duration()) && breakTicks() > 0) {
                state = state.breakTill(level.getGameTime() + breakTicks());
            }
            // Finishing needs the villager on the ground because the station check looks around
            // its position; an order whose time is up but lacks a key station stays open and is
            // retried next interval.
            if (state.ticksLeft() <= 0 && villager.onGround()) {
                Crafting.Lacks lacks = lacks(level, villager);
                if (lacks.key() == null) {
                    List<String> flaws = lacks.flaws().stream().map(WorkSteps.Step::flaw).toList();
                    Quality quality = Quality.roll(villager.getRandom().nextDouble(),
                            state.strained(), flaws.size());
                    state = state.finished(quality, flaws, villager.getRandom().nextLong(), today);
                    finished(villager, level, state);
                }
            }
            // The updated state is written back only while work counts; on a break or with a
            // station missing the stored state is left untouched.
            STATE.set(villager, state);
        }
    }

    /** Strain from fatigue or mood, whichever is worse: 0 fine, 1 mild, 2 bad. */
    private static int strain(Villager villager) {
        FatigueMath.Level fatigue = Laws.level(villager);
        int tired = fatigue == FatigueMath.Level.RESTED ? 0
                : fatigue == FatigueMath.Level.TIRED ? 1 : 2;
        LeisureMath.Mood mood = Leisure.mood(villager);
        int gloomy = mood == LeisureMath.Mood.FINE ? 0
                : mood == LeisureMath.Mood.BORED ? 1 : 2;
        return Math.max(tired, gloomy);
    }

    /* ===================================================================== */
    /*  Stations                                                              */
    /* ===================================================================== */

    /** The missing station step, rechecked at most every {@link #STATION_CHECK_TICKS}. */
    private static WorkSteps.@Nullable Step missingStation(Villager villager, ServerLevel level) {
        StationCheck cached = STATIONS.get(villager);
        long now = level.getGameTime();
        // The station result is cached for STATION_CHECK_TICKS to avoid scanning stations every
        // interval; off the ground the check reports nothing missing.
        if (cached == null || now >= cached.until()) {
            cached = new StationCheck(now + STATION_CHECK_TICKS, villager.onGround()
                    ? lacks(level, villager).key() : null);
            STATIONS.set(villager, cached);
        }
        return cached.missing();
    }

    /** What the trade's goods lack, over each distinct set of work steps: the first missing
     *  key step and every distinct flaw. */
    private static Crafting.Lacks lacks(ServerLevel level, Villager villager) {
        String trade = WorkRoutine.professionOf(villager);
        Set<List<WorkSteps.Step>> seen = new HashSet<>();
        WorkSteps.Step key = null;
        List<WorkSteps.Step> flaws = new ArrayList<>();
        for (Item sample : OrderGoods.kinds(trade)) {
            // Goods kinds sharing the same list of work steps are checked only once.
            if (!seen.add(WorkSteps.of(trade, sample))) continue;
            Crafting.Lacks lacks = Crafting.lacks(level, villager, sample);
            if (key == null) key = lacks.key();
            for (WorkSteps.Step flaw : lacks.flaws()) {
                // Flaws are deduplicated by flaw name, so two steps with the same flaw count once
                // toward quality.
                if (flaws.stream().noneMatch(other -> other.flaw().equals(flaw.flaw()))) {
                    flaws.add(flaw);
                }
            }
        }
        return new Crafting.Lacks(key, flaws);
    }

    /* ===================================================================== */
    /*  Mastery                                                               */
    /* ===================================================================== */

    /** Celebrates once when a villager of a trade that takes orders reaches master level. */
    private static void watchLevel(Villager villager, ServerLevel level) {
        int now = villager.getVillagerData().level();
        Integer seen = SEEN_LEVEL.get(villager);
        // Only a change in profession level goes on, so the celebration fires on the tick the
        // level changes.
        if (seen != null && seen == now) return;
        SEEN_LEVEL.set(villager, now);
        // The first reading only records the level, so a villager that was already master when
        // first seen does not celebrate.
        if (seen == null || !OrderMath.mastered(seen, now) || !enabled()
                || !OrderGoods.takesOrders(WorkRoutine.professionOf(villager))) return;
        Speech.say(Speech.line(villager, Speech.pick(SpeechLines.MASTERED,
                villager.getRandom())).overlay().tone(ChatFormatting.GOLD));
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, villager.getX(), villager.getY() + 1.8,
                villager.getZ(), 16, 0.5, 0.5, 0.5, 0.0);
        level.sendParticles(ParticleTypes.ENCHANT, villager.getX(), villager.getY() + 1.4,
                villager.getZ(), 40, 0.6, 0.6, 0.6, 0.6);
        level.playSound(null, villager.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                SoundSource.NEUTRAL, 0.8F, 1.2F);
        villager.makeSound(SoundEvents.VILLAGER_CELEBRATE);
    }

    /* ===================================================================== */
    /*  Finishing                                                             */
    /* ===================================================================== */

    /** Finishes the running order at once; false if there is none. */
    public static boolean finishNow(Villager villager, ServerLevel level) {
        OrderState state = STATE.get(villager);
        // A ready order is never rolled again, so its quality and seed stay fixed.
        if (state == null || state.ready()) return false;
        List<String> flaws = lacks(level, villager).flaws().stream().map(WorkSteps.Step::flaw).toList();
        Quality quality = Quality.roll(
                villager.getRandom().nextDouble(), state.strained(), flaws.size());
        state = state.finished(quality, flaws, villager.getRandom().nextLong(),
                LeisureMath.day(level.getOverworldClockTime()));
        STATE.set(villager, state);
        finished(villager, level, state);
        return true;
    }

    private static void finished(Villager villager, ServerLevel level, OrderState state) {
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, villager.getX(), villager.getY() + 1.8,
                villager.getZ(), 12, 0.4, 0.4, 0.4, 0.0); // the piece is done
        level.playSound(null, villager.blockPosition(), SoundEvents.VILLAGER_CELEBRATE,
                SoundSource.NEUTRAL, 1.0F, 1.0F);
        // The ready message and ticket update reach the orderer only when they are online; an
        // offline player's ticket catches up when its form is opened.
        state.orderer().map(level.getServer().getPlayerList()::getPlayer).ifPresent(player -> {
            player.sendSystemMessage(ServerText.tr("fairtrade.order.ready_news",
                    villager.getDisplayName(), shop(villager).getX(), shop(villager).getZ())
                    .withStyle(ChatFormatting.GREEN));
            mark(player.getInventory(), state.id(), villager.getUUID(), OrderForm.Stage.READY);
        });
    }

    /* ===================================================================== */
    /*  The ticket in hand — using it opens the form                          */
    /* ===================================================================== */

    /** Using a ticket opens its form, or prints it in chat for clients without the mod. */
    public static InteractionResult onUseItem(Player player, Level level, InteractionHand hand) {
        Ticket ticket = player.isSpectator() ? null : ticket(player.getItemInHand(hand));
        if (ticket == null) return InteractionResult.PASS;
        if (player instanceof ServerPlayer server) {
            OrderFormPayload payload = form(server, ticket, OrderForm.Mode.READ);
            if (Platform.INSTANCE.canSend(server, OrderFormPayload.TYPE)) {
                Platform.INSTANCE.send(server, payload);
            } else {
                readOut(server, payload); // a client without FairTrade reads it in chat
            }
            level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        return InteractionResult.SUCCESS;
    }

    /** Builds the ticket's form. The stage comes live from the villager when it can be found
     *  (marking the ticket ready if it is behind), otherwise from the ticket itself with an
     *  estimated wait. */
    private static OrderFormPayload form(ServerPlayer player, Ticket ticket, OrderForm.Mode mode) {
        boolean done = ticket.stage() == OrderForm.Stage.DONE;
        // A collected ticket skips the villager search and reads entirely from itself.
        Villager villager = done ? null : findMaster(player.level().getServer(), ticket.villager());
        OrderForm.Stage stage;
        int daysLeft;
        if (villager != null) {
            OrderState state = STATE.get(villager);
            boolean ours = state != null && state.id() == ticket.id();
            stage = OrderForm.ofOrder(false, ours, ours && state.ready());
            daysLeft = ours ? OrderForm.daysLeft(state.ticksLeft(), WORK_DAY) : 0;
            // A ticket behind the villager's real state is marked ready here in the player's
            // inventory.
            if (stage == OrderForm.Stage.READY && ticket.stage() != OrderForm.Stage.READY) {
                mark(player.getInventory(), ticket.id(), ticket.villager(), OrderForm.Stage.READY);
            }
        } else {
            stage = OrderForm.ofTicket(done, ticket.stage() == OrderForm.Stage.READY);
            daysLeft = stage == OrderForm.Stage.WAITING
                    ? OrderForm.estimatedDaysLeft(ticket.days(), ticket.ordered(),
                            LeisureMath.day(player.level().getOverworldClockTime()))
                    : 0;
        }
        return OrderFormPayload.of(villager != null ? villager.getId() : -1, ticket.id(),
                master(ticket.profession(), ticket.name()), goods(ticket.profession()), stage, mode,
                ticket.deposit(), ticket.remainder(), ticket.days(), daysLeft,
                Signature.read(ticket.signature()), Signature.read(ticket.received()));
    }

    /** The living villager with this UUID in any level, or null. */
    private static @Nullable Villager findMaster(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof Villager villager && villager.isAlive()) return villager;
        }
        return null;
    }

    /** Chat printout of the form for clients without FairTrade. */
    private static void readOut(ServerPlayer player, OrderFormPayload payload) {
        player.sendSystemMessage(ServerText.tr("fairtrade.order.form.title_number", OrderForm.number(payload.id()))
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.sendSystemMessage(ServerText.tr("fairtrade.order.form.master", payload.master()));
        player.sendSystemMessage(ServerText.tr("fairtrade.order.form.goods", payload.goods()));
        player.sendSystemMessage(ServerText.tr("fairtrade.order.form.price",
                payload.deposit() + payload.remainder(), payload.deposit(), payload.remainder()));
        player.sendSystemMessage(ServerText.tr("fairtrade.order.form.term", payload.days()));
        player.sendSystemMessage(status(payload.stage(), payload.daysLeft()));
    }

    /** The form's status line. */
    public static Component status(OrderForm.Stage stage, int daysLeft) {
        return switch (stage) {
            case DONE -> ServerText.tr("fairtrade.order.form.status.done").withStyle(ChatFormatting.DARK_GREEN);
            case READY -> ServerText.tr("fairtrade.order.form.status.ready").withStyle(ChatFormatting.DARK_GREEN);
            case WAITING -> ServerText.tr("fairtrade.order.form.status.waiting", daysLeft);
            case GONE -> ServerText.tr("fairtrade.order.form.status.gone").withStyle(ChatFormatting.DARK_RED);
            case DRAFT -> ServerText.tr("fairtrade.order.form.status.draft");
        };
    }

    /* ===================================================================== */
    /*  Collecting — the ticket used on its villager                          */
    /* ===================================================================== */

    /** Using a ticket on its villager opens the receipt form to sign, or presents the goods
     *  at once for clients without the mod. */
    public static InteractionResult onUseEntity(Player player, Level level, InteractionHand hand,
                                                Entity entity, @Nullable EntityHitResult hit) {
        ItemStack held = player.getItemInHand(hand);
        Ticket ticket = ticket(held);
        // A collected ticket or a target that is not a villager passes, so normal interaction goes
        // ahead.
        if (player.isSpectator() || ticket == null || ticket.stage() == OrderForm.Stage.DONE
                || !(entity instanceof Villager villager)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer server && level instanceof ServerLevel world) {
            OrderState state = collectable(server, villager, ticket);
            if (state != null) {
                if (Platform.INSTANCE.canSend(server, OrderFormPayload.TYPE)) {
                    Platform.INSTANCE.send(server,
                            form(server, ticket, OrderForm.Mode.SIGN_RECEIPT));
                    world.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                            SoundSource.PLAYERS, 1.0F, 1.0F);
                } else {
                    present(server, world, villager, state, new int[0]);
                }
            }
        }
        // Any ticket used on a villager is consumed as SUCCESS even when it cannot be collected,
        // so the trade screen does not open.
        return InteractionResult.SUCCESS;
    }

    /** The signed receipt arrives as its own packet. */
    public static void receive(ServerPlayer player, OrderReceivePayload payload) {
        if (Signature.valid(payload.signature())
                && player.level().getEntity(payload.villager()) instanceof Villager villager) {
            receive(player, villager, payload.id(), payload.signature());
        }
    }

    /** Presents the goods when the signature is valid, the villager is in reach and the
     *  ticket's order can be collected. */
    public static void receive(ServerPlayer player, Villager villager, int id, List<Integer> signature) {
        if (!Signature.valid(signature) || !(player.level() instanceof ServerLevel level)
                || villager.level() != level || player.distanceTo(villager) > REACH) return;
        Ticket mine = ticket(findTicket(player.getInventory(), id, villager.getUUID()));
        OrderState state = mine != null ? collectable(player, villager, mine) : null;
        if (state != null) {
            present(player, level, villager, state, Signature.stored(signature));
        }
    }

    /** The order behind a ticket if it can be collected now; otherwise null, after telling
     *  the player why. */
    private static @Nullable OrderState collectable(ServerPlayer player, Villager villager, Ticket mine) {
        if (!villager.getUUID().equals(mine.villager())) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.order.not_this_master"));
            return null;
        }
        OrderState state = STATE.get(villager);
        if (state == null || state.id() != mine.id()) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.order.gone")
                    .withStyle(ChatFormatting.RED));
            return null;
        }
        if (!state.ready()) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.order.not_ready",
                    timeLeft(state.ticksLeft())));
            return null;
        }
        if (emeralds(player.getInventory()) < state.remainder()) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.order.pay", state.remainder())
                    .withStyle(ChatFormatting.RED));
            villager.makeSound(SoundEvents.VILLAGER_NO);
            return null;
        }
        // Only one presentation at a time
        return CEREMONY.has(villager) ? null : state;
    }

    /** Starts the presentation: the villager holds up the goods for {@link #CEREMONY_TICKS}
     *  before handing them over. */
    private static void present(ServerPlayer player, ServerLevel level, Villager villager,
                                OrderState state, int[] received) {
        Quality quality = state.qualityOf();
        String trade = WorkRoutine.professionOf(villager);
        // Trades that search the world make their goods only at hand-over, so a map stands in as
        // the item shown meanwhile.
        List<ItemStack> goods = OrderGoods.searchesTheWorld(trade) ? List.of() : OrderGoods.make(
                level, villager.blockPosition(), trade, quality,
                state.flaws(), state.seed(), maker(villager));
        ItemStack shown = goods.isEmpty() ? new ItemStack(Items.MAP) : goods.getFirst();
        CEREMONY.set(villager, new Ceremony(player.getUUID(), state.id(), List.copyOf(goods),
                quality, level.getGameTime() + CEREMONY_TICKS, received));
        // The shown item must never drop if the villager dies during the presentation.
        villager.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        villager.setItemSlot(EquipmentSlot.MAINHAND, shown(shown));
        villager.getNavigation().stop();
        villager.getLookControl().setLookAt(player);
        WorkAnimation.swing(level, villager);
        level.playSound(null, villager.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE,
                SoundSource.NEUTRAL, 1.0F, 1.0F); // a little flourish
        level.sendParticles(ParticleTypes.ENCHANT, villager.getX(), villager.getY() + 1.6,
                villager.getZ(), 40, 0.6, 0.6, 0.6, 0.6);
        player.sendOverlayMessage(ServerText.tr("fairtrade.order.presenting",
                villager.getDisplayName(), shown.getHoverName()).withStyle(ChatFormatting.GOLD));
        watch(level, villager);
    }

    private static ItemStack shown(ItemStack goods) {
        ItemStack shown = goods.copyWithCount(1);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(SHOWN, true);
        shown.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return shown;
    }

    public static boolean isShown(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().contains(SHOWN);
    }

    /** Awake villagers nearby look at the master for {@link #WATCH_TICKS}. */
    private static void watch(ServerLevel level, Villager master) {
        for (Villager neighbour : level.getEntitiesOfClass(Villager.class,
                master.getBoundingBox().inflate(WATCH_RADIUS),
                other -> other != master && other.isAlive() && !other.isSleeping())) {
            neighbour.getBrain().setMemoryWithExpiry(MemoryModuleType.LOOK_TARGET,
                    new EntityTracker(master, true), WATCH_TICKS);
            neighbour.getLookControl().setLookAt(master);
        }
    }

    /** Runs the presentation; once it ends, takes the remainder, stamps the ticket and hands
     *  over the goods, or refunds the deposit when there is nothing to give. */
    private static void ceremony(Villager villager, ServerLevel level, Ceremony ceremony) {
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(ceremony.player());
        // The presentation keeps running until its time is up, and ends early if the player logs
        // off or changes level.
        if (level.getGameTime() < ceremony.until() && player != null && player.level() == level) {
            villager.getLookControl().setLookAt(player);
            level.sendParticles(ParticleTypes.ENCHANT, villager.getX(), villager.getY() + 1.6,
                    villager.getZ(), 20, 0.5, 0.5, 0.5, 0.6);
            watch(level, villager);
            return;
        }

        // The presentation ends before any check, so a failed hand-over leaves the ready order in
        // place to be collected again.
        CEREMONY.remove(villager);
        if (isShown(villager.getMainHandItem())) {
            villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        OrderState state = STATE.get(villager);
        // A player gone, out of reach, or an order replaced during the presentation ends it with
        // nothing exchanged.
        if (player == null || player.level() != level || player.distanceTo(villager) > REACH
                || state == null || state.id() != ceremony.id()) return;
        if (emeralds(player.getInventory()) < state.remainder()) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.order.pay", state.remainder())
                    .withStyle(ChatFormatting.RED));
            villager.makeSound(SoundEvents.VILLAGER_NO);
            return;
        }
        // The ticket must still be in the inventory
        ItemStack booked = findTicket(player.getInventory(), ceremony.id(), villager.getUUID());
        if (booked.isEmpty()) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.order.no_ticket")
                    .withStyle(ChatFormatting.RED));
            villager.makeSound(SoundEvents.VILLAGER_NO);
            return;
        }
        List<ItemStack> goods = ceremony.goods().isEmpty()
                ? OrderGoods.make(level, villager.blockPosition(), WorkRoutine.professionOf(villager),
                        ceremony.quality(), state.flaws(), state.seed(), maker(villager))
                : ceremony.goods();
        // When no goods come out the ticket is consumed, the order dropped and the deposit
        // returned, with no remainder taken.
        if (goods.isEmpty()) {
            booked.shrink(1);
            STATE.remove(villager);
            give(player, level, new ItemStack(Items.EMERALD, state.deposit()));
            player.sendSystemMessage(ServerText.tr("fairtrade.order.nothing", villager.getDisplayName()));
            return;
        }
        // The ticket is stamped and the order removed before the goods are given.
        stamp(player.getInventory(), ceremony.id(), villager.getUUID(), ceremony.received());
        STATE.remove(villager);
        // The remainder was checked above, so it is taken in full.
        takeEmeralds(player.getInventory(), state.remainder());
        for (ItemStack good : goods) give(player, level, good.copy());
        handedOver(villager, level, player, goods, ceremony.quality());
    }

    private static ItemStack findTicket(Inventory inventory, int id, UUID villager) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            Ticket ticket = ticket(stack);
            if (ticket != null && ticket.id() == id && ticket.villager().equals(villager)
                    && ticket.stage() != OrderForm.Stage.DONE) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }

    /** Marks the ticket as collected, with the receipt signature.
     *  @return false if the ticket was not found. */
    private static boolean stamp(Inventory inventory, int id, UUID villager, int[] received) {
        ItemStack stack = findTicket(inventory, id, villager);
        Ticket ticket = ticket(stack);
        if (ticket == null) return false;
        replace(inventory, stack, item(ticket.at(OrderForm.Stage.DONE, received)));
        return true;
    }

    /** Updates the stage shown on the player's ticket, if it differs. */
    private static void mark(Inventory inventory, int id, UUID villager, OrderForm.Stage stage) {
        ItemStack stack = findTicket(inventory, id, villager);
        Ticket ticket = ticket(stack);
        if (ticket != null && ticket.stage() != stage) {
            replace(inventory, stack, item(ticket.at(stage, ticket.received())));
        }
    }

    /** Swaps this exact stack in the inventory for the updated one. */
    private static void replace(Inventory inventory, ItemStack old, ItemStack updated) {
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            // Compares by identity so only the exact stack found is swapped, not an equal-looking
            // ticket in another slot.
            if (inventory.getItem(slot) != old) continue;
            inventory.setItem(slot, updated);
            return;
        }
    }

    /** Effects and message once the goods are handed over. */
    private static void handedOver(Villager villager, ServerLevel level, ServerPlayer player,
                                   List<ItemStack> goods, Quality quality) {
        WorkAnimation.swing(level, villager);
        watch(level, villager);
        villager.makeSound(SoundEvents.VILLAGER_YES);
        level.playSound(null, villager.blockPosition(),
                quality == Quality.MASTERWORK ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE
                        : SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 0.8F, 1.0F);
        level.sendParticles(quality == Quality.MASTERWORK
                        ? ParticleTypes.TOTEM_OF_UNDYING : ParticleTypes.HAPPY_VILLAGER,
                villager.getX(), villager.getY() + 1.2, villager.getZ(),
                quality == Quality.MASTERWORK ? 40 : 12, 0.5, 0.6, 0.5, 0.1);
        player.sendSystemMessage(ServerText.tr("fairtrade.order.collected",
                goods.getFirst().getHoverName(),
                ServerText.tr("fairtrade.order.quality." + quality.getName())
                        .withStyle(quality.color())));
        if (quality == Quality.MASTERWORK) {
            FairTradeAdvancements.award(player, FairTradeAdvancements.MASTERPIECE);
        }
    }

    /* ===================================================================== */
    /*  Emeralds                                                              */
    /* ===================================================================== */

    private static int emeralds(Inventory inventory) {
        int n = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(Items.EMERALD)) n += stack.getCount();
        }
        return n;
    }

    /** Takes up to count emeralds from the inventory. */
    private static void takeEmeralds(Inventory inventory, int count) {
        for (int slot = 0; slot < inventory.getContainerSize() && count > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.is(Items.EMERALD)) continue;
            int taken = Math.min(count, stack.getCount());
            stack.shrink(taken);
            count -= taken;
        }
        inventory.setChanged();
    }

    private static void give(ServerPlayer player, ServerLevel level, ItemStack stack) {
        // What the inventory cannot hold is dropped at the player.
        if (!player.getInventory().add(stack) && !stack.isEmpty()) {
            player.spawnAtLocation(level, stack);
        }
    }

    /* ===================================================================== */
    /*  A villager gone                                                       */
    /* ===================================================================== */

    /** A villager that is gone drops the deposit of its order. */
    public static void gone(Entity entity) {
        if (!(entity instanceof Villager villager) || !(entity.level() instanceof ServerLevel level)) return;
        OrderState state = STATE.get(villager);
        if (state == null) return;
        // The order is removed before the emeralds drop, so a second call for the same villager
        // drops nothing.
        STATE.remove(villager);
        villager.spawnAtLocation(level, new ItemStack(Items.EMERALD, state.deposit()));
    }

    /* ===================================================================== */
    /*  Small plumbing                                                        */
    /* ===================================================================== */

    /** Time left in work days, or in work hours when under a day. */
    public static Component timeLeft(int ticks) {
        // Rounds up in whole work days or hours: 7001 ticks is 2 days and 1500 is 2 hours; 0 or
        // less still shows 1 hour.
        return ticks >= WORK_DAY
                ? ServerText.tr("fairtrade.order.days_left", (int) Math.ceil(ticks / (double) WORK_DAY))
                : ServerText.tr("fairtrade.order.hours_left", Math.max(1, (int) Math.ceil(ticks / (double) WORK_HOUR)));
    }

    /** Maker's mark on the goods: profession and shop position. */
    private static Component maker(Villager villager) {
        BlockPos shop = shop(villager);
        return ServerText.tr("fairtrade.order.maker",
                villager.getVillagerData().profession().value().name(), shop.getX(), shop.getZ());
    }

    private static BlockPos shop(Villager villager) {
        // Without a job site the villager's own position stands in for the shop.
        return villager.getBrain().getMemory(MemoryModuleType.JOB_SITE)
                .map(GlobalPos::pos).orElse(villager.blockPosition());
    }

    /** The order line for inspecting a villager — null when no order is on its book. */
    public static @Nullable Component report(ServerLevel level, Villager villager) {
        OrderState state = STATE.get(villager);
        if (state == null || !enabled()) return null;
        if (state.ready()) {
            return ServerText.tr("fairtrade.inspect.order.ready").withStyle(ChatFormatting.GREEN);
        }
        WorkSteps.Step missing = villager.onGround() ? lacks(level, villager).key() : null;
        return missing != null
                ? ServerText.tr("fairtrade.inspect.order.stuck", Crafting.need(missing)).withStyle(ChatFormatting.RED)
                : ServerText.tr("fairtrade.inspect.order.working", timeLeft(state.ticksLeft()))
                        .withStyle(ChatFormatting.GOLD);
    }
}
