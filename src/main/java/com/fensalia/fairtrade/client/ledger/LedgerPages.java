/*
 * Builds the pages of an in-game ledger book. Each static builder takes the screen and a flow and
 * adds elements in reading order: headings, text, bullets, links and custom rows. It calls
 * breakPage or breakSpread to start a fresh page or spread. The elements are records with a fixed
 * height, a draw method and sometimes a click method, all given the screen and local coordinates.
 * Links carry Runnables that call back into the screen's navigation (openProfession,
 * backToVillage, openBlueprint and so on). The blueprint elements also read the screen's loaded
 * plan and layer, the BlueprintGhost state and the client config. Report lines and other
 * chat-colored text are recolored by ink so they stay readable on the paper.
 */
package com.fensalia.fairtrade.client.ledger;

import com.fensalia.fairtrade.blueprint.BlueprintMaterials;
import com.fensalia.fairtrade.blueprint.BlueprintShape;
import com.fensalia.fairtrade.blueprint.BlueprintSummary;
import com.fensalia.fairtrade.client.blueprint.BlueprintGhost;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.MarketMath;
import com.fensalia.fairtrade.ledger.ProfessionInfo;
import com.fensalia.fairtrade.ledger.VillageInfo;
import com.fensalia.fairtrade.market.MarketListing;
import com.fensalia.fairtrade.market.MarketView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;

import org.jspecify.annotations.Nullable;

/**
 * The ledger's pages: builders that fill a {@link LedgerBookScreen.Flow},
 * and the elements the pages are made of.
 *
 * <p>Labels come from translation keys, the data from the screen.</p>
 */
final class LedgerPages {

    /**
     * Only static builders and nested records live here, so the class is never instantiated.
     */
    private LedgerPages() {}

    /** The guide: an introduction, a table of contents, then one spread per chapter. */
    static void guide(LedgerBookScreen s, LedgerBookScreen.Flow f) {
        // The introduction fills the first page; breakPage then puts the table of contents on a
        // page of its own.
        f.add(new Heading(Component.translatable("fairtrade.ledger.guide.intro.title")));
        paragraphs(f, "fairtrade.ledger.guide.intro.body");
        f.breakPage();
        f.add(new Heading(Component.translatable("fairtrade.ledger.contents")));

        // The targets are filled in once the chapters are laid out below.
        int[] chapterPage = new int[CHAPTERS.size()];
        // The lambda reads chapterPage[chapter] when clicked, not now, so it sees the page that
        // the loop below stores. The copy into chapter is needed because a lambda can only capture
        // effectively final locals.
        for (int i = 0; i < CHAPTERS.size(); i++) {
            int chapter = i;
            f.add(new Link(Component.translatable("fairtrade.ledger.guide."
                    + CHAPTERS.get(i) + ".title"), null,
                    () -> s.jumpToPage(chapterPage[chapter])));
        }
        // Each chapter starts a new spread, and f.page() is read right after the break so the
        // stored number is the page the chapter heading lands on. Reading it before the break
        // would point the contents link at the previous spread.
        for (int i = 0; i < CHAPTERS.size(); i++) {
            f.breakSpread();
            chapterPage[i] = f.page();
            f.add(new Heading(Component.translatable("fairtrade.ledger.guide." + CHAPTERS.get(i) + ".title")));
            paragraphs(f, "fairtrade.ledger.guide." + CHAPTERS.get(i) + ".body");
        }
    }

    /**
     * The order here is the order of the contents links and of the chapter spreads. Each key
     * builds both translation keys, e.g. "prices" gives fairtrade.ledger.guide.prices.title and
     * fairtrade.ledger.guide.prices.body.
     */
    static final List<String> CHAPTERS = List.of(
            "shops", "prices", "laws", "leisure", "market", "contract", "tools");

    /** A translated text, split at line breaks into paragraphs with a small gap between them. */
    private static void paragraphs(LedgerBookScreen.Flow f, String key) {
        // The text is resolved to a plain string before splitting, so any styling in the
        // translation is lost and each piece becomes a literal. For example, "A\nB" gives two
        // paragraphs with gap(4) between them and none before the first. String.split drops
        // trailing empty pieces.
        String[] paragraphs = Component.translatable(key).getString().split("\n");
        for (int i = 0; i < paragraphs.length; i++) {
            if (i > 0) f.gap(4);
            f.text(Component.literal(paragraphs[i]), 0xFF3B3326);
        }
    }

    /** The professions, one link each. */
    static void professions(LedgerBookScreen s, LedgerBookScreen.Flow f,
                            List<ProfessionInfo> professions) {
        // Lists the professions in the order given. An empty list leaves only the heading and the
        // hint.
        f.add(new Heading(Component.translatable("fairtrade.ledger.tab.professions")));
        f.text(Component.translatable("fairtrade.ledger.professions.hint"),
                0xFF7A705C);
        f.gap(4);
        // Each link captures its own ProfessionInfo, so a click opens exactly that profession by
        // id.
        for (ProfessionInfo p : professions) {
            f.add(new Link(p.name(), p.workstation(),
                    () -> s.openProfession(p.id())));
        }
    }

