/*
 * Shows a searchable list of the traders carried by a MarketBoardPayload and sends a locate
 * request for the row that is clicked. The constructor turns each listing into a Row once, with
 * its search strings worked out ahead of time. Typing only parses the query again and refills the
 * TraderList with the rows that match. Each frame the screen draws a title, a message when no rows
 * are shown, an optional market header line and a hint. When the payload has a market, listTop
 * moves the list down by MARKET_HEIGHT to make room for that header.
 */
package com.fensalia.fairtrade.client.market;

import com.fensalia.fairtrade.client.platform.ClientPlatform;
import com.fensalia.fairtrade.core.Compass;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.PriceMath;
import com.fensalia.fairtrade.core.SearchQuery;
import com.fensalia.fairtrade.market.MarketListing;
import com.fensalia.fairtrade.market.MarketView;
import com.fensalia.fairtrade.network.LocateTraderPayload;
import com.fensalia.fairtrade.network.MarketBoardPayload;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The board's screen: the traders the board can see, searchable; clicking a row locates that trader. */
public class MarketBoardScreen extends Screen {
    private static final Component SEARCH_HINT = Component.translatable("fairtrade.board.search")
            .withStyle(EditBox.SEARCH_HINT_STYLE);
    private static final Component HINT = Component.translatable("fairtrade.board.hint");
    private static final Component OPEN = Component.translatable("fairtrade.board.open");
    private static final Component CLOSED = Component.translatable("fairtrade.board.closed");
    private static final Component NEEDS = Component.translatable("fairtrade.board.market.needs");
    private static final Component NO_NEEDS = Component.translatable("fairtrade.board.market.no_needs");
    private static final Component EMPTY_WAREHOUSE =
            Component.translatable("fairtrade.board.market.empty");

    /**
     * Colours are ARGB with a fully opaque top byte.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFFAAAAAA;
    private static final int GREEN = 0xFF55FF55;
    private static final int RED = 0xFFFF5555;
    private static final int YELLOW = 0xFFFFFF55;
    private static final int GOLD = 0xFFFFAA00;
    private static final int PURPLE = 0xFFFF55FF;
    /** Outline around a sold-out offer. */
    private static final int OUT_OF_STOCK = 0xFF7F2020;

    /**
     * On narrow screens rowWidth also keeps 12 px free on each side, so rows never exceed this
     * width.
     */
    private static final int MAX_ROW_WIDTH = 380;

    /**
     * This is the list's top edge with no market. The market line is drawn at LIST_TOP + 2, inside
     * the MARKET_HEIGHT band that listTop then gives up.
     */
    private static final int LIST_TOP = 44;
    private static final int MARKET_HEIGHT = 22;
    private static final int LIST_BOTTOM_MARGIN = 40;
    /**
     * Within a row the name sits at +2, the details at +13 and the offer icons at +24. With books,
     * the purple line takes +24 and the icons move to +35, so the row needs 54.
     */
    private static final int ROW_HEIGHT = 44;
    private static final int ROW_HEIGHT_WITH_BOOKS = 54;
    /** Text along the row starts past the trader's icon. */
    private static final int TEXT_LEFT = 20;
    /** One goods slot: a 16px item and a pixel of casing around it. */
    private static final int SLOT = 18;
    private static final int NOTABLE_HEIGHT = 4;

    /**
     * Fixed at construction; the title, radius, market, board position and listings all come from
     * it.
     */
    private final MarketBoardPayload data;
    /** Built once from the listings. */
    private final List<Row> rows;

    /**
     * Both stay null until init runs, so every method that uses them checks for null first.
     */
    private @Nullable EditBox search;
    private @Nullable TraderList list;

    /**
     * Kept across calls to init, such as on a resize, so the typed search and its filter survive.
     * It starts as the same text that query is parsed from.
     */
    private String queryText = "";
    private SearchQuery query = SearchQuery.parse("");

