/*
 * Shows a two-page book of guide, profession, village and blueprint content from one server
 * payload, and lets the player page through it, open entries and control blueprint ghosts. Every
 * change of tab or selected entry calls rebuild, which has LedgerPages feed elements into a Flow;
 * the Flow cuts them into fixed-height pages, and the spread index shows two pages at a time.
 * Drawing and hit tests share book coordinates: mouse positions go through bookX/bookY, using the
 * left, top and scale values that init computes. Static fields carry the tab, spread and
 * selections from one opening to the next: onClose writes them and the constructor reads them
 * back. Blueprint shapes are requested over the network at most once per id per screen and arrive
 * through acceptPlan.
 */
package com.fensalia.fairtrade.client.ledger;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.blueprint.BlueprintShape;
import com.fensalia.fairtrade.blueprint.BlueprintSummary;
import com.fensalia.fairtrade.client.blueprint.BlueprintGhost;
import com.fensalia.fairtrade.client.platform.ClientPlatform;
import com.fensalia.fairtrade.core.Compass;
import com.fensalia.fairtrade.ledger.ProfessionInfo;
import com.fensalia.fairtrade.ledger.VillageInfo;
import com.fensalia.fairtrade.network.BlueprintPlanPayload;
import com.fensalia.fairtrade.network.BlueprintRequestPayload;
import com.fensalia.fairtrade.network.LedgerBookPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * 账本界面：按标签分为指南、职业、村庄、蓝图四部分，两页为一个展开页。
 */
public class LedgerBookScreen extends Screen {
    /**
     * Sizes and offsets below are in unscaled book pixels, and every U/V value indexes into the
     * 512x256 atlas given by TEXTURE_W and TEXTURE_H.
     */
    static final Identifier TEXTURE = FairTrade.id("textures/gui/ledger_book.png");
    static final int TEXTURE_W = 512;
    static final int TEXTURE_H = 256;
    /**
     * The spread image is blitted together with the RIBBON_H strip beneath it, so each frame draws
     * 396x208 texture pixels.
     */
    static final int SPREAD_W = 396;
    static final int SPREAD_H = 200;
    static final int RIBBON_H = 8;
    static final int TAB_W = 26;
    static final int TAB_H = 20;
    /**
     * The selected tab is 3 pixels taller and is also raised by 3, and its sprite row starts at v
     * = TAB_H + 4 = 24.
     */
    static final int TAB_SELECTED_H = 23;
    static final int TAB_U = 404;
    static final int TAB_STEP = 30;
    static final int TAB_LEFT = 14;
    static final int TAB_RISE = 19;
    static final int ARROW_U = 404;
    static final int ARROW_V = 52;
    static final int ARROW_W = 18;
    static final int ARROW_H = 11;
    static final int PHOTO_U = 404;
    static final int PHOTO_V = 84;
    static final int PHOTO_W = 64;
    static final int PHOTO_H = 80;
    static final int SLOT_U = 450;
    static final int SLOT_V = 52;
    /** 照片用假村民的负 id 起点，避开真实实体 id。 */
    static final int PHOTO_ID = -1_000_000;
    /**
     * Text columns start at x 20 on the left page and x 218 on the right, each 164 wide; the text
     * area runs from y 17 to 174, so a page holds 157 pixels, or 17 lines of LINE_H.
     */
    static final int LEFT_TEXT_X = 20;
    static final int RIGHT_TEXT_X = 218;
    static final int TEXT_W = 164;
    static final int TEXT_TOP = 17;
    static final int TEXT_BOTTOM = 174;
    /**
     * Arrows sit just below the text area, and page numbers are drawn 2 pixels lower, at y 180.
     */
    static final int ARROW_Y = 178;
    static final int INK = 0xFF3B3326;
    static final int INK_MUTED = 0xFF7A705C;
    static final int HEADING = 0xFF25306A;
    static final int LINK = 0xFF2E5AA8;
    static final int GOOD = 0xFF2E7D32;
    static final int MUST = 0xFFB8862B;
    static final int BAD = 0xFFA83232;
    static final int LINE_H = 9;
    /**
     * Unlike the opaque ink colours, HOVER has alpha 0x30, so it tints what lies under it instead
     * of hiding it.
     */
    static final int HOVER = 0x30465E9C;

