/*
 * Shows a read-only panel for one dorratra from snapshots the server sends back on request. The
 * constructor clears the shared DorratraInfoPayload.latest, init() asks for a snapshot at once and
 * tick() asks again every second. Every frame, data() accepts the latest snapshot only if its UUID
 * matches this dorratra; until then the station list entry passed in fills the header and status
 * panel. Layout is recomputed per frame because the panel height depends on the unlocked slot
 * count. The back button's rectangle is written during rendering and read by mouseClicked. Offline
 * or not-yet-loaded bubies show only an energy percentage and a message instead of equipment and
 * inventory.
 */
package com.dorratra.client;

import com.dorratra.entity.Face;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Look;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;
import com.dorratra.item.WirelessStationItem;
import com.dorratra.network.DorratraInfoPayload;
import com.dorratra.network.DorratraInfoRequestPayload;
import com.dorratra.network.StationBubiesPayload;

import java.text.NumberFormat;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * A read-only window onto one dorratra: face, identity, state, health, energy, equipment (tool,
 * fuel, drive, disc and chips) and its inventory. The data is requested from the server every
 * second; nothing in this window moves an item or changes an order. The only control is BACK.
 */
public class DorratraInfoScreen extends Screen {

    /**
     * W is the fixed panel width and PAD the inner padding; the grids start at left + PAD + 2.
     */
    private static final int W = 186;
    private static final int PAD = 10;

    private final UUID dorratraUuid;
    /**
     * Also supplies the UUID and title, so the screen always has a name and coordinates before any
     * reply.
     */
    private final StationBubiesPayload.Entry fallback; // shown until the first payload arrives
    @Nullable
    private final InteractionHand hand;

    /**
     * Recomputed on every render from the current snapshot; they are never read before being set
     * in a frame.
     */
    private int left, top, panelH;
    private int ticks;
    /**
     * Written by the render pass and read by mouseClicked; before the first frame all are zero, so
     * the hit test matches nothing.
     */
    private int backX, backY, backW, backH;

    public DorratraInfoScreen(StationBubiesPayload.Entry entry, @Nullable InteractionHand hand) {
        super(Component.literal(entry.name()));
        this.dorratraUuid = entry.uuid();
        this.fallback = entry;
        this.hand = hand;
        // latest is a single static slot shared by all info screens, so an older reply must not
        // survive into this one.
        DorratraInfoPayload.latest = null; // never show another dorratra's stale snapshot
    }

    @Override
    protected void init() {
        // Immediate request so the panel does not wait a full second for its first data.
        ClientPacketDistributor.sendToServer(new DorratraInfoRequestPayload(dorratraUuid));
    }

    @Override
    public void tick() {
        // Pre-increment means the first repeat goes at tick 20, then every 20 ticks, about once a
        // second at normal tick rate.
        if (++ticks % 20 == 0)
            ClientPacketDistributor.sendToServer(new DorratraInfoRequestPayload(dorratraUuid));
    }