    /** One profession: its shop requirements, the tier table and its trades. */
    static void profession(LedgerBookScreen s, LedgerBookScreen.Flow f,
                           ProfessionInfo p) {
        // The back link goes first so it sits at the top of the profession page.
        f.add(new Link(Component.translatable("fairtrade.ledger.back"),
                null, s::backToProfessions));
        // This page fills in the profession id and passes -1 as entity id, while the villager page
        // does the reverse. PhotoBlock.draw itself reads only the title and the workstation.
        f.add(new PhotoBlock(p.id(), p.name(), p.workstation(), -1));

        ProfessionInfo.ShopRequirements shop = p.shop();
        f.add(new Heading(Component.translatable("fairtrade.ledger.shop")));
        f.add(new SubHeading(Component.translatable("fairtrade.ledger.shop.always")));
        // Required items are listed as bullets with a muted dot, before the point-scored items.
        for (Component r : shop.required()) {
            f.bullet(Component.literal("•"), 0xFF7A705C, r,
                    0xFF3B3326);
        }
        // The scored items are split by the tier they count from. fromTier 1 or 2 goes under the
        // setup list, and 3 goes into the separate "only for tier 3" list.
        List<ProfessionInfo.Scored> setup = shop.scored().stream()
                .filter(x -> x.fromTier() <= 2).toList();
        List<ProfessionInfo.Scored> advanced = shop.scored().stream()
                .filter(x -> x.fromTier() > 2).toList();
        f.gap(2);
        // The sub-heading and the explanatory line receive the same four arguments: tier 2's name,
        // its point threshold, tier 3's name and its threshold.
        f.add(new SubHeading(Component.translatable("fairtrade.ledger.shop.points",
                tier(2), shop.tier2(), tier(3), shop.tier3())));
        f.text(Component.translatable("fairtrade.ledger.shop.tiers",
                tier(2), shop.tier2(), tier(3), shop.tier3()), 0xFF7A705C);
        setup.forEach(x -> scoredLine(f, x));
        // The tier 3 section, with its gap and sub-heading, appears only when at least one item
        // counts from tier 3 alone.
        if (!advanced.isEmpty()) {
            f.gap(2);
            f.add(new SubHeading(Component.translatable("fairtrade.ledger.shop.only_for", tier(3))));
            advanced.forEach(x -> scoredLine(f, x));
        }
        // Finds the highest tier any item is mandatory for. It is 0 when nothing is mandatory or
        // the list is empty, and then the warning is skipped. For example, requiredFor values 0, 3
        // and 2 give must = 3, which warns for tier(3).
        int must = shop.scored().stream().mapToInt(ProfessionInfo.Scored::requiredFor).max().orElse(0);
        if (must > 0) {
            f.gap(2);
            f.bullet(Component.literal("!"), 0xFFB8862B, Component.translatable(
                    "fairtrade.ledger.shop.must_for", tier(must)), 0xFF7A705C);
        }

        f.gap(4);
        f.add(new Heading(Component.translatable("fairtrade.ledger.tiers")));
        // The price and experience table comes from screen-wide data, so it is the same on every
        // profession page.
        f.add(new TierTable(s.data().tierPrices(), s.data().tierXp()));

        // Trades begin on a new spread, away from the shop and tier information.
        f.breakSpread();
        f.add(new Heading(Component.translatable("fairtrade.ledger.trades")));
        if (p.levels().isEmpty()) {
            f.text(Component.translatable("fairtrade.ledger.trades.none"), 0xFF7A705C);
        }
        // The level name key is clamped to 1..5, so a level of 7 reads merchant.level.5. The
        // sub-heading also shows how many offers were picked against how many exist.
        for (ProfessionInfo.LevelTrades level : p.levels()) {
            f.gap(2);
            f.add(new SubHeading(Component.translatable("fairtrade.ledger.trades.level",
                    Component.translatable("merchant.level." + Mth.clamp(level.level(), 1, 5)),
                    level.picked(), level.offers().size())));
            List<MerchantOffer> offers = level.offers();
            // Offers are laid out two per row with i advancing by 2. With 5 offers, rows are built
            // at i = 0, 2 and 4, the last holding one offer.
            for (int i = 0; i < offers.size(); i += 2) {
                f.add(new OfferRow(LedgerBookScreen.offers(offers, i, 2)));
            }
        }
    }

    /** The village: its bell, owner, laws, union, warehouse and traders. */
    static void village(LedgerBookScreen s, LedgerBookScreen.Flow f, VillageInfo v) {
        // Without a bell, the owner, council and laws lines are skipped entirely. The union and
        // warehouse sections below are still shown.
        f.add(new Heading(Component.translatable("fairtrade.ledger.tab.village")));
        if (v.bell().isEmpty()) {
            f.text(Component.translatable("fairtrade.ledger.village.no_bell"), 0xFF7A705C);
        } else {
            // The bell line carries the distance the screen computes to the bell's position.
            f.text(Component.translatable("fairtrade.ledger.village.bell", s.distance(v.bell().get())),
                    0xFF3B3326);
            // An empty owner shows the unowned line; otherwise the owner is passed as the
            // translation argument.
            f.text(v.owner().isEmpty()
                    ? Component.translatable("fairtrade.ledger.village.unowned")
                    : Component.translatable("fairtrade.ledger.village.owner", v.owner()),
                    0xFF3B3326);
            if (!v.council().isEmpty()) {
                f.text(Component.translatable("fairtrade.ledger.village.council",
                        String.join(", ", v.council())), 0xFF3B3326);
            }
            // Work start, work end and bedtime are shown when laws exist. Otherwise a muted line
            // says there are none.
            v.laws().ifPresentOrElse(
                    laws -> f.text(Component.translatable("fairtrade.ledger.village.laws",
                            laws.workStart(), laws.workEnd(), laws.bedtime()),
                            0xFF3B3326),
                    () -> f.text(Component.translatable("fairtrade.ledger.village.no_laws"),
                            0xFF7A705C));
        }
        if (!v.union().isEmpty()) {
            f.gap(3);
            f.add(new SubHeading(Component.translatable("fairtrade.ledger.village.union")));
            // Each member is rebuilt as a literal from its plain string, so any style on the
            // member component is dropped.
            for (Component member : v.union()) {
                f.text(Component.literal(member.getString()), 0xFF3B3326);
            }
        }
        // The warehouse section appears only when the village has a market. An empty goods list
        // shows the board's "empty" text instead of lines.
        v.market().ifPresent(market -> {
            f.gap(3);
            f.add(new SubHeading(Component.translatable(
                    "fairtrade.ledger.village.warehouse", market.villagers())));
            if (market.goods().isEmpty()) {
                f.text(Component.translatable("fairtrade.board.market.empty"), 0xFF7A705C);
            }
            for (MarketView.Good g : market.goods()) f.add(new GoodLine(g));
        });

        // The trader list starts on a new page, whatever filled the first one.
        f.breakPage();
        f.add(new Heading(Component.translatable("fairtrade.ledger.village.traders", v.villagers().size())));
        if (v.villagers().isEmpty()) {
            f.text(Component.translatable("fairtrade.ledger.village.no_traders"), 0xFF7A705C);
        }
        // Each trader line is name, separator, then green "open" or the red trader state. The link
        // opens that villager by its entity id.
        for (VillageInfo.Villager villager : v.villagers()) {
            MarketListing l = villager.listing();
            MutableComponent line = Component.empty().append(name(l));
            line.append(Component.literal(" · ").withColor(0xFF7A705C));
            line.append(l.open()
                    ? Component.translatable("fairtrade.board.open").withColor(0xFF2E7D32)
                    : Component.translatable("fairtrade.state." + l.traderState().key())
                            .withColor(0xFFA83232));
            f.add(new Link(line, l.icon(), () -> s.openVillager(l.entityId())));
        }
    }

