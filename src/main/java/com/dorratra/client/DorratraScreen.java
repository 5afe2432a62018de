/*
 * Draws and runs the client control screen for one Dorratra: a left panel with four tabs (status,
 * job, area, DJ) next to the Dorratra's storage, its special slots and the player inventory. On every
 * frame extractLabels clears the hit list, and the current tab's draw method fills it again,
 * adding a Hit rectangle for each button with an optional action and tooltip. extractRenderState
 * then uses those rectangles for tooltips, and mouseClicked runs the first action under the
 * cursor. Actions send a DorratraCommandPayload with a command number and value, or a RenamePayload
 * from the inline name box. On the client the only entity state changed here is the area preview
 * time. The chosen tab is static, so it stays the same the next time the screen opens.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.DorratraClientConfig;
import com.dorratra.DorratraConfig;
import com.dorratra.compat.BlueprintCompat;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.CourierMode;
import com.dorratra.entity.DamageLog;
import com.dorratra.entity.DigFilter;
import com.dorratra.entity.Dj;
import com.dorratra.entity.JobType;
import com.dorratra.entity.MineMode;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;
import com.dorratra.entity.WorkArea;
import com.dorratra.item.ChipItem;
import com.dorratra.item.ChipType;
import com.dorratra.menu.DorratraMenu;
import com.dorratra.network.DorratraCommandPayload;
import com.dorratra.network.DummyLogPayload;
import com.dorratra.network.RenamePayload;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class DorratraScreen extends AbstractContainerScreen<DorratraMenu> {

    /**
     * The order matters: selectTab indexes these by ordinal, and drawTabs lays them out left to
     * right in this order.
     */
    private enum Tab {STATUS, JOB, AREA, DJ}

    /**
     * This is static, so every instance shares it and the last tab shown is the one a new screen
     * opens on.
     */
    private static Tab tab = Tab.STATUS;

    /**
     * The index must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException from the
     * values() lookup.
     */
    static void selectTab(int index) {
        tab = Tab.values()[index];
    }

    /**
     * The rectangle is relative to the GUI origin (leftPos, topPos). A null action makes it a
     * tooltip-only area, and a null tip makes it a button without a tooltip.
     */
    private record Hit(int x, int y, int w, int h, Runnable action, Component tip) {
        boolean contains(double mx, double my) {
            // The bounds are half-open: a hit at x 10 with width 20 covers columns 10 through 29,
            // so buttons that touch do not overlap.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * This list is rebuilt on every frame that has a Dorratra. Both tooltips and clicks take the
     * first match, so when areas overlap, the one added earlier wins.
     */
    private final List<Hit> hits = new ArrayList<>();

    /**
     * These hold the last cursor position in screen coordinates. hover() reads them while labels
     * are drawn.
     */
    private int mouseX, mouseY;

    /**
     * init() creates this box, and it stays hidden until a rename starts. Its visibility alone
     * marks the renaming state.
     */
    @Nullable
    private EditBox nameBox;

    /**
     * These give the tab panel rectangle relative to the GUI origin. Its bottom edge, PANEL_Y +
     * PANEL_H = 221, is the limit used by helpIfFits, the dummy log and the chip list.
     */
    private static final int PANEL_X = 7, PANEL_Y = 7, PANEL_W = 108, PANEL_H = 214;
    /**
     * These set the job tab layout: the height of the model stage, the height of each job cell,
     * and four cells per grid row.
     */
    private static final int STAGE_H = 52, CELL_H = 20, COLS = 4;

    public DorratraScreen(DorratraMenu menu, Inventory inv, Component title) {
        // The 297 × 228 image size decides leftPos and topPos, and every relative coordinate in
        // this class is measured from that origin.
        super(menu, inv, title, 297, 228);
        // This moves the player-inventory title over the right-hand column, just above the player
        // slots drawn at y 146.
        this.inventoryLabelX = 128;
        this.inventoryLabelY = 135;
    }

    // --------------------------------------------------------------- tabs + actions

    private void send(int command, int value) {
        // If the entity is gone on the client, the command is dropped without a message.
        DorratraEntity dorratra = menu.dorratra();
        if (dorratra != null)
            ClientPacketDistributor.sendToServer(new DorratraCommandPayload(dorratra.getId(), command, value));
    }

    // ------------------------------------------------------------------- frame

    private DorratraUi.Theme theme() {
        // The theme follows the Dorratra's chosen look, and DEFAULT is used when there is no entity.
        // The drawing code calls this many times per frame.
        DorratraEntity dorratra = menu.dorratra();
        return dorratra != null ? DorratraUi.Theme.of(dorratra.getLook()) : DorratraUi.Theme.DEFAULT;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // This is written on every frame so the static menu flag always matches the tab on screen.
        DorratraMenu.djTabOpen = tab == Tab.DJ;
        // The cursor is stored before super draws the background and labels, so hover() checks
        // during those calls use this frame's position.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        double rx = mouseX - this.leftPos, ry = mouseY - this.topPos;
        // The hit list was just rebuilt inside the super call, so these rectangles match what was
        // drawn this frame.
        for (Hit hit : hits) {
            // Hits without a tip are skipped, so a button with no tooltip does not block a
            // tooltip-only area beneath it.
            if (hit.tip != null && hit.contains(rx, ry)) {
                g.setTooltipForNextFrame(this.font,
                        this.font.split(hit.tip, 170), mouseX, mouseY);
                break;
            }
        }
        // The tab check is needed because dummyRows is only cleared and refilled while the job tab
        // draws. On other tabs it would still hold rows from an earlier frame.
        if (tab == Tab.JOB) {
            for (DummyRow row : dummyRows) {
                if (!row.contains(rx, ry)) continue;
                g.setTooltipForNextFrame(this.font,
                        row.tip.stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
                break;
            }
        }
        // Hints on the Dorratra's empty special slots.
        if (this.hoveredSlot == null || this.hoveredSlot.hasItem() || !menu.getCarried().isEmpty()) return;
        // These are menu slot indices past the 36 storage slots (0–35). 39 to 42 is the same range
        // that chips() scans. Any other slot, including the player's, gets no hint.
        String key = switch (this.hoveredSlot.index) {
            case DorratraMenu.TOOL -> "dorratra.ui.hint.tool";
            case DorratraMenu.FUEL -> "dorratra.ui.hint.fuel";
            case DorratraMenu.DRIVE -> "dorratra.ui.hint.drive";
            case DorratraMenu.CHIPS, DorratraMenu.CHIPS + 1, DorratraMenu.CHIPS + 2, DorratraMenu.CHIPS + 3 -> "dorratra.ui.hint.chip";
            case DorratraMenu.DISC -> "dorratra.ui.hint.disc";
            default -> null;
        };
        if (key != null)
            g.setTooltipForNextFrame(this.font, this.font.split(Component.translatable(key), 160), mouseX, mouseY);
    }

    // -------------------------------------------------------------- background

    private int chips(ChipType type) {
        // This counts slots, not items, so the result is 0 to 4 whatever the stack sizes are.
        int n = 0;
        for (int i = DorratraMenu.CHIPS; i < DorratraMenu.DISC; i++)
            if (menu.getSlot(i).getItem().getItem() instanceof ChipItem chip
                    && chip.type() == type)
                n++;
        return n;
    }

    /** Selectable workspace size in blocks, at the current range-chip count. */
    private int maxAreaSide() {
        // Each range chip adds another AREA_SIZE. For example, with AREA_SIZE 16 and two range
        // chips: 16 × (1 + 2) = 48 blocks.
        return DorratraConfig.AREA_SIZE.get() * (1 + chips(ChipType.RANGE));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        super.extractBackground(g, mx, my, partialTick);
        int x = this.leftPos, y = this.topPos;

        DorratraUi.casing(g, theme(), x, y, this.imageWidth, this.imageHeight);
        // The tab panel is drawn on top of the casing, so the casing must come first.
        DorratraUi.screen(g, theme(), x + PANEL_X, y + PANEL_Y, PANEL_W, PANEL_H);

        // Dorratra inventory: slots past the open count are drawn locked.
        int open = menu.openSlots();
        // The storage grid is 4 rows of 9 at an 18-pixel pitch from (128, 18). For example, i = 10
        // is column 1, row 1, at (146, 36). Indices at or above openSlots() are drawn as locked.
        for (int i = 0; i < 36; i++) {
            int sx = x + 128 + (i % 9) * 18;
            int sy = y + 18 + (i / 9) * 18;
            if (i < open) DorratraUi.slot(g, theme(), sx, sy);
            else DorratraUi.lockedSlot(g, theme(), sx, sy);
        }

        // Disc slot, only on the DJ tab.
        if (tab == Tab.DJ) DorratraUi.slot(g, theme(), x + 12, y + 101);
        // Tool, fuel, drive and chip slots.
        DorratraUi.slot(g, theme(), x + 128, y + 102);
        // The tool, fuel and drive slots sit 24 pixels apart. The four chip slots then follow from
        // x 200 at an 18-pixel pitch, on the same row as the chips label.
        DorratraUi.slot(g, theme(), x + 128 + 24, y + 102);
        DorratraUi.slot(g, theme(), x + 128 + 48, y + 102);
        for (int i = 0; i < 4; i++)
            DorratraUi.slot(g, theme(), x + 128 + 72 + i * 18, y + 102);
        // Player inventory.
        for (int i = 0; i < 27; i++)
            DorratraUi.slot(g, theme(), x + 128 + (i % 9) * 18, y + 146 + (i / 9) * 18);
        // The hotbar row is at y 204, four pixels below the three main rows, which end at 146 + 3
        // × 18 = 200.
        for (int i = 0; i < 9; i++)
            DorratraUi.slot(g, theme(), x + 128 + i * 18, y + 146 + 58);

        DorratraEntity dorratra = menu.dorratra();
        if (dorratra != null) {
            // The energy bar starts 44 pixels right of the energy label, so it sits between that
            // label and the percentage drawn at the right edge.
            int bx = x + 128 + 44, by = y + 126;
            // Below 10 % energy the bar uses a fixed colour instead of the theme accent.
            DorratraUi.bar(g, theme(), bx, by, 90, 5, dorratra.energyFraction(),
                    dorratra.energyFraction() < 0.1f ? 0xFFE86A5A : theme().accent());
        }
    }

    // ---------------------------------------------------------------- labels

    @Override
    protected void init() {
        super.init();
        // Widgets are placed in screen coordinates, so leftPos and topPos are added here, unlike
        // the label drawing code. This puts the box over the name drawn at (128, 7).
        nameBox = new EditBox(font, this.leftPos + 128 - 2, this.topPos + 4, 140, 13,
                Component.translatable("dorratra.ui.rename"));
        // Names longer than 32 characters cannot be typed or pasted into the box.
        nameBox.setMaxLength(DorratraEntity.MAX_NAME);
        nameBox.setVisible(false);
        addRenderableWidget(nameBox);
    }

    private boolean renaming() {
        return nameBox != null && nameBox.isVisible();
    }

    private void startRename() {
        DorratraEntity dorratra = menu.dorratra();
        if (dorratra == null || nameBox == null) return;
        // The box starts with the current custom name, or empty when there is none, so the default
        // display name is not turned into a custom name unless the player types it.
        nameBox.setValue(dorratra.hasCustomName() ? dorratra.getCustomName().getString() : "");
        nameBox.setVisible(true);
        // Both the screen and the box are focused, so typed characters reach the box.
        setFocused(nameBox);
        nameBox.setFocused(true);
    }

    private void endRename(boolean save) {
        // This returns early when no rename is active, so callers such as mouseClicked can call it
        // on every click.
        if (!renaming()) return;
        DorratraEntity dorratra = menu.dorratra();
        // The box text is sent as typed, even when empty. Cancelling only hides the box, and
        // nothing is sent.
        if (save && dorratra != null)
            ClientPacketDistributor.sendToServer(new RenamePayload(dorratra.getId(), nameBox.getValue()));
        nameBox.setFocused(false);
        nameBox.setVisible(false);
        setFocused(null);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While renaming, every key is consumed here. This stops the inventory key from closing
        // the screen, and Escape only cancels the rename instead of closing.
        if (renaming()) {
            if (event.isConfirmation()) endRename(true);
            else if (event.isEscape()) endRename(false);
            else nameBox.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    private void drawName(GuiGraphicsExtractor g, @Nullable DorratraEntity dorratra) {
        // The edit box covers the same spot, so the name is not drawn under it.
        if (renaming()) return;
        Component name = dorratra != null ? dorratra.getDisplayName() : this.title;
        g.text(this.font, name, 128, 7, theme().ink(), false);
        if (dorratra == null) return;
        int w = this.font.width(name);
        // This rectangle matches the rename Hit added in extractLabels (127, 5, width + 13, 11),
        // which covers the name and the pencil glyph together.
        boolean hover = hover(127, 5, w + 13, 11);
        g.text(this.font, "✎", 128 + w + 4, 7, hover ? theme().accentDark() : theme().inkMuted(), false);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mx, int my) {
        // The Dorratra's own name stands in for the container title.
        DorratraEntity dorratra = menu.dorratra();
        drawName(g, dorratra);
        g.text(this.font, Component.translatable("dorratra.ui.tool"), 128, 92, theme().inkSoft(), false);
        g.text(this.font, Component.translatable("dorratra.ui.chips"), 200, 92, theme().inkSoft(), false);
        g.text(this.font, Component.translatable("dorratra.ui.energy"), 128, 124, theme().inkSoft(), false);
        g.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                theme().inkSoft(), false);
        if (dorratra != null) {
            // The energy fraction is rounded to a whole percent, e.g. 0.456 gives "46%". The text
            // is right-aligned so it ends at x 290.
            String pct = Math.round(dorratra.energyFraction() * 100) + "%";
            g.text(this.font, pct, 290 - this.font.width(pct), 124, theme().inkSoft(), false);

            // Say why the inventory is short, on the slots that cannot hold
            // anything.
            int open = menu.openSlots();
            if (open < 36) {
                // The note goes on the row holding the first locked slot. For example, open = 20
                // gives row 20 / 9 = 2, so y = 18 + 36 + 4 = 58.
                int rowY = 18 + open / 9 * 18 + 4;
                Component note = Component.translatable(!menu.getSlot(DorratraMenu.DRIVE).hasItem()
                        ? "dorratra.ui.locked.no_drive" : "dorratra.ui.locked");
                // The note is centred across the 162-pixel width of nine slots.
                g.text(this.font, note, 128 + (162 - this.font.width(note)) / 2, rowY, theme().inkMuted(), false);
            }
        }

        // Clearing before the null check means that with no Dorratra the list stays empty, so nothing
        // can be clicked.
        hits.clear();
        if (dorratra == null) return;
        // While the box is visible there is no rename hit, so a click on the hidden name cannot
        // start a second rename.
        if (!renaming()) hits.add(new Hit(127, 5, this.font.width(dorratra.getDisplayName()) + 13, 11,
                this::startRename, Component.translatable("dorratra.ui.rename.tip")));
        drawTabs(g);
        // Every tab's content starts here, just below the tab row drawn at y 11 with height 13.
        int cx = 11, cy = 29;
        switch (tab) {
            case STATUS -> drawStatus(g, dorratra, cx, cy);
            case JOB -> drawJob(g, dorratra, cx, cy);
            case AREA -> drawArea(g, dorratra, cx, cy);
            case DJ -> drawDj(g, dorratra, cx, cy);
        }
    }

    // -------------------------------------------------------------- widgets

    private boolean hover(int x, int y, int w, int h) {
        // The cursor is converted to GUI-relative coordinates so it can be compared with the
        // relative rectangles used throughout the class.
        int mx = this.mouseX - this.leftPos, my = this.mouseY - this.topPos;
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, int h, Component text, boolean active, Runnable action) {
        button(g, x, y, w, h, text, active, action, null);
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, int h, Component text, boolean active,
                        Runnable action, @Nullable Component tip) {
        // The button is drawn and its hit registered with the same rectangle, so what is shown and
        // what can be clicked always line up.
        DorratraUi.button(g, theme(), this.font, x, y, w, h, text, active, hover(x, y, w, h));
        hits.add(new Hit(x, y, w, h, action, tip));
    }

    /** A button whose label shrinks to fit, so no language runs past its edge. */
    private void fittedButton(GuiGraphicsExtractor g, int x, int y, int w, int h,
                              Component label, boolean active, Runnable action, @Nullable Component tip) {
        boolean hover = hover(x, y, w, h);
        // The frame is drawn with empty text, and the label is drawn separately below so it can be
        // scaled.
        DorratraUi.button(g, theme(), this.font, x, y, w, h, Component.empty(), active, hover);
        int tw = this.font.width(label);
        // The label is shrunk only when it is wider than the inner width w − 4. For example, w =
        // 30 with a 40-pixel label gives a scale of 26 / 40 = 0.65.
        float scale = tw > w - 4 ? (float) (w - 4) / tw : 1f;
        g.pose().pushMatrix();
        // The origin moves to the button's horizontal centre and to the y that centres a scaled
        // 8-pixel line. Drawing at −tw / 2 in the scaled space then centres the text.
        g.pose().translate(x + w / 2f, y + (h - 8f * scale) / 2f);
        g.pose().scale(scale, scale);
        // The selected button uses screenDeep. Other buttons use accentLight on hover and accent
        // otherwise.
        int color = active ? theme().screenDeep()
                : hover ? theme().accentLight() : theme().accent();
        g.text(this.font, label, (int) (-tw / 2f), 0, color, false);
        // The pose is restored so later drawing is neither translated nor scaled.
        g.pose().popMatrix();
        hits.add(new Hit(x, y, w, h, action, tip));
    }

    /** Shorthand for a tooltip string under {@code dorratra.ui.tip.*}. */
    private static Component tip(String key, Object... args) {
        // Any args become the translation's format arguments, e.g. the radius number in the
        // "radius" tip.
        return Component.translatable("dorratra.ui.tip." + key, args);
    }

    /** Attach a tooltip to a hit area that has no action of its own. */
    private void tipArea(int x, int y, int w, int h, Component tip) {
        // With a null action, mouseClicked passes over this area. It only supplies a tooltip.
        hits.add(new Hit(x, y, w, h, null, tip));
    }

    // Either open the 3D world view or mark the area on the ground right
    // here, depending on the world-view setting.
    private void showInWorld(DorratraEntity dorratra) {
        // The 3D view needs the config flag and a player. The container is closed before the new
        // screen opens, and the view gets the current maximum side.
        if (DorratraClientConfig.WORLD_VIEW.get() && minecraft != null && minecraft.player != null) {
            minecraft.player.closeContainer();
            minecraft.gui.setScreen(new WorldViewScreen(dorratra, maxAreaSide()));
        } else
            preview(dorratra);
    }

    // Mark the area on the ground for the next 200 ticks.
    private static void preview(DorratraEntity dorratra) {
        // The time is set on the client's copy of the entity: the current game time plus 200
        // ticks, which is ten seconds at the standard 20 ticks per second.
        dorratra.previewUntil = dorratra.level().getGameTime() + 200L;
    }

    private void label(GuiGraphicsExtractor g, Component text, int x, int y) {
        g.text(this.font, text, x, y, theme().dim(), false);
    }

    /**
     * Text wraps to PANEL_W − 8 = 100 pixels at 10 pixels per line. The returned y is just below
     * the last line, so callers can chain paragraphs.
     */
    private int paragraph(GuiGraphicsExtractor g, Component text, int x, int y, int color) {
        for (var line : this.font.split(text, PANEL_W - 8)) {
            g.text(this.font, line, x, y, color, false);
            y += 10;
        }
        return y;
    }

    // Only draws help text that fits on the panel.
    private void helpIfFits(GuiGraphicsExtractor g, Component help, int x, int y) {
        // The whole paragraph is skipped rather than cut off. For example, at y 180 with four
        // lines it would end at 220, past the limit of 219, so nothing is drawn.
        if (y + this.font.split(help, PANEL_W - 8).size() * 10 <= PANEL_Y + PANEL_H - 2)
            paragraph(g, help, x, y, theme().dim());
    }

    // ---------------------------------------------------------- tabs

    private void drawTabs(GuiGraphicsExtractor g) {
        Tab[] tabs = Tab.values();
        int n = tabs.length, gap = 1, pad = 4;
        Component[] labels = new Component[n];
        int text = 0;
        for (int i = 0; i < n; i++) {
            labels[i] = Component.translatable("dorratra.ui.tab." + tabs[i].name().toLowerCase());
            text += this.font.width(labels[i]);
        }
        // The space for the tabs is 108 − 6 − 3 × 1 = 99 pixels.
        int avail = PANEL_W - 6 - (n - 1) * gap;
        int needed = text + n * (pad * 2);
        // The scale never grows tabs past their natural width. For example, 90 pixels of label
        // text needs 90 + 4 × 8 = 122, giving a scale of about 0.81.
        float scale = Math.min(1f, (float) avail / needed);
        int x = 10, left = avail;
        for (int i = 0; i < n; i++) {
            Tab t = tabs[i];
            // Every tab but the last gets its scaled width, with at least 12 pixels. The last tab
            // takes whatever is left, so the row is exactly avail wide.
            int w = i == n - 1 ? left : Math.max(12, Math.round((this.font.width(labels[i]) + pad * 2) * scale));
            left -= w;
            // The tab matching the static field is drawn as selected, and clicking one simply sets
            // that field.
            fittedButton(g, x, 11, w, 13, labels[i], tab == t, () -> tab = t, null);
            x += w + gap;
        }
    }

    // ---------------------------------------------------------- jobs tab

    // Every job in step order; the Builder only when the blueprint mod is
    // loaded.
    private static List<JobType> pickable() {
        List<JobType> list = new ArrayList<>();
        // The loop walks step(1) from NONE until it comes back to NONE, so it relies on step
        // cycling through every job back to NONE.
        for (JobType j = JobType.NONE; ; ) {
            if (j != JobType.BUILDER || BlueprintCompat.loaded())
                list.add(j);
            j = j.step(1);
            if (j == JobType.NONE) break;
        }
        return list;
    }

    private void drawStage(GuiGraphicsExtractor g, DorratraEntity dorratra, JobType job, int x, int y, int w, int h) {
        // The stage entity belongs to one level, so it is made again after the client changes
        // worlds.
        if (minecraft == null || minecraft.level == null) return;
        if (stage == null || stage.level() != minecraft.level) {
            // The entity is created but never added to the level. It exists only so it can be
            // rendered here.
            stage = Dorratra.DORRATRA_ENTITY.get().create(minecraft.level, EntitySpawnReason.LOAD);
            if (stage == null) return;
        }
        // The look, the shown job (which may be the hovered one) and the real Dorratra's held item
        // are copied onto it every frame.
        stage.showAsItem(dorratra.getLook(), job, dorratra.getMainHandItem());
        // The tick count comes from the wall clock at 50 ms per tick, so the stage animates at a
        // steady pace.
        stage.tickCount = (int) (Util.getMillis() / 50L);

        g.fill(x, y, x + w, y + h, 0x40000000);
        g.fill(x + 12, y + h - 6, x + w - 12, y + h - 5, 0x30FFFFFF);

        // Turn the body a little toward the mouse.
        float look = (float) Math.atan(((x + w / 2f) - (mouseX - leftPos)) / 40f);

        EntityRenderer<? super DorratraEntity, ?> renderer =
                minecraft.getEntityRenderDispatcher().getRenderer(stage);
        EntityRenderState state = renderer.createRenderState(stage, 1f);
        // Shadows and the outline are cleared, since they have no place in a flat GUI panel.
        state.shadowPieces.clear();
        state.outlineColor = 0;
        if (state instanceof LivingEntityRenderState living) {
            // The body turns 40 times the atan of the mouse offset. For example, 40 pixels left of
            // centre gives atan(1) ≈ 0.785, so about 211°. Since atan stays under π/2, the turn
            // stays within about ±63°.
            living.bodyRot = 180f + look * 40f;
            living.yRot = 0f;
            living.xRot = 0f;
        }

        // The scale comes from the stage height: the default 52 gives (52 − 12) × 0.85 = 34.
        float scale = (h - 12) * 0.85f;
        // The model is turned by π about Z, as GUI entity rendering needs, and tilted slightly
        // back. The camera has the same tilt, so the view stays level.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI).rotateX(-0.12f);
        Quaternionf camera = new Quaternionf().rotateX(-0.12f);
        int sx = this.leftPos + x, sy = this.topPos + y;

        // The feet offset is in model units. With h = 52 it is (26 − 7) / 34 ≈ 0.56, which puts
        // the feet near the floor line.
        Vector3f feet = new Vector3f(0f, ((float) h / 2 - 7) / scale, 0f);
        // The backdrop fills use relative coordinates, but the entity's box is given in screen
        // coordinates, which is why sx and sy add leftPos and topPos.
        g.entity(state, scale, feet, pose, camera,
                sx, sy, sx + w, sy + h);
    }

    private void drawJob(GuiGraphicsExtractor g, DorratraEntity dorratra, int x, int y) {
        int w = 100;
        y += 4;
        // The rows are cleared on every draw of the job tab, so the log tooltips only describe
        // what is on screen now.
        dummyRows.clear();
        JobType job = dorratra.getJob();
        // The dummy needs the room for its log, so it gets no stage.
        int stageH = job == JobType.DUMMY ? 0 : STAGE_H;
        // With no stage, the job name starts at the top of the content area, and the grid starts
        // 13 pixels below the name.
        int nameY = y + (stageH > 0 ? stageH + 3 : 0);
        int gridY = nameY + 13;
        List<JobType> jobs = pickable();
        // Each cell is (100 − 3) / 4 = 24 pixels wide, with 1-pixel gaps.
        int cw = (w - (COLS - 1)) / COLS;

        // Hovering a job cell shows that job on the stage.
        JobType shown = job;
        // The hover check runs before anything is drawn, so the stage and name can show the
        // hovered job instead of the current one.
        for (int i = 0; i < jobs.size(); i++)
            if (hover(x + (i % COLS) * (cw + 1), gridY + (i / COLS) * (CELL_H + 1), cw, CELL_H))
                shown = jobs.get(i);
        if (stageH > 0) drawStage(g, dorratra, shown, x, y, w, stageH);

        Component name = Component.translatable(shown.key());
        g.text(this.font, name, x + (w - this.font.width(name)) / 2, nameY + 2,
                shown == job ? theme().accentLight() : theme().accent(), false);
        for (int i = 0; i < jobs.size(); i++) {
            JobType j = jobs.get(i);
            int cx = x + (i % COLS) * (cw + 1);
            int cy = gridY + (i / COLS) * (CELL_H + 1);
            DorratraUi.button(g, theme(), this.font, cx, cy, cw, CELL_H, Component.empty(), j == job,
                    hover(cx, cy, cw, CELL_H));
            // The 16-pixel item icon is centred in the cell: (24 − 16) / 2 = 4 pixels in from the
            // left.
            g.item(JobIcons.of(j), cx + (cw - 16) / 2, cy + 2);
            Component tip = Component.translatable(j.key()).append("\n")
                    .append(Component.translatable(j.descriptionKey()));
            // This sends command 1 with the job's ordinal, so the value depends on the order of
            // the JobType constants.
            hits.add(new Hit(cx, cy, cw, CELL_H, () -> send(DorratraCommandPayload.SET_JOB, j.ordinal()), tip));
        }
        // The grid height rounds up to whole rows. For example, 9 jobs make (9 + 3) / 4 = 3 rows,
        // so y moves down 63 + 3.
        y = gridY + (jobs.size() + COLS - 1) / COLS * (CELL_H + 1) + 3;

        if (job == JobType.DUMMY) {
            drawDummyLog(g, dorratra, x, y, w);
            return;
        }
        if (job == JobType.DIGGER) {
            int half = (w - 2) / 2;
            DigFilter[] filters = DigFilter.values();
            for (int i = 0; i < filters.length; i++) {
                DigFilter f = filters[i];
                // The dig filter is a bitmask. A button shows as on when its bit is set, and
                // clicking sends command 2 with the filter's ordinal.
                boolean on = (dorratra.getDigFilter() & f.bit()) != 0;
                button(g, x + (i % 2) * (half + 2), y + (i / 2) * 15, half, 13,
                        Component.literal(on ? "✔ " : "  ").append(Component.translatable(f.key())), on,
                        () -> send(DorratraCommandPayload.TOGGLE_FILTER, f.ordinal()));
            }
            // The filters fill two columns, and the row count rounds up, so an odd count still
            // leaves room for its last row.
            y += (filters.length + 1) / 2 * 15;
        } else if (job == JobType.MINER) {
            for (MineMode m : MineMode.values()) {
                button(g, x, y, w, 13, Component.translatable(m.key()), dorratra.getMineMode() == m,
                        () -> send(DorratraCommandPayload.SET_MINE_MODE, m.ordinal()));
                y += 15;
            }
        } else if (job == JobType.COURIER) {
            int half = (w - 2) / 2;
            CourierMode[] modes = CourierMode.values();
            for (int i = 0; i < modes.length; i++) {
                CourierMode m = modes[i];
                button(g, x + (i % 2) * (half + 2), y + (i / 2) * 15, half, 13, Component.translatable(m.key()),
                        dorratra.getCourierMode() == m, () -> send(DorratraCommandPayload.SET_COURIER_MODE, m.ordinal()),
                        Component.translatable(m.tipKey()));
            }
            y += (modes.length + 1) / 2 * 15;
        }
        // The job's description is shown below the mode controls, if it fits.
        helpIfFits(g, Component.translatable(job.descriptionKey()), x, y + 2);
    }

    /**
     * These are the tooltip rows for the dummy log. drawDummyLog fills them, and
     * extractRenderState reads them only while the job tab is shown.
     */
    private final List<DummyRow> dummyRows = new ArrayList<>();

    private record DummyRow(int x, int y, int w, int h, List<Component> tip) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private void drawDummyLog(GuiGraphicsExtractor g, DorratraEntity dorratra, int x, int y, int w) {
        // The log is read from a per-entity store in DummyLogPayload. This local list hides the
        // field of the same name, while button() below still adds to the field.
        List<DamageLog.Hit> hits = DummyLogPayload.hitsOf(dorratra.getId());
        long now = dorratra.level().getGameTime();
        DamageLog.Streak streak = DamageLog.streak(hits, now);
        // The bottom limit is 217, and the clear button sits 13 pixels above it at y 204.
        int bottom = PANEL_Y + PANEL_H - 4;
        int clearY = bottom - 13;

        label(g, Component.translatable("dorratra.ui.dummy.streak"), x, y);
        y += 10;
        g.text(this.font, Component.translatable("dorratra.ui.dummy.total",
                        DamageLog.format(streak.total()), streak.hits()),
                x, y, theme().accent(), false);
        y += 10;
        g.text(this.font, Component.translatable("dorratra.ui.dummy.dps",
                        DamageLog.format(streak.dps()), DamageLog.format(streak.biggest())),
                x, y, theme().accentLight(), false);

        y += 13;
        label(g, Component.translatable("dorratra.ui.dummy.log"), x, y);
        y += 10;

        if (hits.isEmpty())
            y = paragraph(g, Component.translatable("dorratra.ui.dummy.empty"), x, y, theme().dim());
        for (DamageLog.Hit hit : hits) {
            // Log lines stop once another line would end past clearY − 2, so the list never runs
            // into the clear button.
            if (y + 10 > clearY - 2) break;
            String amount = DamageLog.format(hit.amount());
            int aw = this.font.width(amount);
            g.text(this.font, amount, x, y,
                    hit.amount() > 0 ? theme().accent() : theme().dim(), false);
            // An empty attacker name is shown as the translated "world" text.
            String who = hit.attacker().isEmpty()
                    ? Component.translatable("dorratra.ui.dummy.world").getString() : hit.attacker();
            String line = hit.weapon().isEmpty() ? who : who + " · " + hit.weapon();
            // Text that is too wide is cut with an ellipsis so it fits in the row width minus the
            // amount and a 4-pixel gap.
            int room = w - aw - 4;
            if (this.font.width(line) > room)
                line = this.font.plainSubstrByWidth(line, room - this.font.width("…")) + "…";
            g.text(this.font, line, x + aw + 4, y, theme().accentLight(), false);
            // The age is given in whole seconds (ticks / 20), and is never below 0.
            long ago = Math.max(0, (now - hit.time()) / 20);
            // The tooltip row starts one pixel above the text so it covers the full glyph height.
            dummyRows.add(new DummyRow(x, y - 1, w, 10, List.of(
                    Component.translatable("dorratra.ui.dummy.tip.amount", amount, DamageLog.format(hit.raw())),
                    Component.literal(who),
                    Component.literal(hit.weapon().isEmpty() ? "—" : hit.weapon()),
                    Component.translatable("dorratra.ui.dummy.tip.type", hit.type()),
                    Component.translatable("dorratra.ui.dummy.tip.ago", ago))));
            y += 10;
        }

        // The clear button sends command 17 with 0.
        button(g, x, clearY, w, 13, Component.translatable("dorratra.ui.dummy.clear"), false,
                () -> send(DorratraCommandPayload.CLEAR_DUMMY_LOG, 0), tip("dummy_clear"));
    }

    /**
     * The stage entity is kept between frames and reused. drawStage creates it lazily.
     */
    @Nullable
    private DorratraEntity stage;

    private static Component pos(BlockPos pos) {
        // The coordinates are shown as plain numbers separated by spaces, e.g. "12 64 -30".
        return Component.literal(pos.getX() + " " + pos.getY() + " " + pos.getZ());
    }

    // Area tab: the work area, chest and home, with buttons to show the area
    // and to clear whatever is set.
    private void drawArea(GuiGraphicsExtractor g, DorratraEntity dorratra, int x, int y) {
        int w = 100;
        // A marked area wins over the radius around the chest or home.
        WorkArea marked = dorratra.getMarkedArea();
        label(g, Component.translatable("dorratra.ui.area"), x, y);
        y += 10;
        // A marked area wins over the radius around the chest or home.
        if (marked != null) {
            g.text(this.font, marked.describe(), x, y, theme().accent(), false);
            y += 10;
            g.text(this.font, Component.translatable("dorratra.ui.area_max", maxAreaSide()), x, y, theme().dim(), false);
            y += 14;
        } else if (dorratra.getWorkCenter() != null) {
            int r = dorratra.getWorkRadius();
            // Say where the work centers: around the chest if one is set,
            // else around the home.
            g.text(this.font, Component.translatable(dorratra.getChest() != null
                    ? "dorratra.ui.around_chest" : "dorratra.ui.around_home"), x, y, theme().accent(), false);
            y += 11;
            // The tip names the largest radius the range chips allow.
            Component radiusTip = tip("radius", Math.max(2, Math.min(60, (maxAreaSide() - 1) / 2)));
            // The tip's radius is (maxAreaSide − 1) / 2, kept between 2 and 60. For example, a
            // side of 48 gives 23.
            button(g, x, y, 13, 13, Component.literal("-"), false,
                    () -> {
                        // The lambda captures the radius drawn this frame, so it sends the new
                        // absolute radius rather than a change. The preview then shows the area
                        // again.
                        send(DorratraCommandPayload.SET_RADIUS, r - 1);
                        preview(dorratra);
                    }, radiusTip);
            button(g, x + w - 13, y, 13, 13, Component.literal("+"), false,
                    () -> {
                        send(DorratraCommandPayload.SET_RADIUS, r + 1);
                        preview(dorratra);
                    }, radiusTip);
            // This tooltip-only area covers the gap between the two buttons, so hovering the
            // radius text shows the same tip.
            tipArea(x + 14, y, w - 28, 13, radiusTip);
            Component radius = Component.translatable("dorratra.ui.radius", r);
            g.text(this.font, radius, x + (w - this.font.width(radius)) / 2, y + 3,
                    theme().accentLight(), false);
            // Only the quarry and digger get the extra note, since they dig in front of the Dorratra.
            y += 16;

            // Quarry and digger work in front of the Dorratra, not around it.
            if (dorratra.getJob() == JobType.QUARRY || dorratra.getJob() == JobType.DIGGER)
                y = paragraph(g, Component.translatable("dorratra.ui.pit_in_front"), x, y, theme().dim()) + 2;
        } else {
            g.text(this.font, Component.translatable("dorratra.ui.none"), x, y, theme().accentDark(), false);
            y += 24;
        }

        label(g, Component.translatable("dorratra.ui.chest"), x, y);
        y += 10;
        BlockPos chest = dorratra.getChest();
        g.text(this.font, chest == null ? Component.translatable("dorratra.ui.chest_none") : pos(chest), x,
                y, chest == null ? theme().accentDark() : theme().accent(), false);
        y += 14;

        label(g, Component.translatable("dorratra.ui.home"), x, y);
        y += 10;
        BlockPos home = dorratra.getHome();
        g.text(this.font, home == null ? Component.translatable("dorratra.ui.none") : pos(home), x, y,
                home == null ? theme().accentDark() : theme().accent(), false);
        y += 16;

        // Only the tooltip depends on the world-view setting. The click goes through showInWorld,
        // which checks the setting again.
        boolean view = DorratraClientConfig.WORLD_VIEW.get();
        button(g, x, y, w, 13, Component.translatable("dorratra.ui.show"), false, () -> showInWorld(dorratra),
                tip(view ? "show_3d" : "show"));
        y += 15;
        // Each clear button appears only when its target is set, so the layout shrinks and the
        // help text moves up.
        if (marked != null) {
            button(g, x, y, w, 13, Component.translatable("dorratra.ui.clear_area"), false,
                    () -> send(DorratraCommandPayload.CLEAR_AREA, 0), tip("clear_area"));
            y += 15;
        }
        if (chest != null) {
            button(g, x, y, w, 13, Component.translatable("dorratra.ui.clear_chest"), false,
                    () -> send(DorratraCommandPayload.CLEAR_CHEST, 0), tip("clear_chest"));
            y += 15;
        }
        if (home != null) {
            button(g, x, y, w, 13, Component.translatable("dorratra.ui.clear_home"), false,
                    () -> send(DorratraCommandPayload.CLEAR_HOME, 0), tip("clear_home"));
            y += 15;
        }
        y += 4;
        helpIfFits(g, Component.translatable("dorratra.ui.area_help"), x, y);
    }

    // ---------------------------------------------------------------- status

    private void drawStatus(GuiGraphicsExtractor g, DorratraEntity dorratra, int x, int y) {
        int w = 100, fw = 60, fh = 30;
        // The face is drawn at scale 2 and centred: (100 − 60) / 2 = 20 pixels in.
        DorratraUi.face(g, dorratra.getLook(), dorratra.getFace(), x + (w - fw) / 2, y + 2, 2);
        y += fh + 8;

        // The look editor gets this screen as its parent.
        button(g, x, y, w, 13, Component.translatable("dorratra.ui.edit_look"), false, () ->
                minecraft.gui.setScreen(new LookScreen(this, dorratra)));
        y += 17;

        // Without a job only Follow and Stay are offered; the row keeps its
        // full width either way.
        boolean hasJob = dorratra.getJob().works();
        // With no working job, only Follow and Stay are offered.
        Mode[] modes = hasJob ? Mode.values() : new Mode[]{Mode.FOLLOW, Mode.STAY};
        // Each mode button's width is what remains after the 1-pixel gaps, divided evenly. For
        // example, four modes give (100 − 3) / 4 = 24, and the last gets 100 − 75 = 25.
        int bw = (w - (modes.length - 1)) / modes.length;
        for (int i = 0; i < modes.length; i++) {
            Mode mode = modes[i];
            int bx = x + i * (bw + 1);
            // The last button takes the rounding remainder so the row reaches
            // the panel edge.
            fittedButton(g, bx, y, i == modes.length - 1 ? x + w - bx : bw, 13,
                    Component.translatable(mode.key()), dorratra.getMode() == mode, () -> send(
                    0, mode.ordinal()), tip("mode." + mode.name().toLowerCase()));
        }
        y += 17;

        if (!hasJob)
            y = paragraph(g, Component.translatable("dorratra.ui.no_job"), x, y, theme().dim()) + 4;

        // Outside work mode, a Dorratra with a home can be sent to deliver there.
        if (dorratra.getMode() != Mode.WORK && dorratra.getHome() != null) {
            // The deliver-home button sends command 16 with 0.
            button(g, x, y, w, 13, Component.translatable("dorratra.ui.deliver_home"), false,
                    () -> send(DorratraCommandPayload.DELIVER_HOME, 0), tip("deliver_home"));
            y += 15;
        }

        Status status = dorratra.getStatus();
        // An idle Dorratra shows a reason for its job instead of the general status text.
        Component text = status == Status.NOTHING_TO_DO ? idleReason(dorratra) : dorratra.statusText();
        // Problem statuses use a fixed warning colour, and the ".help" text follows them.
        y = paragraph(g, text, x, y, status.problem ? 0xFFE86A5A : theme().accentLight());
        if (status.problem)
            y = paragraph(g, Component.translatable(status.key() + ".help"), x, y, theme().dim());

        // Builder progress: blocks placed out of the blueprint's total.
        if (dorratra.getJob() == JobType.BUILDER && dorratra.getBuildTotal() > 0) {
            int total = dorratra.getBuildTotal();
            // Placed blocks are the total minus those left. For example, 120 total with 30 left
            // gives 90 and a bar at 0.75. The total > 0 check avoids dividing by zero.
            int placed = total - dorratra.getBuildLeft();
            y += 6;
            label(g, Component.translatable("dorratra.ui.build", placed, total), x, y);
            y += 10;
            DorratraUi.bar(g, theme(), x + 1, y, w - 2, 5, (float) placed / total, theme().accent());
            y += 7;
        }

        y += 6;
        label(g, Component.translatable("dorratra.ui.health"), x, y);
        y += 10;
        DorratraUi.bar(g, theme(), x + 1, y, w - 2, 5, dorratra.getHealth() / dorratra.getMaxHealth(), 0xFF8FD18A);
        y += 8;
        // Energy is shown in whole minutes using integer division. For example, 3000 gives 3000 /
        // 20 / 60 = 2 min.
        g.text(this.font, dorratra.getEnergy() / 20 / 60 + " min", x, y, theme().accent(), false);

        // Installed chips, only if there is room left on the panel.
        y += 13;
        // The chip list is skipped if fewer than 18 pixels remain above the bottom limit of 217.
        if (y + 18 > PANEL_Y + PANEL_H - 4) return;
        label(g, Component.translatable("dorratra.ui.chips"), x, y);
        y += 10;
        boolean any = false;
        for (ChipType chip : ChipType.values()) {
            int n = chips(chip);
            if (n == 0) continue;
            any = true;
            // The count appears only when more than one chip of that type is installed, e.g. "×2".
            Component name = Component.translatable("item.dorratra." + chip.id()).append(n > 1 ? " ×" + n : "");
            g.text(this.font, name, x, y, theme().accent(), false);
            // Each chip line gets a tooltip area as wide as its text, with the chip's description.
            tipArea(x, y - 1, this.font.width(name), 10, Component.translatable("item.dorratra." + chip.id() + ".desc"));
            y += 10;
        }
        if (!any)
            g.text(this.font, Component.translatable("dorratra.ui.none"), x, y, theme().accentDark(), false);
    }

    // "Nothing to do" per job, with where the Dorratra looked for work.
    private static Component idleReason(DorratraEntity dorratra) {
        Component where;
        // The checks go in the same order as drawArea: the marked area first, then the chest, then
        // home.
        if (dorratra.getMarkedArea() != null) where =
                Component.translatable("dorratra.status.where.area");
        else if (dorratra.getChest() != null)
            where = Component.translatable("dorratra.status.where.chest", dorratra.getWorkRadius());
        else where =
                Component.translatable("dorratra.status.where.home", dorratra.getWorkRadius());
        // The key comes from the job's lower-case name, so every job needs a matching translation
        // key.
        return Component.translatable("dorratra.status.nothing_to_do."
                + dorratra.getJob().name().toLowerCase(), where);
    }

    // ------------------------------------------------------------------- dj

    private void drawDj(GuiGraphicsExtractor g, DorratraEntity dorratra, int x, int y) {
        int w = 100;
        Dj.Track track = dorratra.getDjTrack();
        label(g, Component.translatable("dorratra.ui.dj.now"), x, y);
        y += 10;
        // A stopped track shows the "stopped" text in accentDark.
        if (track.isNone())
            g.text(this.font, Component.translatable("dorratra.ui.dj.stopped"), x, y,
                    theme().accentDark(), false);
        else {
            String title = "♪ " + track.title();
            // A long title is cut to the 100-pixel width with an ellipsis.
            if (this.font.width(title) > w)
                title = this.font.plainSubstrByWidth(title, w - this.font.width("…")) + "…";
            g.text(this.font, title, x, y, theme().accentLight(), false);
        }
        y += 14;
        // The button is highlighted while playing. Both play and stop send command 8, and only the
        // glyph and tip change.
        button(g, x, y, w, 13, Component.literal(track.isNone() ? "▶" : "■"), !track.isNone(),
                () -> send(DorratraCommandPayload.DJ_TOGGLE, 0),
                tip(track.isNone() ? "dj.play" : "dj.stop"));
        y += 19;

        int volume = dorratra.getDjVolume();
        label(g, Component.translatable("dorratra.ui.dj.volume", volume), x, y);
        y += 10;
        // The client keeps the volume within 0 to 100, in steps of 10.
        button(g, x, y, 13, 11, Component.literal("-"), false,
                () -> send(DorratraCommandPayload.DJ_VOLUME, Math.max(0, volume - 10)));
        button(g, x + w - 13, y, 13, 11, Component.literal("+"), false,
                () -> send(DorratraCommandPayload.DJ_VOLUME, Math.min(100, volume + 10)));
        DorratraUi.bar(g, theme(), x + 16, y + 3, w - 32, 5, volume / 100.0f, theme().accent());

        // Label next to the disc slot.
        int discY = PANEL_Y + 94;
        // discY = PANEL_Y + 94 = 101, the same y as the disc slot drawn in extractBackground, so
        // this label sits just right of that slot.
        g.text(this.font, Component.translatable("dorratra.ui.dj.disc"),
                34, discY + 5, theme().dim(), false);
        // Help text below the disc slot.
        y = discY + 22;
        helpIfFits(g, Component.translatable("dorratra.ui.dj.help"), x, y);
    }

    // --------------------------------------------------------------- input

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicking away from the name field keeps the name.
        if (renaming() && !nameBox.isMouseOver(event.x(), event.y())) endRename(true);

        // These are screen coordinates, so they are converted to relative ones before testing
        // hits.
        double mx = event.x(), my = event.y();
        int button = event.button();
        // Only the left mouse button triggers panel actions. Other buttons go straight to the
        // normal slot handling.
        if (button == 0) {
            double rx = mx - this.leftPos, ry = my - this.topPos;
            // The loop runs over a copy, so an action that changes the hit list cannot disturb it.
            for (Hit hit : List.copyOf(hits)) {
                if (hit.action != null && hit.contains(rx, ry)) {
                    hit.action.run();
                    playClick();
                    // A handled click returns here, so it never reaches the container's slot
                    // handling.
                    return true;
                }
            }
        }
        // Clicks outside every action area fall through to the normal container handling.
        return super.mouseClicked(event, doubleClick);
    }

    private void playClick() {
        // The standard UI click sound plays once after each action runs.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }
}