    @Nullable
    private DorratraInfoPayload data() {
        DorratraInfoPayload p = DorratraInfoPayload.latest;
        return p != null && dorratraUuid.equals(p.uuid()) ? p : null;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        DorratraInfoPayload info = data();
        boolean online = info != null && info.online();

        // At least 18 slots, rounded up to whole rows of 9: 20 unlocked gives (20 + 8) / 9 = 3
        // rows, and 36 gives 4.
        int storageRows = online ? Math.max(2, (Math.max(18, info.unlockedSlots()) + 8) / 9) : 0;
        // Online height is 144 for the header, status and equipment plus 18 per storage row, for
        // example 3 rows giving 198; offline is a fixed 114.
        panelH = online ? 144 + storageRows * 18 : 114;
        left = (width - W) / 2;
        // Clamped to 8 so a tall panel in a short window starts near the top instead of going
        // above it.
        top = Math.max(8, (height - panelH) / 2);

        Look look = Look.unpack(info != null ? info.look() : fallback.look());
        Status status = Status.byId(info != null ? info.status() : fallback.status());
        // Non-negative values are job ids; negative values encode a mode as -1 - mode, so -1 is
        // mode 0 and -3 is mode 2.
        int doing = info != null ? info.doing() : fallback.job();
        String name = info != null ? info.name() : fallback.name();
        BlockPos pos = info != null ? info.blockPos() : fallback.blockPos();

        DorratraUi.Theme theme = DorratraUi.Theme.of(look);
        DorratraUi.casing(g, theme, left, top, W, panelH);

        // Header: pressable BACK, then the name, then a dim "read only" tag — the window has no
        // way to change anything.
        Component backLabel = Component.literal("←");
        backW = 16;
        backH = 12;
        backX = left + PAD - 2;
        backY = top + 5;
        boolean backHover = mouseX >= backX && mouseX < backX + backW && mouseY >= backY && mouseY < backY + backH;
        DorratraUi.button(g, theme, font, backX, backY, backW, backH, backLabel, false, backHover);
        // Width left for the name: 186 - 20 - 16 - 42 = 108 pixels, keeping it clear of the
        // read-only tag on the right.
        String titleText = font.plainSubstrByWidth(name, W - PAD * 2 - backW - 42);
        g.text(font, titleText, backX + backW + 5, top + 7, theme.ink(), false);
        Component roTag = Component.translatable("dorratra.ui.info.readonly");
        int roW = font.width(roTag);
        g.text(font, roTag, left + W - PAD - roW + 2, top + 7, theme.inkSoft(), false);

        // Status panel: face portrait + identity + vitals, straight from the payload.
        int sx = left + PAD - 2;
        int sy = top + 21;
        int sw = W - PAD * 2 + 4;
        // Online adds 2 pixels for the larger health and energy block.
        int sh = online ? 70 : 68;
        DorratraUi.screen(g, theme, sx, sy, sw, sh);
        // Faint scanlines every 4 pixels inside the status screen.
        for (int ly = sy + 2; ly < sy + sh - 1; ly += 4)
            g.fill(sx + 1, ly, sx + sw - 1, ly + 1, 0x12000000);
        int fx = sx + 6;
        int fy = sy + 6;
        DorratraUi.face(g, look, Face.byId(info != null ? info.face() : fallback.face()), fx, fy, 2);
        // Text column starts 67 pixels right of the face origin, and its width tw runs to 5 pixels
        // short of the panel's right edge.
        int tx = fx + 60 + 7;
        int tw = sx + sw - tx - 5;
        // Decoded as described for doing: a job label when non-negative, otherwise a mode label.
        Component doingComp = doing >= 0 ? Component.translatable(JobType.byId(doing).key())
                : Component.translatable(Mode.byId(-1 - doing).key());
        g.text(font, font.plainSubstrByWidth(doingComp.getString(), tw), tx, sy + 5, theme.accentLight(), false);
        g.text(font, font.plainSubstrByWidth(Component.translatable(status.key()).getString(), tw), tx, sy + 15,
                status.problem ? 0xFFE86A5A : 0xFF9E978C, false);
        String coordStr = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        g.text(font, font.plainSubstrByWidth(coordStr, tw), tx, sy + 25, 0xFF9E978C, false);
        int barX = sx + 6;
        int barW = sw - 12;

        if (online) {
            NumberFormat nf = NumberFormat.getIntegerInstance();
            // Max health is floored at 1 to avoid dividing by zero; 7 of 20 gives 0.35, which is
            // still green because red starts strictly below 0.35.
            float hpFrac = info.health() / Math.max(1f, info.maxHealth());
            int hpColor = hpFrac < 0.35f ? 0xFFE86A5A : 0xFF8FD18A;
            String hpLabel = Component.translatable("dorratra.ui.info.health").getString();
            String hpVal = Math.round(info.health()) + " / " + Math.round(info.maxHealth());
            g.text(font, hpLabel, barX, sy + 37, 0xFF9E978C, false);
            g.text(font, hpVal, barX + barW - font.width(hpVal), sy + 37, hpColor, false);
            DorratraUi.bar(g, theme, barX, sy + 46, barW, 3, hpFrac, hpColor);

            // Same zero guard for max energy; 4000 of 100000 rounds to 4%, shown in red as below
            // 10.
            float enFrac = info.energy() / (float) Math.max(1, info.maxEnergy());
            int enPct = Math.round(enFrac * 100);
            String enLabel = Component.translatable("dorratra.ui.info.energy").getString();
            String enVal = nf.format(info.energy()) + " FE (" + enPct + "%)";
            g.text(font, enLabel, barX, sy + 52, 0xFF9E978C, false);
            g.text(font, enVal, barX + barW - font.width(enVal), sy + 52,
                    enPct < 10 ? 0xFFE86A5A : theme.accent(), false);
            DorratraUi.bar(g, theme, barX, sy + 61, barW, 3, enFrac, enPct < 10 ? 0xFFE86A5A : theme.accent());

            // Equipment: tool, fuel, drive, disc and the four chip slots (empty ones visible).
            ItemStack hoveredStack = ItemStack.EMPTY;
            int eqLabelY = sy + sh + 6;
            g.text(font, Component.translatable("dorratra.ui.info.equipment"), left + PAD, eqLabelY, theme.inkSoft(), false);
            int eqY = eqLabelY + 10;
            int gridX = left + PAD + 2;
            // Four fixed slots plus four chip slots; a shorter chip list is padded with EMPTY, and
            // chips beyond four are not shown.
            ItemStack[] eq = new ItemStack[8];
            eq[0] = info.tool();
            eq[1] = info.fuel();
            eq[2] = info.drive();
            eq[3] = info.disc();
            List<ItemStack> chips = info.chips();
            for (int i = 0; i < 4; i++) eq[4 + i] = i < chips.size() ? chips.get(i) : ItemStack.EMPTY;
            // Tool, fuel, drive and disc at 18-pixel steps, then a one-slot gap before the four
            // chips at gridX + 90.
            int[] eqXs = {gridX, gridX + 18, gridX + 36, gridX + 54, gridX + 90, gridX + 108, gridX + 126, gridX + 144};
            for (int i = 0; i < eq.length; i++) {
                int slotX = eqXs[i];
                DorratraUi.slot(g, theme, slotX, eqY);
                if (!eq[i].isEmpty()) {
                    g.item(eq[i], slotX, eqY);
                    g.itemDecorations(font, eq[i], slotX, eqY);
                    // Only non-empty slots set the hover; a later match overwrites an earlier one.
                    if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= eqY && mouseY < eqY + 16) hoveredStack = eq[i];
                }
            }

            // Inventory: every unlocked slot, locked ones greyed — a read-only mirror of the dorratra's pockets.
            int stLabelY = eqY + 21;
            g.text(font, Component.translatable("dorratra.ui.info.inventory"), left + PAD, stLabelY, theme.inkSoft(), false);
            int used = 0;
            // Clamped to 0..36, so a larger reported count never draws more than four rows of real
            // slots.
            int unlocked = Math.min(36, Math.max(0, info.unlockedSlots()));
            List<ItemStack> storage = info.storage();
            // Counts filled stacks only within both the unlocked range and the list the payload
            // sent.
            for (int i = 0; i < Math.min(unlocked, storage.size()); i++) if (!storage.get(i).isEmpty()) used++;
            String capStr = used + "/" + unlocked;
            g.text(font, capStr, left + W - PAD - font.width(capStr) + 2, stLabelY, theme.inkSoft(), false);
            int stY = stLabelY + 10;
            int totalSlots = storageRows * 9;
            // Fills every row; slots past the unlocked count are drawn locked, for example 20
            // unlocked in 3 rows leaves 7 locked.
            for (int i = 0; i < totalSlots; i++) {
                int slotX = gridX + (i % 9) * 18;
                int slotY = stY + (i / 9) * 18;
                if (i < unlocked) {
                    DorratraUi.slot(g, theme, slotX, slotY);
                    ItemStack stack = i < storage.size() ? storage.get(i) : ItemStack.EMPTY;
                    if (!stack.isEmpty()) {
                        g.item(stack, slotX, slotY);
                        g.itemDecorations(font, stack, slotX, slotY);
                        if (mouseX >= slotX && mouseX < slotX + 16 && mouseY >= slotY && mouseY < slotY + 16) hoveredStack = stack;
                    }
                } else DorratraUi.lockedSlot(g, theme, slotX, slotY);
            }
            // One tooltip for whichever equipment or inventory stack is under the mouse.
            if (!hoveredStack.isEmpty()) g.setTooltipForNextFrame(font, hoveredStack, mouseX, mouseY);
        } else {
            // In this branch the energy value is used directly as a percentage rather than divided
            // by a maximum.
            int pct = info != null ? info.energy() : fallback.energy();
            String enLabel = Component.translatable("dorratra.ui.info.energy").getString();
            String enVal = pct + "%";
            g.text(font, enLabel, barX, sy + 39, 0xFF9E978C, false);
            g.text(font, enVal, barX + barW - font.width(enVal), sy + 39,
                    pct < 10 ? 0xFFE86A5A : theme.accent(), false);
            DorratraUi.bar(g, theme, barX, sy + 48, barW, 3, pct / 100f, pct < 10 ? 0xFFE86A5A : theme.accent());
            // No snapshot yet reads as loading; a snapshot that says offline reads as offline.
            Component offlineMsg = Component.translatable(info == null ? "dorratra.ui.info.loading" : "dorratra.ui.info.offline");
            g.text(font, font.plainSubstrByWidth(offlineMsg.getString(), barW), barX, sy + 56, 0xFFF4BF69, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        // Uses the rectangle from the last rendered frame.
        if (button == 0 && mouseX >= backX && mouseX < backX + backW && mouseY >= backY && mouseY < backY + backH) {
            if (minecraft != null)
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            leave();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * No parent is kept here, so the only destinations are the tracker, when the held station is
     * linked, or no screen.
     */
    private void leave() {
        Minecraft mc = Minecraft.getInstance();
        if (hand != null && mc.player != null
                && WirelessStationItem.link(mc.player.getItemInHand(hand)) != null) {
            mc.gui.setScreen(new TrackerScreen(hand)); // back to the tracker list
        } else {
            mc.gui.setScreen(null);
        }
    }

    /**
     * Escape goes through the same routing as the back button.
     */
    @Override
    public void onClose() {
        leave();
    }

    /**
     * False so the world keeps running while the panel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