    /** One villager: level, state, report and trades. */
    static void villager(LedgerBookScreen s, LedgerBookScreen.Flow f,
                         VillageInfo.Villager villager) {
        // The back link returns to the village page rather than the profession list.
        MarketListing l = villager.listing();
        f.add(new Link(Component.translatable("fairtrade.ledger.village.back"),
                null, s::backToVillage));
        f.add(new PhotoBlock(null, name(l), l.icon(), l.entityId()));
        // The villager level is clamped to 1..5 like the profession page. The shop tier is shown
        // only when above 0, else the "no shop" text.
        f.text(Component.translatable("fairtrade.ledger.villager.level",
                Component.translatable("merchant.level." + Mth.clamp(l.villagerLevel(), 1, 5)),
                l.tier() > 0 ? tier(l.tier()) : Component.translatable("fairtrade.board.no_shop")),
                0xFF3B3326);
        // The text and its color follow l.open(): green when open, red with the state key
        // otherwise. The distance to the villager is appended either way.
        f.text(Component.translatable("fairtrade.ledger.villager.now",
                l.open() ? Component.translatable("fairtrade.board.open")
                        : Component.translatable("fairtrade.state." + l.traderState().key()),
                s.distance(l.pos())),
                l.open() ? 0xFF2E7D32 : 0xFFA83232);
        // Fatigue is mentioned only when the villager is not fully rested.
        if (l.fatigueLevel() != FatigueMath.Level.RESTED) {
            f.text(Component.translatable("fairtrade.ledger.villager.fatigue",
                    Component.translatable("fairtrade.fatigue." + l.fatigueLevel().key())),
                    0xFFA83232);
        }
        // An out-of-range mood ordinal reads as FINE and is not shown. Other moods show with the
        // bored value.
        LeisureMath.Mood mood = mood(villager.mood());
        if (mood != LeisureMath.Mood.FINE) {
            f.text(Component.translatable("fairtrade.ledger.villager.mood",
                    Component.translatable("fairtrade.mood." + mood.key()), villager.bored()),
                    0xFFB8862B);
        }

        f.gap(3);
        f.add(new Heading(Component.translatable("fairtrade.ledger.villager.report")));
        // Lines starting with "==" are skipped. Lines starting "  [+] " or "  [-] " become
        // bullets. Any other line is drawn whole through ink.
        for (Component report : villager.report()) {
            String text = report.getString();
            if (text.startsWith("==")) continue;
            if (text.startsWith("  [+] ") || text.startsWith("  [-] ")) {
                // A check line: the sign becomes a colored mark, the remaining
                // parts the text.
                MutableComponent flat = Component.empty();
                // Only the siblings are copied, so the root component's own contents are not
                // repeated after the new mark.
                report.getSiblings().forEach(flat::append);
                boolean ok = text.startsWith("  [+] ");
                f.bullet(Component.literal(ok ? "+" : "-"),
                        ok ? 0xFF2E7D32 : 0xFFA83232,
                        ink(flat), 0xFF3B3326);
            } else {
                // Plain report lines keep their chat colors, remapped by ink to the paper shades.
                f.text(ink(report), 0xFF3B3326);
            }
        }

        // The trades spread follows the same two-per-row layout as the profession page.
        f.breakSpread();
        f.add(new Heading(Component.translatable("fairtrade.ledger.trades")));
        List<MerchantOffer> offers = l.offers();
        if (offers.isEmpty()) {
            f.text(Component.translatable("fairtrade.ledger.trades.none"), 0xFF7A705C);
        }
        for (int i = 0; i < offers.size(); i += 2) {
            f.add(new OfferRow(LedgerBookScreen.offers(offers, i, 2)));
        }
    }

    /** Every blueprint, one line each. */
    static void blueprints(LedgerBookScreen s, LedgerBookScreen.Flow f,
                           List<BlueprintSummary> blueprints) {
        // Lists every blueprint in the given order, with the hint before the list and the "own"
        // note after it.
        f.add(new Heading(Component.translatable("fairtrade.ledger.tab.blueprints")));
        f.text(Component.translatable("fairtrade.ledger.blueprints.hint"),
                0xFF7A705C);
        f.gap(4);
        if (blueprints.isEmpty()) {
            f.text(Component.translatable("fairtrade.ledger.blueprints.none"), 0xFF7A705C);
        }
        for (BlueprintSummary b : blueprints) {
            MutableComponent line = Component.empty().append(blueprintName(b));
            // The author rides along when there is room on the line.
            Component by = Component.literal(" · " + b.author()).withColor(0xFF7A705C);
            // The author is appended only when non-empty and the combined text width is at most
            // 142 pixels. For example, a 100-pixel name with a 50-pixel " · author" adds up to 150
            // and is left out.
            if (!b.author().isEmpty()
                    && f.font().width(line) + f.font().width(by) <= 142) {
                line.append(by);
            }
            // Each link captures its summary, so a click opens that blueprint by id.
            f.add(new Link(line, b.icon(), () -> s.openBlueprint(b.id())));
        }
        f.gap(6);
        f.text(Component.translatable("fairtrade.ledger.blueprints.own"), 0xFF7A705C);
    }

    /** One blueprint: what it is for, how to show it, its plan and materials. */
    static void blueprint(LedgerBookScreen s, LedgerBookScreen.Flow f,
                          BlueprintSummary b) {
        // The back link returns to the blueprint list.
        f.add(new Link(Component.translatable("fairtrade.ledger.blueprints.back"),
                null, s::backToBlueprints));
        f.add(new Heading(blueprintName(b)));
        f.text(b.author().isEmpty()
                ? Component.translatable("fairtrade.ledger.blueprint.no_author")
                : Component.translatable("fairtrade.ledger.blueprint.author", b.author()),
                0xFF3B3326);
        // A blueprint tied to a profession gets a link to that profession's page. One without gets
        // a red line instead.
        b.profession().ifPresentOrElse(id -> {
            // A profession the ledger doesn't list falls back to its path.
            Component shop = s.data().professions().stream()
                    .filter(x -> x.id().equals(id)).findFirst()
                    .map(ProfessionInfo::name)
                    .orElse(Component.literal(id.getPath()));
            f.add(new Link(Component.translatable("fairtrade.ledger.blueprint.for",
                    shop, tier(b.tier())), b.icon(), () -> s.openProfession(id)));
        }, () -> f.text(Component.translatable("fairtrade.ledger.blueprint.no_profession"),
                0xFFA83232));
        // The size line gets the x, y and z extents plus the block count.
        f.text(Component.translatable("fairtrade.ledger.blueprint.size",
                b.size().getX(), b.size().getY(), b.size().getZ(), b.blocks()),
                0xFF3B3326);
        if (b.own()) {
            f.text(Component.translatable("fairtrade.ledger.blueprint.own"), 0xFF7A705C);
        }
        f.gap(3);
        f.text(Component.translatable("fairtrade.ledger.blueprint.how"), 0xFF7A705C);
        f.gap(3);
        // Ghost controls stay on this page, the plan view takes the next page, and the materials
        // start a new spread.
        f.add(new GhostControls(b));

        f.breakPage();
        f.add(new PlanView(b));

        f.breakSpread();
        f.add(new Heading(Component.translatable("fairtrade.ledger.blueprint.materials")));
        f.text(Component.translatable("fairtrade.ledger.blueprint.materials.hint"),
                0xFF7A705C);
        f.gap(2);
        List<BlueprintMaterials.Material> materials = b.materials();
        // Materials go two per row. Math.min keeps the last slice in range, so 5 materials give
        // slices [0,2), [2,4) and [4,5).
        for (int i = 0; i < materials.size(); i += 2) {
            f.add(new MaterialRow(materials.subList(i, Math.min(materials.size(), i + 2))));
        }
    }