    // 跨次打开记忆：上次的标签、页码与所看条目，重开时接着翻。
    private static Tab lastTab = Tab.GUIDE;
    private static @Nullable Identifier lastProfession;
    private static int lastSpread;
    /**
     * -1 means no villager was open, which is the same value villagerShown and parseId use.
     */
    private static int lastVillager = -1;
    private static @Nullable Identifier lastBlueprint;
    private static int lastLayer;

    /**
     * The payload is only read; every page is rebuilt from it.
     */
    private final LedgerBookPayload data;
    /**
     * Fake villagers for photo frames, created lazily per profession; the map's size also chooses
     * each new one's negative id.
     */
    private final Map<Identifier, Villager> photos = new HashMap<>();
    /**
     * Shapes received through acceptPlan, keyed by blueprint id; requested holds every id already
     * asked for, so a missing shape is never requested twice from the same screen.
     */
    private final Map<Identifier, BlueprintShape> plans = new HashMap<>();
    private final Set<Identifier> requested = new HashSet<>();

    private Tab tab = lastTab;
    private @Nullable ProfessionInfo profession;
    private VillageInfo.@Nullable Villager villager;
    private @Nullable BlueprintSummary blueprint;
    /**
     * Current blueprint layer, kept within 0..height-1 once the shape is known.
     */
    private int layer;
    /**
     * Spread n shows pages 2n and 2n+1.
     */
    private int spread;
    /**
     * Stays empty until init runs rebuild; spreadCount still reports 1 in that state.
     */
    private List<Page> pages = List.of();

    // 缩放：窗口放不下整本书时等比缩小；left／top 是书在屏幕上的左上角。
    private float scale = 1.0F;
    private int left;
    private int top;

    public LedgerBookScreen(LedgerBookPayload data) {
        super(Component.translatable("item.fairtrade.ledger"));
        this.data = data;
        // open 为空时接着上次的职业页；找不到的 id 退回职业目录。
        profession = find(data.open().isEmpty() ? lastProfession : Identifier.tryParse(data.open()));
        // The tab switches only for a known profession; an unknown id leaves the remembered tab,
        // with the profession catalogue if that tab is PROFESSIONS.
        if (!data.open().isEmpty() && profession != null) {
            tab = Tab.PROFESSIONS;
        }
        // The villager and blueprint come from memory whatever open holds; an id no longer in the
        // payload gives null, which shows that tab's catalogue.
        villager = findVillager(lastVillager);
        blueprint = findBlueprint(lastBlueprint);
        // The remembered layer is not clamped here; acceptPlan clamps it once the shape arrives.
        layer = lastLayer;
        // open 为 "villager:<id>" 时直接打开该村民的详情页。
        if (data.open().startsWith("villager:")) {
            tab = Tab.VILLAGE;
            profession = null;
            // A malformed id becomes -1, so unless some listing carries that id the village
            // catalogue opens.
            villager = findVillager(parseId(data.open().substring("villager:".length())));
        }
        // Any explicit open request starts at the first spread, and only a plain reopen resumes
        // lastSpread; rebuild later clamps either value to the real page count.
        spread = data.open().isEmpty() ? lastSpread : 0;
    }