    public MarketBoardScreen(MarketBoardPayload data) {
        super(Component.translatable("block.fairtrade.market_board"));
        this.data = data;
        // Searching only filters this list, so names and search strings are never rebuilt on a
        // keystroke.
        this.rows = data.listings().stream().map(Row::of).toList();
    }

    @Override
    protected void init() {
        // The search box is centred, as wide as the rows, and sits at y 22 below the title at y 8.
        int width = rowWidth();
        search = addRenderableWidget(
                new EditBox(font, (this.width - width) / 2, 22, width, 16, SEARCH_HINT));
        search.setHint(SEARCH_HINT);
        search.setMaxLength(64);
        // The value is set before the responder is attached, so restoring the old text does not
        // call onSearch.
        search.setValue(queryText);
        search.setResponder(this::onSearch);

        // The list spans the full width from listTop down to LIST_BOTTOM_MARGIN above the bottom;
        // that margin holds the hint and the Done button.
        list = addRenderableWidget(new TraderList(minecraft, this.width, height - listTop() - LIST_BOTTOM_MARGIN, listTop()));
        // Filling the list with the current query keeps the filter after init runs again.
        list.show(visibleRows());

        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(this.width / 2 - 60, height - 26, 120, 20)
                .build());
    }

    @Override
    protected void setInitialFocus() {
        // Focus starts in the search box, so typing filters straight away.
        if (search != null) {
            setInitialFocus(search);
        } else {
            super.setInitialFocus();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The widgets are drawn first, so the text added here lands over them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font,
                Component.translatable("fairtrade.board.title", data.listings().size(), data.radius()),
                width / 2, 8, WHITE);

        // An empty list means either no listings at all or no matches; whether a query is set
        // decides which message is shown.
        if (list != null && list.children().isEmpty()) {
            Component empty = Component.translatable(
                    query.isEmpty() ? "fairtrade.board.empty" : "fairtrade.board.no_match");
            graphics.centeredText(font, empty, width / 2, listTop() + 16, GRAY);
        }

        data.market().ifPresent(market -> market(graphics, market, mouseX, mouseY));

        // The hint is drawn 38 px above the bottom, between the list and the Done button.
        graphics.centeredText(font, HINT, width / 2, height - LIST_BOTTOM_MARGIN + 2, GRAY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public List<MarketListing> visibleListings() {
        // Returns the shown rows' listings in list order, or an empty list before init.
        return list == null ? List.of() : list.children().stream().map(entry -> entry.row.listing()).toList();
    }

    /** The market shown in the header, if any. */
    public Optional<MarketView> market() {
        return data.market();
    }

    /** The screen-space center of a listed row. */
    public int[] rowCenter(int index) {
        // The index counts shown rows only. Before init requireNonNull throws, and an index out of
        // range throws from get.
        TraderEntry entry = Objects.requireNonNull(list).children().get(index);
        return new int[] {entry.getContentXMiddle(), entry.getContentYMiddle()};
    }

    private int rowWidth() {
        // For example, width 300 gives 276 and width 1000 gives 380.
        return Math.min(width - 24, MAX_ROW_WIDTH);
    }

    private int listTop() {
        // This is 44 without a market and 66 with one.
        return LIST_TOP + (data.market().isPresent() ? MARKET_HEIGHT : 0);
    }

    /**
     * The market's line: the goods its traders need, then the villager count and the remaining goods,
     * each outlined by its market level.
     */
    private void market(GuiGraphicsExtractor graphics, MarketView market, int mouseX, int mouseY) {
        // Uses the same left edge as the rows and the search box.
        int left = (width - rowWidth()) / 2;
        int right = left + rowWidth();
        int y = LIST_TOP + 2;

        // Each label and good returns the x where the next item starts, so the line builds up from
        // left to right.
        int x = label(graphics, NEEDS, left, y, WHITE);
        List<MarketView.Good> needs = market.needs();
        if (needs.isEmpty()) {
            x = label(graphics, NO_NEEDS, x, y, GRAY);
        }
        for (MarketView.Good good : needs) {
            x = good(graphics, good, x, y, right, mouseX, mouseY);
        }

        // An extra 8 px separates the needs from the stock part.
        x = label(graphics, Component.translatable("fairtrade.board.market.stock", market.villagers()), x + 8, y, WHITE);
        if (market.goods().isEmpty()) {
            // x is not advanced here because no goods follow when the warehouse is empty.
            label(graphics, EMPTY_WAREHOUSE, x, y, GRAY);
        }
        for (MarketView.Good good : market.goods()) {
            if (!good.needed()) { // the need is at the front already; don't say it twice
                x = good(graphics, good, x, y, right, mouseX, mouseY);
            }
        }
    }

    private int label(GuiGraphicsExtractor graphics, Component text, int x, int y, int color) {
        // Lowered to line up with the item slots beside it.
        graphics.text(font, text, x, y + 4, color);
        // Returns the x just past the text plus a 4 px gap.
        return x + font.width(text) + 4;
    }

    private int good(GuiGraphicsExtractor graphics, MarketView.Good good, int x, int y, int right, int mouseX, int mouseY) {
        // No good runs past its row.
        if (x + 16 > right) {
            // Because x is returned unchanged, every later good also fails this test and the rest
            // of the line is dropped.
            return x;
        }
        // NORMAL maps to 0, which means no outline is drawn.
        int color = switch (good.marketLevel()) {
            case DEFICIT -> GREEN;
            case SURPLUS -> GOLD;
            case FULL -> RED;
            case NORMAL -> 0;
        };
        if (color != 0) {
            // The outline sits one pixel outside the 16 px item, giving an 18 px box.
            graphics.outline(x - 1, y - 1, SLOT, SLOT, color);
        }
        graphics.item(good.item(), x, y);
        // Only the 16×16 item area triggers the tooltip.
        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
            graphics.setComponentTooltipForNextFrame(font, goodTooltip(good), mouseX, mouseY);
        }
        return x + SLOT;
    }

    private static List<Component> goodTooltip(MarketView.Good good) {
        List<Component> lines = new ArrayList<>();
        lines.add(good.item().getHoverName());
        if (good.needed()) {
            lines.add(Component.translatable("fairtrade.board.market.needed").withStyle(ChatFormatting.YELLOW));
        }
        // Uses the same level colours as good(), but in chat colours and with NORMAL shown in
        // gray.
        ChatFormatting color = switch (good.marketLevel()) {
            case DEFICIT -> ChatFormatting.GREEN;
            case SURPLUS -> ChatFormatting.GOLD;
            case FULL -> ChatFormatting.RED;
            case NORMAL -> ChatFormatting.GRAY;
        };
        lines.add(Component.translatable("fairtrade.board.market.level." + good.marketLevel().key()).withStyle(color));
        lines.add(Component.translatable("fairtrade.board.market.days", good.days()).withStyle(ChatFormatting.GRAY));
        // The price line shows only when the market has moved the price.
        if (good.percent() != 0) {
            // Turns the percent into a multiplier; for example -25 becomes 0.75 and 20 becomes
            // 1.2.
            lines.add(Component.translatable("fairtrade.board.market.price", PriceMath.percentText(1 + good.percent() / 100.0)).withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    private List<Row> visibleRows() {
        // Keeps the rows in their original order; each row is tested against all its strings.
        return rows.stream().filter(row -> query.matches(row.texts)).toList();
    }

    private void onSearch(String text) {
        queryText = text;
        query = SearchQuery.parse(text);
        if (list != null) {
            // show also resets the scroll to the top.
            list.show(visibleRows());
        }
    }

    private void locate(Row row) {
        // The request goes out only when the client can send it, but the screen closes either way.
        if (ClientPlatform.INSTANCE.canSend(LocateTraderPayload.TYPE)) {
            ClientPlatform.INSTANCE.send(new LocateTraderPayload(data.board(), row.listing.entityId()));
        }
        onClose();
    }

    /** Everything fixed about a row: built once, filtered on every search. */
    private record Row(MarketListing listing, Component name, Component books, List<String> texts,
            List<List<String>> offerTexts) {

        static Row of(MarketListing listing) {
            // Copied so that appending does not change the listing's own profession component.
            MutableComponent name = listing.profession().copy();
            listing.customName().ifPresent(custom -> name.append(" \"").append(custom).append("\""));
            // The villager's level, Novice to Master, in gray.
            name.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.translatable("merchant.level.%d".formatted(Mth.clamp(listing.villagerLevel(), 1, 5)))
                            .withStyle(ChatFormatting.GRAY));

            List<String> texts = new ArrayList<>();
            // Search strings start with the profession and the custom name, followed by each
            // offer's strings.
            texts.add(listing.profession().getString());
            listing.customName().ifPresent(custom -> texts.add(custom.getString()));

            // Enchanted books on sale get a line of their own.
            MutableComponent books = Component.empty();
            List<List<String>> offerTexts = new ArrayList<>();
            for (MerchantOffer offer : listing.offers()) {
                List<String> offerText = new ArrayList<>();

                ItemStack result = offer.getResult();
                offerText.add(result.getHoverName().getString());
                // The first cost is always added; the second only when it is not empty.
                offerText.add(offer.getCostA().getHoverName().getString());
                if (!offer.getCostB().isEmpty()) {
                    offerText.add(offer.getCostB().getHoverName().getString());
                }

                // Enchantments live in the item's components, not its name: search must find them.
                for (Component enchantment : enchantmentNames(result.get(DataComponents.ENCHANTMENTS))) {
                    offerText.add(enchantment.getString());
                }
                // Book enchantments go both into the search strings and into the books line, so
                // two books give "A, B".
                for (Component enchantment : enchantmentNames(result.get(DataComponents.STORED_ENCHANTMENTS))) {
                    offerText.add(enchantment.getString());
                    // A comma goes before every name but the first.
                    if (!books.getSiblings().isEmpty()) {
                        books.append(", ");
                    }
                    books.append(enchantment.getString());
                }

                // The same list feeds the row-wide search and the per-offer highlight.
                texts.addAll(offerText);
                offerTexts.add(offerText);
            }

            return new Row(listing, name, books, texts, offerTexts);
        }

        boolean hasBooks() {
            return !books.getSiblings().isEmpty();
        }

        private static List<Component> enchantmentNames(@Nullable ItemEnchantments enchantments) {
            List<Component> names = new ArrayList<>();
            // A null component, meaning the item has none, gives an empty list.
            if (enchantments != null) {
                for (Object2IntMap.Entry<Holder<Enchantment>> entry : enchantments.entrySet()) {
                    // getFullname gives the name together with its level.
                    names.add(Enchantment.getFullname(entry.getKey(), entry.getIntValue()));
                }
            }
            return names;
        }
    }

    /** The list of traders. */
    private class TraderList extends ObjectSelectionList<TraderEntry> {
        TraderList(Minecraft minecraft, int width, int height, int top) {
            // ROW_HEIGHT is the default; show passes each entry's own height.
            super(minecraft, width, height, top, ROW_HEIGHT);
        }

        void show(List<Row> rows) {
            // All entries are replaced, and the scroll is reset so new results start at the top.
            clearEntries();
            for (Row row : rows) {
                addEntry(new TraderEntry(row), row.hasBooks() ? ROW_HEIGHT_WITH_BOOKS : ROW_HEIGHT);
            }
            setScrollAmount(0);
        }

        @Override
        public int getRowWidth() {
            // Matches the screen's rowWidth, so rows line up with the search box and the market
            // line.
            return MarketBoardScreen.this.rowWidth();
        }
    }

    /** One trader: name, details, open or closed, and every offer as an item. */
    private class TraderEntry extends ObjectSelectionList.Entry<TraderEntry> {
        private final Row row;

        TraderEntry(Row row) {
            this.row = row;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            Font font = MarketBoardScreen.this.font;
            MarketListing listing = row.listing;
            int left = getContentX();
            int top = getContentY();
            int right = getContentRight();
            int textLeft = left + TEXT_LEFT;

            if (hovered) {
                // A translucent white fill, one pixel larger than the content, marks the hovered
                // row.
                graphics.fill(left - 1, top - 1, right + 1, getContentBottom() + 1, 0x20FFFFFF);
            }

            graphics.item(listing.icon(), left, top + 2);

            // The status is right-aligned. The name's width stops 6 px short of it, so a long name
            // is cut with "..." rather than overlapping.
            Component status = listing.open() ? OPEN : CLOSED;
            int statusWidth = font.width(status);
            graphics.text(font, status, right - statusWidth, top + 2, listing.open() ? GREEN : RED);
            text(graphics, font, row.name, textLeft, top + 2, right - statusWidth - 6 - textLeft, WHITE);
            text(graphics, font, details(listing), textLeft, top + 13, right - textLeft, GRAY);

            int iconsY = top + 24;
            if (row.hasBooks()) {
                text(graphics, font, row.books, textLeft, top + 24, right - textLeft, PURPLE);
                iconsY = top + 35;
            }
            offers(graphics, font, textLeft, iconsY, right, mouseX, mouseY);
        }

        private void offers(GuiGraphicsExtractor graphics, Font font, int left, int top, int right, int mouseX, int mouseY) {
            List<MerchantOffer> offers = row.listing.offers();
            int x = left;
            // The loop stops at the last offer, or when the next 16 px item would pass right; x
            // moves on by SLOT for each offer.
            for (int i = 0; i < offers.size() && x + 16 <= right; i++, x += SLOT) {
                MerchantOffer offer = offers.get(i);
                ItemStack result = offer.getResult();

                // An out-of-stock outline takes precedence over the search highlight.
                if (offer.isOutOfStock()) {
                    graphics.outline(x - 1, top - 1, SLOT, SLOT, OUT_OF_STOCK);
                } else if (!query.isEmpty() && row.offerTexts.get(i).stream().anyMatch(query::matchesAny)) {
                    // Marks the offers that match the search.
                    graphics.outline(x - 1, top - 1, SLOT, SLOT, YELLOW);
                }

                graphics.item(result, x, top);
                // Draws the item's overlays, such as its stack count.
                graphics.itemDecorations(font, result, x, top);

                if (mouseX >= x && mouseX < x + 16 && mouseY >= top && mouseY < top + 16) {
                    graphics.setComponentTooltipForNextFrame(font, tooltip(offer), mouseX, mouseY);
                }
            }
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Any click on the row, with any button, locates the trader and closes the screen;
            // returning true consumes the event.
            locate(row);
            return true;
        }

        @Override
        public Component getNarration() {
            return Component.translatable("narrator.select", row.name);
        }
    }

    private List<Component> tooltip(MerchantOffer offer) {
        // Starts from the result item's own tooltip, then adds the price and the stock state.
        List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(minecraft, offer.getResult()));

        // The price: both costs when the offer has two.
        MutableComponent price = cost(offer.getCostA());
        if (!offer.getCostB().isEmpty()) {
            price.append(" + ").append(cost(offer.getCostB()));
        }
        lines.add(Component.translatable("fairtrade.board.price", price).withStyle(ChatFormatting.GREEN));

        if (offer.isOutOfStock()) {
            lines.add(Component.translatable("fairtrade.board.out_of_stock").withStyle(ChatFormatting.RED));
        }
        return lines;
    }

    private static MutableComponent cost(ItemStack stack) {
        // For example, a count of 12 gives "12 " followed by the item name.
        return Component.literal(stack.getCount() + " ").append(stack.getHoverName());
    }

    private Component details(MarketListing listing) {
        MutableComponent details = Component.empty();

        // A tier above 0 shows its translated name in the tier colour; 0 or below shows no_shop.
        if (listing.tier() > 0) {
            details.append(Component.translatable("fairtrade.board.tier",
                    Component.translatable("fairtrade.tier." + listing.tier())
            ).withColor(tierColor(listing.tier())));
        } else {
            details.append(Component.translatable("fairtrade.board.no_shop"));
        }

        // The distance is always shown.
        details.append(" · ").append(distance(listing.pos()));

        FatigueMath.Level fatigue = listing.fatigueLevel();
        // Striking overrides everything else, then a collapse. Otherwise a closed trader's reason
        // and any fatigue other than RESTED can both appear.
        if (listing.striking()) {
            details.append(" · ").append(Component.translatable("fairtrade.board.striking"));
        } else if (fatigue == FatigueMath.Level.COLLAPSED) {
            details.append(" · ").append(Component.translatable("fairtrade.fatigue.collapsed"));
        } else {
            if (!listing.open()) {
                // Why the trader is closed.
                details.append(" · ").append(Component.translatable("fairtrade.state." + listing.traderState().key()));
            }
            if (fatigue != FatigueMath.Level.RESTED) {
                details.append(" · ").append(Component.translatable("fairtrade.fatigue." + fatigue.key()));
            }
        }

        return details;
    }

    /** Distance and direction to the trader from the player, or from the board when there is no player. */
    private Component distance(BlockPos pos) {
        // Measured from the player when one exists, otherwise from the centre of the board block.
        Vec3 from = minecraft.player != null ? minecraft.player.position() : Vec3.atCenterOf(data.board());
        double dx = pos.getX() + 0.5 - from.x;
        double dz = pos.getZ() + 0.5 - from.z;
        // Only the horizontal distance is used, rounded. For example dx 3.5 and dz -12 give
        // sqrt(156.25) = 12.5, which rounds to 13.
        long blocks = Math.round(Math.sqrt(dx * dx + dz * dz));
        Component direction = Component.translatable("fairtrade.compass.short." + Compass.of(dx, dz).key());

        MutableComponent text = Component.translatable("fairtrade.board.distance", blocks, direction);
        // Measured in whole blocks from the floor of the viewer's y. A block at y 70 seen from y
        // 64.9 gives dy 6 and shows "above"; differences from -3 to 3 show nothing.
        int dy = pos.getY() - Mth.floor(from.y);
        if (dy >= 4) {
            text.append(" ").append(Component.translatable("fairtrade.board.above", dy));
        } else if (dy <= -4) {
            text.append(" ").append(Component.translatable("fairtrade.board.below", -dy));
        }
        return text;
    }

    private static int tierColor(int tier) {
        // Tier 1 and any unlisted tier are drawn white.
        return switch (tier) {
            case 2 -> YELLOW;
            case 3 -> GOLD;
            default -> WHITE;
        };
    }

    private static void text(GuiGraphicsExtractor graphics, Font font, Component text, int x, int y, int width, int color) {
        // A zero or negative width, for example when the status leaves no room for the name, draws
        // nothing.
        if (width <= 0) {
            return;
        }
        FormattedText shown = text;
        if (font.width(text) > width) {
            String ellipsis = "...";
            // The text is cut to the width minus the ellipsis width before "..." is added, so the
            // total still fits the width.
            shown = FormattedText.composite(font.substrByWidth(text, width - font.width(ellipsis)), FormattedText.of(ellipsis));
        }
        // getVisualOrder turns the text into the display-ordered form that graphics.text draws.
        graphics.text(font, Language.getInstance().getVisualOrder(shown), x, y, color);
    }
}