    /** A blueprint's name: translated when it is a key, shown as it is otherwise. */
    static Component blueprintName(BlueprintSummary b) {
        // If the name is not a known translation key, the name itself is shown as literal text.
        return Component.translatableWithFallback(b.name(), b.name());
    }

    /** A listing's name: the profession, with a custom name in quotes after it. */
    private static Component name(MarketListing l) {
        // The profession component is copied so appending the custom name never changes the
        // listing's own component. A custom name X gives the profession followed by "X" in quotes.
        MutableComponent name = l.profession().copy();
        l.customName().ifPresent(found -> name.append(" \"").append(found).append("\""));
        return name;
    }

    /** The mood with this ordinal, or FINE when it is out of range. */
    private static LeisureMath.Mood mood(int ordinal) {
        // Negative or too-large ordinals fall back to FINE, so an unexpected value cannot index
        // past the array.
        LeisureMath.Mood[] moods = LeisureMath.Mood.values();
        return ordinal >= 0 && ordinal < moods.length ? moods[ordinal] : LeisureMath.Mood.FINE;
    }

    /**
     * Translates chat colors into ink shades readable on the page.
     *
     * <p>Anything without a known color is drawn in the plain ink.</p>
     */
    static Component ink(Component source) {
        // visit calls back once per piece of text with its resolved style. Each piece is re-added
        // as a literal with the same style and only the color remapped. Returning Optional.empty()
        // keeps the walk going to the end. The result is flat, so translatable arguments end up as
        // plain literal text.
        MutableComponent out = Component.empty();
        source.visit((style, text) -> {
            out.append(Component.literal(text).setStyle(
                    style.withColor(inkColor(style.getColor()))));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /**
     * Maps the standard chat color values to darker ink shades. For example, 0x55FF55 (bright
     * green) becomes 0x2E7D32. Null and any unlisted color give the plain ink 0x3B3326.
     */
    private static int inkColor(@Nullable TextColor color) {
        if (color == null) return 0x3B3326;
        return switch (color.getValue()) {
            case 0x00AA00, 0x55FF55 -> 0x2E7D32;             // green
            case 0x00AAAA, 0x5555FF, 0x55FFFF -> 0x2E5AA8;   // aqua, blue
            case 0x555555, 0xAAAAAA -> 0x7A705C;             // gray
            case 0xAA0000, 0xFF5555 -> 0xA83232;             // red
            case 0xFFAA00, 0xFFFF55 -> 0xB8862B;             // gold, yellow
            default -> 0x3B3326;
        };
    }

    // ---- helpers -----------------------------------------------------------

    private static Component tier(int t) {
        // The tier is clamped to 0..3, so 5 reads fairtrade.tier.3 and -1 reads fairtrade.tier.0.
        return Component.translatable("fairtrade.tier." + Mth.clamp(t, 0, 3));
    }

    private static String signed(int value) {
        // Only positive values get a "+"; negatives already carry "-". So 5 gives "+5%", -10 gives
        // "-10%" and 0 gives "0%".
        return (value > 0 ? "+" : "") + value + "%";
    }

    private static void scoredLine(LedgerBookScreen.Flow f, ProfessionInfo.Scored x) {
        // The badge is "+points", with "!" added when the item is mandatory for some tier. An item
        // that grants a tier but scores 0 points shows the tier's name instead. For example,
        // points 2 with requiredFor 3 gives a gold "+2!".
        String points = "+" + x.points() + (x.requiredFor() > 0 ? "!" : "");
        Component badge = x.grantsTier() > 0 && x.points() == 0
                ? tier(x.grantsTier()) : Component.literal(points);
        f.bullet(badge, x.requiredFor() > 0 ? 0xFFB8862B : 0xFF2E7D32,
                x.label(), 0xFF3B3326);
    }

    // ---- elements ----------------------------------------------------------

    /** A line with no decoration. */
    record Line(FormattedCharSequence text, int color) implements LedgerBookScreen.Element {
        /**
         * A plain line is 9 pixels tall, the same as a bullet, and is drawn without a shadow.
         */
        @Override public int height() { return 9; }
        @Override public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            g.text(s.font(), text, x, y, color, false);
        }
    }

    /** A line with a mark in the margin and the text indented after it. */
    record Bullet(@Nullable Component prefix, int prefixColor, FormattedCharSequence text,
                  int color, int indent) implements LedgerBookScreen.Element {
        /**
         * The prefix is drawn at x when present, and the text always starts at x + indent, so
         * bullets align whether or not they have a mark.
         */
        @Override public int height() { return 9; }
        @Override public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            if (prefix != null) g.text(s.font(), prefix, x, y, prefixColor, false);
            g.text(s.font(), text, x + indent, y, color, false);
        }
    }

    /** Price and experience changes for each shop tier. */
    record TierTable(List<Integer> prices, List<Integer> xp) implements LedgerBookScreen.Element {
        /**
         * 38 pixels hold the column headers plus three rows at y+2+t*9: rows at y+11, y+20 and
         * y+29, the last ending at y+38.
         */
        @Override public int height() { return 38; }
        @Override public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            Font font = s.font();
            int priceX = x + 70;
            int xpX = x + 118;
            g.text(font, Component.translatable("fairtrade.ledger.tiers.price"), priceX, y, 0xFF7A705C, false);
            g.text(font, Component.translatable("fairtrade.ledger.tiers.xp"), xpX, y, 0xFF7A705C, false);
            for (int t = 1; t <= 3; t++) {
                int rowY = y + 2 + t * 9;
                // A tier without an entry reads as no change.
                int price = prices.size() >= t ? prices.get(t - 1) : 0;
                int bonus = xp.size() >= t ? xp.get(t - 1) : 0;
                g.text(font, tier(t), x, rowY, 0xFF3B3326, false);
                // A negative price change is drawn green, as is a positive experience bonus.
                // Everything else uses the plain ink.
                g.text(font, signed(price), priceX, rowY, price < 0 ? 0xFF2E7D32 : 0xFF3B3326, false);
                g.text(font, signed(bonus), xpX, rowY, bonus > 0 ? 0xFF2E7D32 : 0xFF3B3326, false);
            }
        }
    }