    /** 解析实体 id，格式不对时返回 -1。 */
    private static int parseId(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private VillageInfo.@Nullable Villager findVillager(int entityId) {
        // Linear search of the payload's villagers; if two share an id, the first one wins.
        return data.village().villagers().stream()
                .filter(v -> v.listing().entityId() == entityId).findFirst().orElse(null);
    }

    private @Nullable BlueprintSummary findBlueprint(@Nullable Identifier id) {
        // A null id returns early, so a book never opened on a blueprint skips the search.
        return id == null ? null : data.blueprints().stream()
                .filter(b -> b.id().equals(id)).findFirst().orElse(null);
    }

    /**
     * Declaration order fixes each tab's x position (ordinal times TAB_STEP) as well as iteration
     * order; key drives both the translation key and openTab.
     */
    enum Tab {
        GUIDE("guide", Items.BOOK),
        PROFESSIONS("professions", Items.EMERALD),
        VILLAGE("village", Items.BELL),
        BLUEPRINTS("blueprints", Items.FILLED_MAP);

        final String key;
        final ItemStack icon;

        Tab(String key, Item icon) {
            this.key = key;
            this.icon = new ItemStack(icon);
        }
    }

    @Override
    protected void init() {
        // 书连同标签和页码所需的最小空间。
        int needW = SPREAD_W + 8;
        int needH = SPREAD_H + TAB_SELECTED_H / 2 + 24;
        scale = Math.min(1f, Math.min((float) width / needW, (float) height / needH));
        left = Math.round((width - SPREAD_W * scale) / 2f);
        top = Math.round((height - 189.0F * scale) / 2f);
        // init runs again on resize, so laying out here re-clamps the spread for the current page
        // list.
        rebuild();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the book is open.
        return false;
    }

    @Override
    public void onClose() {
        // showInWorld and moveGhost also close through here, so the state they leave behind is
        // remembered as well.
        lastTab = tab;
        lastProfession = profession != null ? profession.id() : null;
        lastSpread = spread;
        lastVillager = villager != null ? villager.listing().entityId() : -1;
        lastBlueprint = blueprint != null ? blueprint.id() : null;
        lastLayer = layer;
        super.onClose();
    }

    // ——供外部读写书的状态——

    /** 当前标签 key。 */
    public String tabKey() {
        return tab.key;
    }

    /** { 当前展开页, 展开页总数 }。 */
    public int[] spreads() {
        return new int[]{spread, spreadCount()};
    }

    /** 切到指定标签的目录并回到第一页。 */
    public void openTab(String key) {
        // An unknown key matches no tab and changes nothing; a match clears all three selections,
        // so the chosen tab shows its catalogue. No sound plays here, so mouseClicked adds one.
        for (Tab candidate : Tab.values()) {
            if (candidate.key.equals(key)) {
                tab = candidate;
                profession = null;
                villager = null;
                blueprint = null;
                spread = 0;
                rebuild();
            }
        }
    }

    /** 直接打开某个职业页；未知 id 时留在当前页不动。 */
    public void openProfession(Identifier id) {
        // Villager and blueprint selections are kept, so switching back to those tabs still shows
        // the same entries.
        ProfessionInfo info = find(id);
        if (info != null) {
            tab = Tab.PROFESSIONS;
            profession = info;
            spread = 0;
            rebuild();
        }
    }

    /** 按方向翻页（夹到边界，越界不响）。 */
    public void turn(int direction) {
        // Example: with 3 spreads and spread at 2, turning +1 clamps back to 2, so nothing changes
        // and no sound plays; a step of any size clamps the same way.
        int next = Math.clamp(spread + direction, 0, spreadCount() - 1);
        if (next != spread) {
            spread = next;
            playPageSound();
        }
    }

    private @Nullable ProfessionInfo find(@Nullable Identifier id) {
        return id == null ? null : data.professions().stream()
                .filter(p -> p.id().equals(id)).findFirst().orElse(null);
    }

    private int spreadCount() {
        // Rounds up so that an odd last page still gets its own spread: 5 pages give 3 spreads,
        // and 0 pages still count as 1.
        return Math.max(1, (pages.size() + 1) / 2);
    }

    /**
     * Lays out either the catalogue or the detail view, depending on whether the current tab has a
     * selection; the blueprint detail view also starts a shape request if none is known.
     */
    private void rebuild() {
        Flow flow = new Flow(font);
        switch (tab) {
            case GUIDE -> LedgerPages.guide(this, flow);
            case PROFESSIONS -> {
                if (profession != null) LedgerPages.profession(this, flow, profession);
                else LedgerPages.professions(this, flow, data.professions());
            }
            case VILLAGE -> {
                if (villager != null) LedgerPages.villager(this, flow, villager);
                else LedgerPages.village(this, flow, data.village());
            }
            case BLUEPRINTS -> {
                if (blueprint != null) {
                    requestPlan(blueprint.id());
                    LedgerPages.blueprint(this, flow, blueprint);
                } else {
                    LedgerPages.blueprints(this, flow, data.blueprints());
                }
            }
            default -> {
            }
        }
        pages = flow.pages();
        // spread may come from memory or from a longer earlier layout, so it is pulled back into
        // range here.
        spread = Math.clamp(spread, 0, spreadCount() - 1);
    }

    /** 跳到含指定页的展开页。 */
    void jumpToPage(int page) {
        // Page 5 falls in spread 2, because spread n holds pages 2n and 2n+1; the sound plays even
        // when the spread does not change.
        spread = Math.clamp(page / 2, 0, spreadCount() - 1);
        playPageSound();
    }

    /** 切到村庄标签并打开该村民的详情页；未知 id 时不动。 */
    public void openVillager(int entityId) {
        // The blueprint selection is kept, the same way openProfession keeps the others.
        VillageInfo.Villager found = findVillager(entityId);
        if (found != null) {
            tab = Tab.VILLAGE;
            profession = null;
            villager = found;
            spread = 0;
            rebuild();
        }
    }

    /**
     * Leaves the detail view for the village catalogue at its first spread, with a page sound.
     */
    void backToVillage() {
        villager = null;
        spread = 0;
        rebuild();
        playPageSound();
    }

    public int villagerShown() {
        // -1 while the village catalogue, or any other tab, is showing.
        return villager != null ? villager.listing().entityId() : -1;
    }

    /** 切到蓝图标签并打开该蓝图页；层号沿用已有幻影的层。 */
    public void openBlueprint(Identifier id) {
        BlueprintSummary found = findBlueprint(id);
        if (found != null) {
            tab = Tab.BLUEPRINTS;
            profession = null;
            villager = null;
            blueprint = found;
            // With no ghost for this id, the layer starts at 0.
            layer = BlueprintGhost.of(id).map(BlueprintGhost::layer).orElse(0);
            spread = 0;
            rebuild();
        }
    }

    void backToBlueprints() {
        blueprint = null;
        spread = 0;
        rebuild();
        playPageSound();
    }

    public @Nullable Identifier blueprintShown() {
        return blueprint != null ? blueprint.id() : null;
    }

    /**
     * requested.add runs before canSend, so an id is marked even when the channel cannot send, and
     * it is not retried while this screen stays open.
     */
    private void requestPlan(Identifier id) {
        if (!plans.containsKey(id) && requested.add(id)
                && ClientPlatform.INSTANCE.canSend(BlueprintRequestPayload.TYPE)) {
            ClientPlatform.INSTANCE.send(new BlueprintRequestPayload(id));
        }
    }

    public void acceptPlan(BlueprintPlanPayload payload) {
        // A new shape replaces any earlier one for the same id.
        plans.put(payload.id(), payload.shape());
        // The clamp runs for whichever blueprint the shape belongs to; for example, height 4 with
        // layer 7 gives layer 3.
        layer = Math.clamp(layer, 0, payload.shape().height() - 1);
    }

    public @Nullable BlueprintShape plan(Identifier id) {
        return plans.get(id);
    }

    public int layer() {
        return layer;
    }

    /** 改当前层，并让该蓝图的幻影同步到同一层。 */
    public void changeLayer(int direction) {
        BlueprintShape shape = blueprint != null ? plans.get(blueprint.id()) : null;
        // Does nothing until a blueprint is open and its shape has arrived.
        if (shape == null) return;
        int next = Math.clamp(layer + direction, 0, shape.height() - 1);
        // Stepping past the top or bottom layer is silent.
        if (next == layer) return;
        layer = next;
        BlueprintGhost.of(blueprint.id()).ifPresent(ghost -> ghost.setLayer(next));
        // forUI takes pitch then volume, so this is a high, quiet cartography sound that tells
        // layer steps apart from page turns.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, 1.6F, 0.25F));
    }

    public boolean showInWorld() {
        // Returns false without closing while the shape is unknown, so the caller can leave the
        // page as it is.
        BlueprintShape shape = blueprint != null ? plans.get(blueprint.id()) : null;
        if (shape == null) return false;
        BlueprintGhost.show(blueprint.id(), LedgerPages.blueprintName(blueprint), shape);
        onClose();
        return true;
    }

    void moveGhost() {
        // Hands control to the current ghost's move, then closes the book, saving its state.
        BlueprintGhost.current().move();
        onClose();
    }

    void nextGhostLayers() {
        // Pushes the book's layer into the ghost first, so nextLayers steps from what the player
        // sees, then reads the ghost's resulting layer back.
        BlueprintGhost ghost = BlueprintGhost.current();
        ghost.setLayer(layer);
        ghost.nextLayers();
        layer = ghost.layer();
    }

    int carried(Item item) {
        // Adds up stack counts of the item across every slot in the inventory; returns 0 when
        // there is no player.
        if (minecraft.player == null) return 0;
        Inventory inventory = minecraft.player.getInventory();
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    /**
     * Leaves the profession detail view for the catalogue at its first spread, with a page sound.
     */
    void backToProfessions() {
        profession = null;
        spread = 0;
        rebuild();
        playPageSound();
    }

    LedgerBookPayload data() {
        // Lets page builders read the same snapshot the screen was opened with.
        return data;
    }

    private void playPageSound() {
        // Plays the standard page-turn sound at pitch 1.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1f));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order: unselected tabs, then the book texture over their lower edges, then the
        // selected tab on top, then page contents and arrows, all inside the scaled matrix.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // 鼠标换算成书内坐标做命中判定，绘制则进缩放矩阵。
        int bookX = bookX(mouseX);
        int bookY = bookY(mouseY);
        graphics.pose().pushMatrix();
        graphics.pose().translate(left, top);
        graphics.pose().scale(scale, scale);
        drawTabs(graphics, bookX, bookY, true);
        graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, 0, 0, 0, 0,
                SPREAD_W, SPREAD_H + RIBBON_H, TEXTURE_W, TEXTURE_H);
        drawTabs(graphics, bookX, bookY, false);
        List<Photo> photosToDraw = new ArrayList<>();
        for (int side = 0; side < 2; side++) {
            // When the page count is odd, the last spread's right side has no page, so the loop
            // stops early.
            int index = spread * 2 + side;
            if (index >= pages.size()) break;
            Page page = pages.get(index);
            int x = side == 0 ? LEFT_TEXT_X : RIGHT_TEXT_X;
            for (Placed placed : page.elements()) {
                placed.element().draw(this, graphics, x, TEXT_TOP + placed.y(), bookX, bookY);
                // Photos are only collected here, because their models must be drawn after the
                // matrix is popped.
                if (placed.element() instanceof LedgerPages.PhotoBlock photo) {
                    photosToDraw.add(new Photo(photo.profession(), photo.entityId(),
                            x, TEXT_TOP + placed.y()));
                }
            }
            String number = String.valueOf(index + 1);
            // Numbers are 1-based; the right one is right-aligned, so a number of width w sits at
            // x 360 - w.
            int numberX = side == 0 ? LEFT_TEXT_X + 22 : RIGHT_TEXT_X + TEXT_W - 22 - font.width(number);
            graphics.text(font, number, numberX, ARROW_Y + 2, INK_MUTED, false);
        }
        drawArrows(graphics, bookX, bookY);
        graphics.pose().popMatrix();

        // 村民在缩放矩阵之外按屏幕坐标画，各自裁剪到自己的照片框。
        for (Photo photo : photosToDraw) drawVillager(graphics, photo, mouseX, mouseY);
    }

    /**
     * Called twice per frame: with behind true it draws only unselected tabs, with behind false
     * only the selected one.
     */
    private void drawTabs(GuiGraphicsExtractor graphics, int bookX, int bookY, boolean behind) {
        for (Tab candidate : Tab.values()) {
            boolean selected = candidate == tab;
            if (selected == behind) continue;
            int x = TAB_LEFT + candidate.ordinal() * TAB_STEP;
            int height = selected ? TAB_SELECTED_H : TAB_H;
            int y = -TAB_RISE - (selected ? 3 : 0);
            graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y,
                    TAB_U, selected ? TAB_H + 4 : 0, TAB_W, height, TEXTURE_W, TEXTURE_H);
            graphics.item(candidate.icon, x + 5, y + (selected ? 3 : 2));
            if (overTab(candidate, bookX, bookY)) {
                Component name = Component.translatable("fairtrade.ledger.tab." + candidate.key);
                // The tooltip is positioned in screen coordinates, so the mouse's book coordinates
                // are mapped back.
                graphics.setComponentTooltipForNextFrame(
                        font, List.of(name), screenX(bookX), screenY(bookY));
            }
        }
    }