    /** The page's heading, with a rule under the words. */
    record Heading(Component text) implements LedgerBookScreen.Element {
        /**
         * The text sits 1 pixel down, and a translucent 1-pixel rule spans the 164-pixel line at
         * y+11, inside the 15-pixel height.
         */
        @Override public int height() { return 15; }
        @Override public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            g.text(s.font(), text, x, y + 1, 0xFF25306A, false);
            g.fill(x, y + 11, x + 164, y + 12,
                    0x5025306A);
        }
    }

    /** A heading without the rule. */
    record SubHeading(Component text) implements LedgerBookScreen.Element {
        /**
         * Same color and offset as Heading but no rule, so 11 pixels are enough.
         */
        @Override public int height() { return 11; }
        @Override public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            g.text(s.font(), text, x, y + 1, 0xFF25306A, false);
        }
    }

    /** A line that runs an action when clicked, with an optional item icon. */
    record Link(Component text, @Nullable ItemStack icon, Runnable action) implements LedgerBookScreen.Element {
        /**
         * With an icon the row is 18 pixels so the 16-pixel item fits at y+1; without one it is
         * 12.
         */
        @Override public int height() { return icon != null ? 18 : 12; }
        @Override public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            // The hover box covers the full 164-pixel row. The highlight starts 2 pixels to the
            // left of x.
            boolean hovered = s.over(mx, my, x, y, 164, height());
            if (hovered) {
                g.fill(x - 2, y, x + 164, y + height(), 0x30465E9C);
            }
            int textX = x;
            if (icon != null) {
                g.item(icon, x, y + 1);
                textX += 20;
            }
            // Underlining is applied to a copy, so the stored text stays unchanged between frames.
            Component shown = hovered ? text.copy().withStyle(style -> style.withUnderlined(true)) : text;
            // (height - 8) / 2 centers the text vertically: 5 pixels down with an icon, 2 without.
            g.text(s.font(), shown, textX, y + (height() - 8) / 2, 0xFF2E5AA8, false);
        }
        @Override public boolean click(LedgerBookScreen s, int x, int y, int mx, int my) {
            // The click runs the action and reports it handled without checking the pointer
            // position itself.
            action.run();
            return true;
        }
    }

    /** A portrait frame, with the title and the workstation beside it. */
    record PhotoBlock(@Nullable Identifier profession, Component title, ItemStack workstation,
                      int entityId) implements LedgerBookScreen.Element {
        @Override public int height() { return 82; }
        @Override public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            // The portrait frame is a 64 by 80 region of the ledger texture, drawn at the
            // element's top-left corner.
            g.blit(RenderPipelines.GUI_TEXTURED, LedgerBookScreen.TEXTURE,
                    x, y, 404.0F, 84.0F,
                    64, 80, 512, 256);

            Font font = s.font();
            // The text column starts 6 pixels right of the 64-pixel frame and is 94 wide, so 64 +
            // 6 + 94 reaches the 164-pixel page width.
            int right = x + 64 + 6;
            int width = 94;
            int rowY = y + 4;
            // The title wraps to 94 pixels with 10 pixels per line. A long title pushes the
            // workstation label further down.
            for (FormattedCharSequence line : font.split(title, width)) {
                g.text(font, line, right, rowY, 0xFF25306A, false);
                rowY += 10;
            }

            rowY += 6;
            g.text(font, Component.translatable("fairtrade.ledger.workstation"),
                    right, rowY, 0xFF7A705C, false);
            rowY += 11;
            // The slot background is drawn first, and the item goes 1 pixel inside it.
            g.blit(RenderPipelines.GUI_TEXTURED, LedgerBookScreen.TEXTURE,
                    right, rowY, 450.0F, 52.0F,
                    18, 18, 512, 256);
            ItemStack station = workstation;
            g.item(station, right + 1, rowY + 1);
            // The name wraps beside the slot, at most two lines.
            List<FormattedCharSequence> stationName = font.split(station.getHoverName(), width - 22);
            // At most two lines of the name are drawn, 9 pixels apart. A single line is shifted
            // down 5 pixels to sit level with the slot's middle.
            for (int i = 0; i < Math.min(2, stationName.size()); i++) {
                g.text(font, stationName.get(i), right + 22,
                        rowY + (stationName.size() > 1 ? i * 9 : 5), 0xFF3B3326, false);
            }
            // The tooltip appears only while the pointer is over the 18-pixel slot.
            if (s.over(mx, my, right, rowY, 18, 18)) {
                g.setComponentTooltipForNextFrame(font, s.itemTooltip(station), s.screenX(mx), s.screenY(my));
            }
        }
    }

    /** Up to two offers on a line. */
    record OfferRow(List<MerchantOffer> offers) implements LedgerBookScreen.Element {
        /**
         * Two 82-pixel columns fill the 164-pixel page width.
         */
        static final int OFFER_W = 82;

        @Override public int height() { return 20; }
        @Override public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            // Each offer starts at x + 1 + i * 82, so the second sits in the right column.
            for (int i = 0; i < offers.size(); i++) {
                drawOffer(s, g, offers.get(i), x + 1 + i * OFFER_W, y + 2, mx, my);
            }
        }

        private void drawOffer(LedgerBookScreen s, GuiGraphicsExtractor g, MerchantOffer o,
                               int x, int y, int mx, int my) {
            // Up to two prices, then an arrow, then the payout.
            List<ItemStack> costs = new ArrayList<>();
            // Cost A is always drawn; cost B only when it is not empty. With two costs, they sit
            // at x and x+19, the arrow at x+39 and the result at x+49, ending well inside the
            // 82-pixel column.
            costs.add(o.getCostA());
            if (!o.getCostB().isEmpty()) costs.add(o.getCostB());

            int cx = x;
            for (ItemStack cost : costs) {
                item(s, g, cost, cx, y, mx, my);
                cx += 19;
            }
            g.text(s.font(), "→", cx + 1, y + 4, 0xFF7A705C, false);
            item(s, g, o.getResult(), cx + 11, y, mx, my);
        }

        private void item(LedgerBookScreen s, GuiGraphicsExtractor g, ItemStack stack, int x, int y, int mx, int my) {
            // The 18-pixel slot is offset by -1 so the 16-pixel item sits inside it.
            // itemDecorations then adds the stack count.
            g.blit(RenderPipelines.GUI_TEXTURED, LedgerBookScreen.TEXTURE,
                    x - 1, y - 1, 450.0F, 52.0F,
                    18, 18, 512, 256);
            g.item(stack, x, y);
            g.itemDecorations(s.font(), stack, x, y);
            if (s.over(mx, my, x, y, 16, 16)) {
                g.setComponentTooltipForNextFrame(s.font(), s.itemTooltip(stack), s.screenX(mx), s.screenY(my));
            }
        }
    }

    /**
     * One layer of a blueprint, drawn top-down: a grid of the blocks that
     * belong there, as item icons or in their map colors.
     *
     * <p>The arrows move between the layers.</p>
     */
    record PlanView(BlueprintSummary blueprint) implements LedgerBookScreen.Element {
        /**
         * HEADER and FOOTER reserve room for the layer label and the hint line. ITEM_CELL is the
         * smallest cell size at which item icons are drawn.
         */
        private static final int HEADER = 16;
        private static final int FOOTER = 11;
        private static final int ITEM_CELL = 10;

        /**
         * 157 total leaves 157 - 16 - 11 = 130 pixels for the grid.
         */
        @Override public int height() { return 157; }

        @Override
        public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            Font font = s.font();
            // The plan may not have arrived yet. Until it has, only a centered loading text is
            // drawn.
            BlueprintShape shape = s.plan(blueprint.id());
            if (shape == null) {
                Component waiting = Component.translatable("fairtrade.ledger.blueprint.loading");
                g.text(font, waiting, x + (164 - font.width(waiting)) / 2,
                        y + 70, 0xFF7A705C, false);
                return;
            }

            // The screen's layer is clamped to the plan's height, so a stored layer 9 on a 4-high
            // plan draws layer 3.
            int layer = Math.clamp(s.layer(), 0, shape.height() - 1);
            header(s, g, shape, layer, x, y, mx, my);

            // The largest cell size up to 16 that fits the area, centered.
            int areaW = 164;
            int areaH = height() - HEADER - FOOTER;
            // The cell size is the smaller of 164/width and 130/depth, capped at 16 and never
            // below 1. For example, 20 wide and 9 deep gives min(8, 14) = 8, while 5 by 5 gives
            // 16.
            int cell = Math.max(1, Math.min(16, Math.min(areaW / shape.width(), areaH / shape.depth())));
            // The remaining space is split on both sides. A 20-wide grid at cell 8 takes 160
            // pixels and starts 2 pixels in.
            int gridX = x + (areaW - cell * shape.width()) / 2;
            int gridY = y + HEADER + (areaH - cell * shape.depth()) / 2;

            // A translucent 1-pixel border is filled first, then the paper-colored grid area over
            // it.
            g.fill(gridX - 1, gridY - 1, gridX + cell * shape.width() + 1,
                    gridY + cell * shape.depth() + 1, 0x603B3326);
            g.fill(gridX, gridY, gridX + cell * shape.width(), gridY + cell * shape.depth(), 0xFFEFE6CF);

            // Every cell is drawn row by row in z and column by column in x, at the screen
            // position of that cell.
            for (int dz = 0; dz < shape.depth(); dz++) {
                for (int dx = 0; dx < shape.width(); dx++) {
                    cell(g, shape, dx, layer, dz, gridX + dx * cell, gridY + dz * cell, cell);
                }
            }

            // Frame the workstation's cell when it lies on this layer.
            blueprint.workstation()
                    .filter(pos -> pos.getY() == layer)
                    .ifPresent(pos -> frame(g, gridX + pos.getX() * cell, gridY + pos.getZ() * cell, cell, 0xFFD4A020));

            if (s.over(mx, my, gridX, gridY, cell * shape.width(), cell * shape.depth())) {
                // Integer division by the cell size turns the pointer position into grid
                // coordinates. The over check above keeps them inside the grid.
                int hx = (mx - gridX) / cell, hz = (my - gridY) / cell;
                frame(g, gridX + hx * cell, gridY + hz * cell, cell, 0xC0202020);
                BlockState state = shape.get(hx, layer, hz);
                // Only a real block gets a tooltip with its name. The hover frame is drawn even
                // over empty cells.
                if (state != null && !state.isAir()) {
                    g.setComponentTooltipForNextFrame(font, List.of(state.getBlock().getName()),
                            s.screenX(mx), s.screenY(my));
                }
            }

            Component hint = Component.translatable("fairtrade.ledger.blueprint.plan_hint");
            // The hint is centered on the last text line of the element.
            g.text(font, hint, x + (164 - font.width(hint)) / 2,
                    y + height() - 9, 0xFF7A705C, false);
        }

        private void header(LedgerBookScreen s, GuiGraphicsExtractor g, BlueprintShape shape,
                            int layer, int x, int y, int mx, int my) {
            Font font = s.font();
            // The layer is shown 1-based, e.g. layer index 0 of a 4-high plan reads as layer 1 of
            // 4.
            Component label = Component.translatable("fairtrade.ledger.blueprint.layer",
                    layer + 1, shape.height());
            g.text(font, label, x + (164 - font.width(label)) / 2,
                    y + 2, 0xFF25306A, false);
            // Arrows only where there is a layer to move to.
            if (layer > 0) arrow(s, g, x, y, false, mx, my);
            // The up arrow goes at the right edge: 164 - 18 pixels from x.
            if (layer < shape.height() - 1) arrow(s, g, x + 164 - 18, y, true, mx, my);
        }

        private void arrow(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y,
                           boolean up, int mx, int my) {
            boolean hovered = s.over(mx, my, x, y, 18, 11);
            // The up arrow's image sits 22 pixels right of the down arrow's in the texture, and
            // the hovered version 14 pixels below.
            g.blit(RenderPipelines.GUI_TEXTURED, LedgerBookScreen.TEXTURE, x, y,
                    404 + (up ? 22 : 0), 52 + (hovered ? 14 : 0),
                    18, 11, 512, 256);
            if (hovered) {
                g.setComponentTooltipForNextFrame(s.font(), List.of(Component.translatable(
                        up ? "fairtrade.ledger.blueprint.up" : "fairtrade.ledger.blueprint.down")),
                        s.screenX(mx), s.screenY(my));
            }
        }

        /** One cell: the block at this layer, or, faded, the block under it. */
        private void cell(GuiGraphicsExtractor g, BlueprintShape shape,
                          int dx, int layer, int dz, int px, int py, int cell) {
            // A filled cell draws its own block. Only an empty cell falls through to the faded
            // view of the block below.
            BlockState state = shape.get(dx, layer, dz);
            if (state != null && !state.isAir()) {
                // The block's item icon when the cell is big enough and there
                // is an item, its map color otherwise.
                ItemStack item = BlueprintMaterials.items(state).stream().findFirst()
                        .orElseGet(() -> new ItemStack(state.getBlock().asItem()));
                if (cell >= ITEM_CELL && !item.isEmpty()) {
                    // Push and pop keep the translate and scale from affecting later drawing. The
                    // 16-pixel icon is scaled by cell/16, e.g. 0.625 for a 10-pixel cell.
                    g.pose().pushMatrix();
                    g.pose().translate(px, py);
                    g.pose().scale(cell / 16f, cell / 16f);
                    g.item(item, 0, 0);
                    g.pose().popMatrix();
                } else {
                    g.fill(px, py, px + cell, py + cell, mapColor(state));
                }
                return;
            }
            // Nothing at this height; show the block below, faded.
            BlockState below = shape.get(dx, layer - 1, dz);
            // At layer 0 this looks up y = -1, so what shows there depends on what shape.get
            // returns for that height.
            if (below != null && !below.isAir()) {
                // & binds tighter than |, so the map color's RGB is taken first and then given
                // alpha 0x30, a faint tint.
                g.fill(px, py, px + cell, py + cell, 0x30000000 | mapColor(below) & 0xFFFFFF);
            }
        }

        private static int mapColor(BlockState state) {
            // The map color is read with an empty block getter at the origin, without any world
            // context. col holds only RGB, so full alpha is OR-ed in.
            MapColor map = state.getMapColor(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            // A block without a map color gets a light gray instead of black.
            return 0xFF000000 | (map == MapColor.NONE ? 0xB4C4CC : map.col);
        }

        private static void frame(GuiGraphicsExtractor g, int x, int y, int cell, int color) {
            // Four 1-pixel strips just outside the cell: top, bottom, left, right. The frame never
            // covers the cell's own pixels.
            g.fill(x - 1, y - 1, x + cell + 1, y, color);
            g.fill(x - 1, y + cell, x + cell + 1, y + cell + 1, color);
            g.fill(x - 1, y, x, y + cell, color);
            g.fill(x + cell, y, x + cell + 1, y + cell, color);
        }

        @Override
        public boolean click(LedgerBookScreen s, int x, int y, int mx, int my) {
            // The hit boxes match where header draws the arrows: the left one steps down a layer,
            // the right one up. Clicks elsewhere are not handled.
            if (s.over(mx, my, x, y, 18, 11)) {
                s.changeLayer(-1);
                return true;
            }
            if (s.over(mx, my, x + 164 - 18, y, 18, 11)) {
                s.changeLayer(1);
                return true;
            }
            return false;
        }
    }

    /**
     * The blueprint's ghost in the world: how far the build has come and
     * what can be done with it, or, before it is shown, the link that shows it.
     */
    record GhostControls(BlueprintSummary blueprint) implements LedgerBookScreen.Element {
        /**
         * Every row is 11 pixels, and click uses the same size to find the row.
         */
        private static final int ROW = 11;

        // Six rows: progress, then up to five actions.
        @Override public int height() { return 6 * ROW; }

        @Override
        public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            Font font = s.font();
            // An empty result means no ghost exists for this blueprint, so only the show link and
            // its hint are drawn.
            var ghost = BlueprintGhost.of(blueprint.id()).orElse(null);
            if (ghost == null) {
                // Showing needs the plan; until it has arrived the link is
                // drawn disabled.
                boolean ready = s.plan(blueprint.id()) != null;
                link(s, g, Component.translatable("fairtrade.ledger.blueprint.show"), x, y, ready, mx, my);
                List<FormattedCharSequence> hint = font.split(
                        Component.translatable("fairtrade.ledger.blueprint.show_hint"), 164);
                // Up to three wrapped hint lines go under the show link, 9 pixels apart.
                for (int i = 0; i < Math.min(3, hint.size()); i++) {
                    g.text(font, hint.get(i), x, y + ROW + 1 + i * 9, 0xFF7A705C, false);
                }
                return;
            }

            // While the ghost is following, that state replaces the progress line.
            if (ghost.following()) {
                g.text(font, Component.translatable("fairtrade.ledger.blueprint.following"), x, y + 2,
                        0xFFB8862B, false);
            } else {
                // Progress turns green when done equals total. A red count of blocks in the way is
                // appended when any exist.
                MutableComponent progress = Component.translatable(
                        "fairtrade.ledger.blueprint.progress", ghost.done(), ghost.total())
                        .withColor(ghost.done() == ghost.total() ? 0xFF2E7D32 : 0xFF3B3326);
                if (ghost.wrong() > 0) {
                    progress.append(Component.translatable("fairtrade.ledger.blueprint.in_the_way",
                            ghost.wrong()).withColor(0xFFA83232));
                }
                g.text(font, progress, x, y + 2, 0xFF3B3326, false);
            }
            // Rows 1 to 3 are always live. Rows 4 and 5 exist only for creative players, matching
            // the row numbers click uses.
            link(s, g, Component.translatable("fairtrade.ledger.blueprint.move"), x, y + ROW, true, mx, my);
            link(s, g, Component.translatable("fairtrade.ledger.blueprint.hide"), x, y + 2 * ROW, true, mx, my);
            link(s, g, Component.translatable("fairtrade.ledger.blueprint.layers", ghost.layersText()), x, y + 3 * ROW, true, mx, my);
            // Building at once is offered to creative players only.
            if (creative()) {
                // Building now is live only when the ghost is placed, not following, and not yet
                // complete.
                link(s, g, Component.translatable("fairtrade.ledger.blueprint.build_now"),
                        x, y + 4 * ROW, !ghost.following() && ghost.done() < ghost.total(), mx, my);
                // The link names the current build style; clicking it flips
                // the style in the config.
                link(s, g, Component.translatable("fairtrade.ledger.blueprint.build_style",
                        Component.translatable(ConfigManager.get().client.animatedBuild
                                ? "fairtrade.ledger.blueprint.build_style.animated"
                                : "fairtrade.ledger.blueprint.build_style.instant")),
                        x, y + 5 * ROW, true, mx, my);
            }
        }

        /** Flips the build style between animated and instant. */
        private static void toggleBuildStyle() {
            // A copy is edited and applied as a whole. The flag flips each time, so two clicks
            // restore the original style.
            FairTradeConfig edited = ConfigManager.copy();
            edited.client.animatedBuild = !edited.client.animatedBuild;
            IntegratedServer host = Minecraft.getInstance().getSingleplayerServer();
            if (host != null) {
                // In single player the config is applied on the server thread.
                host.execute(() -> ConfigManager.apply(edited));
            } else {
                ConfigManager.apply(edited);
            }
        }

        private static boolean creative() {
            Minecraft mc = Minecraft.getInstance();
            // A missing player counts as not creative.
            return mc.player != null && mc.player.isCreative();
        }

        private void link(LedgerBookScreen s, GuiGraphicsExtractor g, Component text,
                          int x, int y, boolean live, int mx, int my) {
            // A disabled link is never highlighted and is drawn in the muted color.
            boolean hovered = live && s.over(mx, my, x, y, 164, ROW);
            if (hovered) g.fill(x - 2, y, x + 164, y + ROW, 0x30465E9C);
            Component shown = hovered ? text.copy().withStyle(style -> style.withUnderlined(true)) : text;
            g.text(s.font(), shown, x, y + 2, live ? 0xFF2E5AA8 : 0xFF7A705C, false);
        }

        @Override
        public boolean click(LedgerBookScreen s, int x, int y, int mx, int my) {
            // The row comes from the pointer's offset, e.g. 25 pixels down gives 25 / 11 = 2,
            // which hides the ghost.
            int row = (my - y) / ROW;
            var ghost = BlueprintGhost.of(blueprint.id()).orElse(null);
            if (ghost == null) {
                // Without a ghost only row 0, the show link, reacts, and the result of showInWorld
                // decides whether the click counts.
                return row == 0 && s.showInWorld();
            }
            // Row 0 (the progress line) and any row past 5 fall to default and report the click
            // unhandled.
            switch (row) {
                case 1 -> s.moveGhost();
                case 2 -> BlueprintGhost.hide();
                case 3 -> s.nextGhostLayers();
                // Creative only, and not while the ghost is following.
                case 4 -> {
                    // The same conditions as the drawn links are checked again here, so hidden or
                    // disabled actions cannot be clicked into effect.
                    if (!creative() || ghost.following()) return false;
                    ghost.buildNow();
                }
                case 5 -> {
                    if (!creative()) return false;
                    toggleBuildStyle();
                }
                default -> { return false; }
            }
            return true;
        }
    }

    /** One line of the material list: up to two items, and how many of each you carry. */
    record MaterialRow(List<BlueprintMaterials.Material> materials) implements LedgerBookScreen.Element {
        /**
         * Two 82-pixel columns fill the 164-pixel page width, like OfferRow.
         */
        private static final int COLUMN_W = 82;

        @Override public int height() { return 20; }

        @Override
        public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            for (int i = 0; i < materials.size(); i++) {
                BlueprintMaterials.Material material = materials.get(i);
                int cellX = x + i * COLUMN_W;
                // A fresh stack is built from the material's item each frame for drawing and the
                // tooltip.
                ItemStack stack = new ItemStack(material.item());
                g.blit(RenderPipelines.GUI_TEXTURED, LedgerBookScreen.TEXTURE, cellX, y + 1,
                        450.0F, 52.0F,
                        18, 18, 512, 256);
                g.item(stack, cellX + 1, y + 2);
                // What you carry, in green when it is enough.
                int have = s.carried(material.item());
                // The count reads carried/needed, green once the player carries enough. For
                // example, 3/8 is red and 8/8 green.
                String count = have + "/" + material.count();
                g.text(s.font(), count, cellX + 22, y + 6,
                        have >= material.count() ? 0xFF2E7D32 : 0xFFA83232, false);
                if (s.over(mx, my, cellX, y + 1, 18, 18)) {
                    // The item's tooltip is copied into a new list before the material line is
                    // added, so the list from itemTooltip is never changed.
                    List<Component> tooltip = new ArrayList<>(s.itemTooltip(stack));
                    tooltip.add(Component.translatable("fairtrade.ledger.blueprint.material",
                            material.count(), have));
                    g.setComponentTooltipForNextFrame(s.font(), tooltip, s.screenX(mx), s.screenY(my));
                }
            }
        }
    }

    /** A warehouse good with its market state. */
    record GoodLine(MarketView.Good good) implements LedgerBookScreen.Element {
        /**
         * 19 pixels fit the 18-pixel slot plus a 1-pixel gap.
         */
        @Override public int height() { return 19; }
        @Override public void draw(LedgerBookScreen s, GuiGraphicsExtractor g, int x, int y, int mx, int my) {
            g.blit(RenderPipelines.GUI_TEXTURED, LedgerBookScreen.TEXTURE,
                    x, y, 450.0F, 52.0F,
                    18, 18, 512, 256);
            g.item(good.item(), x + 1, y + 1);
            MarketMath.Level level = good.marketLevel();
            // Each market level gets its own shade, and the switch covers all four levels.
            int color = switch (level) {
                case DEFICIT -> 0xFF2E7D32;
                case SURPLUS -> 0xFFB8862B;
                case FULL -> 0xFFA83232;
                case NORMAL -> 0xFF3B3326;
            };
            // The line gets the item's name, the days value and the level's label, all in the
            // level's color.
            MutableComponent price = Component.translatable("fairtrade.ledger.village.good",
                    good.item().getHoverName(), good.days(),
                    Component.translatable("fairtrade.ledger.market." + level.key()))
                    .withColor(color);
            // The percentage is appended only when it is non-zero, e.g. -15 adds " -15%".
            if (good.percent() != 0) price.append(" " + signed(good.percent()));
            // The "needed" note is blue; the color is set on the space that carries it.
            if (good.needed()) price.append(Component.literal(" ").append(Component.translatable(
                    "fairtrade.ledger.market.needed")).withColor(0xFF2E5AA8));
            // Wrap beside the slot, at most two lines.
            List<FormattedCharSequence> lines = s.font().split(
                    price, 142);
            // The text wraps in the 142 pixels right of the slot (22 + 142 = 164). At most two
            // lines are drawn, and a single line is lowered 5 pixels to center it.
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                g.text(s.font(), lines.get(i), x + 22,
                        y + (lines.size() > 1 ? i * 9 : 5), color, false);
            }
            // The item tooltip appears only over the 18-pixel slot, not over the text.
            if (s.over(mx, my, x, y, 18, 18)) {
                g.setComponentTooltipForNextFrame(s.font(), s.itemTooltip(good.item()), s.screenX(mx), s.screenY(my));
            }
        }
    }
}