    private void drawArrows(GuiGraphicsExtractor graphics, int bookX, int bookY) {
        // Each arrow appears only when there is somewhere to go; the hovered sprite sits ARROW_H +
        // 3 rows lower, and the forward sprite sits ARROW_W + 4 to the right.
        if (spread > 0) {
            int x = LEFT_TEXT_X;
            boolean hovered = over(bookX, bookY, x, ARROW_Y, ARROW_W, ARROW_H);
            graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, ARROW_Y,
                    ARROW_U, ARROW_V + (hovered ? ARROW_H + 3 : 0),
                    ARROW_W, ARROW_H, TEXTURE_W, TEXTURE_H);
        }
        if (spread < spreadCount() - 1) {
            int x = RIGHT_TEXT_X + TEXT_W - ARROW_W;
            boolean hovered = over(bookX, bookY, x, ARROW_Y, ARROW_W, ARROW_H);
            graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, ARROW_Y,
                    ARROW_U + ARROW_W + 4, ARROW_V + (hovered ? ARROW_H + 3 : 0),
                    ARROW_W, ARROW_H, TEXTURE_W, TEXTURE_H);
        }
    }

    private void drawVillager(GuiGraphicsExtractor graphics, Photo photo, int mouseX, int mouseY) {
        // Uses the live villager in the client level when the id is non-negative and resolves to a
        // Villager; otherwise it uses the fake villager for the profession, and with neither it
        // draws nothing.
        Villager villager = photo.entityId() >= 0 && minecraft.level != null
                && minecraft.level.getEntity(photo.entityId()) instanceof Villager real ? real
                : photo.profession() != null ? photos.computeIfAbsent(photo.profession(), this::villager) : null;
        if (villager == null) return;
        // The model is clipped to the frame inset by 4 pixels on three sides and 6 at the bottom,
        // and its size scales with the book, never below 1.
        int x0 = screenX(photo.x() + 4);
        int y0 = screenY(photo.y() + 4);
        int x1 = screenX(photo.x() + PHOTO_W - 4);
        int y1 = screenY(photo.y() + PHOTO_H - 6);
        InventoryScreen.extractEntityInInventoryFollowsMouse(
                graphics, x0, y0, x1, y1, Math.max(1, Math.round(30 * scale)),
                0.0625F, mouseX, mouseY, villager);
    }

    /**
     * computeIfAbsent stores nothing when this returns null, so creation is retried on later
     * frames once a level exists.
     */
    private @Nullable Villager villager(Identifier profession) {
        if (minecraft.level == null) return null;
        Villager villager = EntityTypes.VILLAGER.create(minecraft.level, EntitySpawnReason.LOAD);
        if (villager == null) return null;
        // 照片村民不进世界，用负 id 避开真实实体。
        villager.setId(PHOTO_ID - photos.size());
        try {
            villager.setVillagerData(villager.getVillagerData().withProfession(
                    minecraft.level.registryAccess(),
                    ResourceKey.create(Registries.VILLAGER_PROFESSION, profession)));
        } catch (RuntimeException e) {
            // 职业设不上时照样显示，不让账本崩溃。
            FairTrade.debug("Ledger photo without profession {}: {}", profession, e.toString());
        }
        return villager;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int bookX = bookX(event.x());
        int bookY = bookY(event.y());
        for (Tab candidate : Tab.values()) {
            if (overTab(candidate, bookX, bookY)) {
                if (candidate != tab) {
                    openTab(candidate.key);
                    playPageSound();
                }
                return true;
            }
        }
        if (spread > 0 && over(bookX, bookY, LEFT_TEXT_X, ARROW_Y, ARROW_W, ARROW_H)) {
            turn(-1);
            return true;
        }
        if (spread < spreadCount() - 1
                && over(bookX, bookY, RIGHT_TEXT_X + TEXT_W - ARROW_W, ARROW_Y, ARROW_W, ARROW_H)) {
            turn(1);
            return true;
        }
        for (int side = 0; side < 2; side++) {
            int index = spread * 2 + side;
            if (index >= pages.size()) break;
            int x = side == 0 ? LEFT_TEXT_X : RIGHT_TEXT_X;
            for (Placed placed : pages.get(index).elements()) {
                int y = TEXT_TOP + placed.y();
                // Each element's hit box spans the full text width, whatever it draws; a click
                // returning false falls through to the next element and finally to super.
                if (over(bookX, bookY, x, y, TEXT_W, placed.element().height())
                        && placed.element().click(this, x, y, bookX, bookY)) return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Over a plan view, scrolling up raises the layer; anywhere else, scrolling down turns
        // forward and scrolling up turns back.
        if (scrollY != 0 && elementAt(bookX(x), bookY(y)) instanceof LedgerPages.PlanView) {
            changeLayer(scrollY > 0 ? 1 : -1);
            return true;
        }
        if (scrollY != 0) {
            turn(scrollY < 0 ? 1 : -1);
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // O and N turn forward, P and K turn back, R and Q change layers only when a blueprint is
        // open, and every other key, Escape included, goes to super.
        int key = event.key();
        if (key == GLFW.GLFW_KEY_O || key == GLFW.GLFW_KEY_N) {
            turn(1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_P || key == GLFW.GLFW_KEY_K) {
            turn(-1);
            return true;
        }
        if (blueprint != null && (key == GLFW.GLFW_KEY_R || key == GLFW.GLFW_KEY_Q)) {
            changeLayer(key == GLFW.GLFW_KEY_R ? 1 : -1);
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Returns the first element whose full-width box holds the point, checking the left page
     * before the right, or null.
     */
    private @Nullable Element elementAt(int bookX, int bookY) {
        for (int side = 0; side < 2; side++) {
            int index = spread * 2 + side;
            if (index >= pages.size()) break;
            int x = side == 0 ? LEFT_TEXT_X : RIGHT_TEXT_X;
            for (Placed placed : pages.get(index).elements()) {
                if (over(bookX, bookY, x, TEXT_TOP + placed.y(), TEXT_W, placed.element().height())) {
                    return placed.element();
                }
            }
        }
        return null;
    }

    private boolean overTab(Tab candidate, int bookX, int bookY) {
        int x = TAB_LEFT + candidate.ordinal() * TAB_STEP;
        // Both tab states use a 22-pixel-high hit box; the selected one is shifted up by 3 to
        // match its drawing.
        int y = -TAB_RISE - (candidate == tab ? 3 : 0);
        return over(bookX, bookY, x, y, TAB_W, 22);
    }

    boolean over(int bookX, int bookY, int x, int y, int w, int h) {
        // Half-open bounds: x and y are inside, but x + w and y + h are not.
        return bookX >= x && bookX < x + w && bookY >= y && bookY < y + h;
    }

    private int bookX(double screenX) {
        // floor instead of truncation keeps points just left of the book negative: -0.67 truncates
        // to 0, which is inside, while floor gives -1.
        return (int) Math.floor((screenX - left) / scale);
    }

    private int bookY(double screenY) {
        return (int) Math.floor((screenY - top) / scale);
    }

    int screenX(int bookX) {
        // Rounds to the nearest screen pixel, the inverse of bookX.
        return Math.round(left + bookX * scale);
    }

    int screenY(int bookY) {
        return Math.round(top + bookY * scale);
    }

    /** 玩家到该位置的水平距离和方位。 */
    Component distance(BlockPos pos) {
        if (minecraft.player == null) return Component.empty();
        // Measured from the block's centre, ignoring height; for example, dx 3 and dz 4 give 5,
        // and the compass key comes from the same offsets.
        double dx = pos.getX() + .5 - minecraft.player.getX();
        double dz = pos.getZ() + .5 - minecraft.player.getZ();
        return Component.translatable("fairtrade.board.distance", Math.round(Math.sqrt(dx * dx + dz * dz)),
                Component.translatable("fairtrade.compass.short." + Compass.of(dx, dz).key()));
    }

    Font font() {
        // Exposes the screen font to page builders.
        return font;
    }

    List<Component> itemTooltip(ItemStack stack) {
        // Builds the standard item tooltip using this screen's Minecraft instance.
        return Screen.getTooltipFromItem(minecraft, stack);
    }

    /**
     * height drives both Flow layout and hit boxes; draw receives its page position and the mouse
     * in book coordinates; the default click returns false so the click passes on.
     */
    interface Element {
        int height();

        void draw(LedgerBookScreen screen, GuiGraphicsExtractor graphics, int x, int y, int bookX, int bookY);

        default boolean click(LedgerBookScreen screen, int x, int y, int mouseX, int mouseY) {
            return false;
        }
    }

    /**
     * y is measured from TEXT_TOP on the page.
     */
    record Placed(Element element, int y) {
    }

    record Page(List<Placed> elements) {
    }

    /**
     * x and y are book coordinates of the frame's top left, converted to screen coordinates when
     * drawn.
     */
    private record Photo(@Nullable Identifier profession, int entityId, int x, int y) {
    }

    /**
     * Stacks elements down the current page, with y as the offset used so far, and starts a new
     * page when the next element would pass the 157-pixel text height.
     */
    static final class Flow {
        private final Font font;
        private final List<Page> pages = new ArrayList<>();
        private List<Placed> current = new ArrayList<>();
        private int y;

        Flow(Font font) {
            this.font = font;
        }

        Font font() {
            return font;
        }

        void add(Element element) {
            // 标题后还要放得下两行，否则换页，免得标题孤零零留在页底。
            boolean title = element instanceof LedgerPages.Heading || element instanceof LedgerPages.SubHeading;
            int needs = element.height() + (title ? LINE_H * 2 : 0);
            // Example: a heading at y 140 needs its height plus 18, and 140 + 18 > 157, so it
            // always moves to a new page; the y > 0 check lets an element taller than a page sit
            // alone on an empty page.
            if (y > 0 && y + needs > TEXT_BOTTOM - TEXT_TOP) breakPage();
            current.add(new Placed(element, y));
            y += element.height();
        }

        void text(Component text, int color) {
            // Wraps to the page width and adds each line as its own element, so page breaks can
            // fall between lines of one paragraph.
            for (FormattedCharSequence line : font.split(text, TEXT_W)) add(new LedgerPages.Line(line, color));
        }

        void bullet(Component prefix, int prefixColor, Component text, int color) {
            // Example: a prefix 20 pixels wide gives an indent of 24 and wraps the text at 140;
            // the indent is at least 12, and only the first line carries the prefix.
            int indent = Math.max(LINE_H + 3, font.width(prefix) + 4);
            List<FormattedCharSequence> lines = font.split(text, TEXT_W - indent);
            for (int i = 0; i < lines.size(); i++) {
                add(new LedgerPages.Bullet(i == 0 ? prefix : null, prefixColor, lines.get(i), color, indent));
            }
        }

        void gap(int height) {
            // A gap at the top of a page is dropped, and one past the bottom is capped there, so
            // the next add breaks the page.
            if (y > 0) y = Math.min(y + height, TEXT_BOTTOM - TEXT_TOP);
        }

        void breakPage() {
            // An empty page is not stored, so repeated breaks never add blank pages.
            if (!current.isEmpty()) pages.add(new Page(List.copyOf(current)));
            current = new ArrayList<>();
            y = 0;
        }

        void breakSpread() {
            breakPage();
            // Pads with a blank page so the next content starts on the left of a new spread; 3
            // finished pages become 4.
            if (pages.size() % 2 == 1) pages.add(new Page(List.of()));
        }

        /**
         * Index the page now being filled will get once it is flushed.
         */
        int page() {
            return pages.size();
        }

        List<Page> pages() {
            // Flushes the page in progress; the result always has at least one page, so a second
            // call adds nothing.
            breakPage();
            return pages.isEmpty() ? List.of(new Page(List.of())) : List.copyOf(pages);
        }
    }

    static List<MerchantOffer> offers(List<MerchantOffer> all, int from, int count) {
        // Returns a view over all, with the count trimmed at the end: size 10, from 8 and count 5
        // give offers 8 and 9.
        return all.subList(from, Math.min(all.size(), from + count));
    }
}
