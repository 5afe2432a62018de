/*
 * Game tests for the Dorratra Station's tracking and the Wireless Dorratra Station, run against a fresh
 * stone floor with a Station at the shared relative position STATION. Each test converts that
 * position with absolutePos before handing it to entity, registry, item or menu code, because
 * those work in world coordinates. The checks cover several things: that the server-wide
 * DorratraRegistry lists only Bubies homed at a Station and drops them once discarded, and that the
 * handheld links only on shift-click and opens a fuel menu that holds the Station's chunk while it
 * is valid. They also cover redstone charging, auto-linking on placement, fuel-slot writes, and
 * home-dimension handling.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.block.StationBlockEntity;
import com.dorratra.data.DorratraRegistry;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Mode;
import com.dorratra.item.WirelessStationItem;
import com.dorratra.menu.FixedSlot;
import com.dorratra.menu.WirelessChunks;
import com.dorratra.menu.WirelessFuelMenu;
import com.dorratra.network.StationBubiesPayload;
import com.dorratra.network.WirelessFuelPayload;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * What the Station knows about the Dorratra living there.
 * The Station tracks the Dorratra with its name and where it is, and
 * lets go of it when the Dorratra no longer exists.
 */
public class TrackerGameTests {

    /**
     * Relative to the test structure; tests pass helper.absolutePos(STATION) wherever a world
     * position is compared or stored.
     */
    private static final BlockPos STATION = new BlockPos(7, 1, 7);

    /**
     * Runs as a sequence over up to 200 ticks, because the registry is read only after the world
     * has ticked.
     */
    @DorratraTest(template = "field", timeoutTicks = 200)
    public static void stationTracksTheBubiesLivingThere(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        helper.setBlock(STATION, Dorratra.STATION.get());
        BlockPos station = helper.absolutePos(STATION);
        // The registry is keyed by the dimension's identifier as a string, so livingAt needs this
        // together with the Station's world position.
        String dimension = helper.getLevel().dimension().identifier().toString();

        // Home, name and energy are set before the registry is read, so the sighting can be
        // checked field by field against them.
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(4, 1, 4));
        dorratra.setEnergy(40000);
        dorratra.setCustomName(Component.literal("Tracked"));
        dorratra.setHome(station);
        dorratra.setMode(Mode.STAY); // Keeps it in place

        // This Dorratra has no home, so the exact count of one below also proves that un-homed Bubies
        // are left out.
        DorratraEntity stranger = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(10, 1, 10));
        stranger.setMode(Mode.STAY);

        // The registry is fetched from the server, not the level, so one instance serves every
        // dimension and is keyed by the dimension string.
        DorratraRegistry registry = DorratraRegistry.get(helper.getLevel().getServer());
        helper.startSequence()
                .thenWaitUntil(() -> {
                    // Inside thenWaitUntil this block is retried each tick until every assertion
                    // passes or the test times out.
                    List<DorratraRegistry.Sighting> seen = registry.livingAt(dimension, station);
                    helper.assertTrue(seen.size() == 1,
                            "one Dorratra lives at the Station, the registry has " + seen.size());
                    // Safe to index only because the size check above has already passed on this
                    // attempt.
                    DorratraRegistry.Sighting s = seen.get(0);
                    helper.assertTrue(s.name().equals("Tracked"), "by its name, got " + s.name());
                    // The sighting stores its position as a packed long, so BlockPos.of unpacks it
                    // before comparing with where the entity stands.
                    helper.assertTrue(BlockPos.of(s.pos()).equals(dorratra.blockPosition()),
                            "where it stands, got " + BlockPos.of(s.pos()));
                    // A mode is expected as -1 minus its ordinal, so modes always read below zero;
                    // a mode with ordinal 2 would read -3.
                    helper.assertTrue(s.doing() == -1 - Mode.STAY.ordinal(),
                            "staying, got " + s.doing());

                    // What the Station gets to show: just the one living here, with
                    // the entity's id
                    List<StationBubiesPayload.Entry> sent =
                            StationBubiesPayload.of(helper.getLevel().getServer(),
                                            helper.getLevel().dimension(), station, helper.getLevel().dimension())
                                    .bubies();
                    // The Station's dimension and the viewer's dimension passed to
                    // StationBubiesPayload.of are the same, so the entry must not be flagged as
                    // elsewhere.
                    helper.assertTrue(sent.size() == 1
                                    && sent.get(0).blockPos().equals(dorratra.blockPosition())
                                    && !sent.get(0).elsewhere(),
                            "the tracker shows it here, in this dimension");
                    // The entry must carry the runtime entity id, not a UUID, so it can be matched
                    // against the entity.
                    helper.assertTrue(sent.get(0).id() == dorratra.getId(),
                            "the entry carries the entity id, got " + sent.get(0).id());
                })
                .thenExecute(dorratra::discard)
                .thenExecuteAfter(1, () -> helper.assertTrue(
                        registry.livingAt(dimension, station).isEmpty(),
                        "a Dorratra that is gone is no longer tracked"))
                .thenSucceed();
    }

    /** The Wireless Dorratra Station links to a Dorratra Station with shift + click and knows
     * where it is. Before that it is not linked. */
    @DorratraTest(template = "field", timeoutTicks = 40)
    public static void wirelessStationLinksWithAShiftClick(GameTestHelper helper) {
        // Starts from the same floor and Station as the other tests, but no Dorratra is needed here.
        DorratraGameTests.floor(helper, Blocks.STONE);
        helper.setBlock(STATION, Dorratra.STATION.get());
        BlockPos station = helper.absolutePos(STATION);

        // The fake player has a random UUID, so each run gets its own profile and inventory.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "WirelessTester"));
        ItemStack handheld = new ItemStack(Dorratra.WIRELESS_STATION.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, handheld);
        // Both the stack's own link data and the lookup through the player's hand must be empty
        // before any click.
        helper.assertTrue(WirelessStationItem.link(handheld) == null
                        && WirelessStationItem.held(player) == null,
                "new: not linked");

        // One context is reused for both clicks: it hits the Station's top face at its centre, as
        // a player looking down at it would.
        UseOnContext click = new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(station), Direction.UP, station, false));

        // A plain click doesn't link.
        handheld.useOn(click);
        // With shift not held, useOn on the Station must leave the stack without a link.
        helper.assertTrue(WirelessStationItem.link(handheld) == null,
                "a plain click on the Station does not link");

        // Shift + click links it: position and dimension.
        player.setShiftKeyDown(true);
        handheld.useOn(click);
        // Shift is released straight after the click, so the player is not left sneaking.
        player.setShiftKeyDown(false);
        // Read back through the player's main hand, so this also checks that held() finds the
        // stack there.
        WirelessStationItem.Link link = WirelessStationItem.held(player);
        helper.assertTrue(link != null && link.pos().equals(station)
                        && link.dimension() == helper.getLevel().dimension(),
                "shift + click links it to that Station, got " + link);

        // Empties the hand so the fake player does not keep the linked handheld.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        helper.succeed();
    }

    /** The Wireless Dorratra Station refuels its linked Station: redstone goes into the
     * Station's fuel slot, coal stays with the player. */
    @DorratraTest(template = "field", timeoutTicks = 40)
    public static void wirelessStationRefuelsItsStation(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        helper.setBlock(STATION, Dorratra.STATION.get());
        BlockPos station = helper.absolutePos(STATION);
        // The Station's block entity is kept so the menu below can be built directly against it.
        StationBlockEntity be =
                helper.getBlockEntity(STATION, StationBlockEntity.class);

        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "FuelTester"));
        ItemStack handheld = new ItemStack(Dorratra.WIRELESS_STATION.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, handheld);

        // Link with shift + click, how the player does it.
        player.setShiftKeyDown(true);
        // Linking goes through useOn with shift held, the same path the previous test checked.
        handheld.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(station), Direction.UP, station, false)));
        player.setShiftKeyDown(false);

        // Linked: it opens its Station's fuel menu.
        helper.assertTrue(WirelessFuelPayload.open(player),
                "a linked handheld opens its Station's fuel");
        // And while the menu is open the Station's chunk stays loaded.
        helper.assertTrue(WirelessChunks.holding(player),
                "and keeps the Station's chunk loaded meanwhile");

        // Built directly with container id 1 to drive quickMoveStack and stillValid by hand. Its
        // layout puts the fuel slot at 0 and the 36 player slots after it.
        WirelessFuelMenu menu =
                new WirelessFuelMenu(1, player.getInventory(), helper.getLevel(), be);
        // 37 is the one fuel slot plus the 36 slots of the player's inventory, with none of the
        // Station's storage.
        helper.assertTrue(menu.slots.size() == 37,
                "the fuel slot and the player's inventory, no storage; got " + menu.slots.size());

        // Redstone that goes in with shift + click lands in the fuel slot of the
        // linked Station.
        final int firstRow = 1; // right after slot 0, the fuel one
        // Inventory index 9 is the first slot after the hotbar, which this layout maps to menu
        // slot 1.
        player.getInventory().setItem(9, new ItemStack(Items.REDSTONE, 5));
        // Shift-clicking player slot 1 must move the whole stack of 5 into menu slot 0.
        menu.quickMoveStack(player, firstRow);
        ItemStack fuel = menu.getSlot(0).getItem();
        helper.assertTrue(fuel.is(Items.REDSTONE) && fuel.getCount() == 5,
                "shift-clicked redstone lands in the Station's fuel slot, got " + fuel);

        // Coal is not fuel for the Station: it stays in the player's inventory.
        player.getInventory().setItem(10, new ItemStack(Items.COAL, 3));
        // Menu slot 2 maps to inventory index 10, where the coal sits.
        menu.quickMoveStack(player, firstRow + 1);
        // All 3 coal must stay put, because quickMoveStack has no fuel slot that accepts it.
        helper.assertTrue(player.getInventory().getItem(10).getCount() == 3,
                "coal is not Station fuel: it stays with the player");

        // The menu only stays open while the linked handheld is in hand. Put it
        // away and the menu closes and lets go of the chunk.
        helper.assertTrue(menu.stillValid(player), "open while the linked handheld is in hand");
        // Emptying the hand alone makes stillValid false; nothing else about the menu changes.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        helper.assertTrue(!menu.stillValid(player), "put the handheld away and the menu closes");
        // Called by hand, as the server would when it closes an invalid menu; this is what
        // releases the held chunk.
        menu.removed(player);
        helper.assertTrue(!WirelessChunks.holding(player), "closing lets go of the Station's chunk");
        // The linked handheld goes back in hand, so that the next refusal can only come from the
        // missing Station.
        player.setItemInHand(InteractionHand.MAIN_HAND, handheld);

        // If the Station no longer exists, it opens nothing.
        helper.setBlock(STATION, Blocks.AIR);
        // The link still points at the old position; opening fails because no Station block entity
        // is there now.
        helper.assertTrue(!WirelessFuelPayload.open(player),
                "no Station there any more: nothing opens");
        // A failed open must not leave a chunk hold behind.
        helper.assertTrue(!WirelessChunks.holding(player),
                "and no chunk is kept loaded for it");

        // Leaves the fake player with an empty hand and inventory.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.getInventory().clearContent();
        helper.succeed();
    }

    /** A Station powered by redstone (no Tech mods) fills its FE buffer and charges
     * a nearby Dorratra. */
    @DorratraTest(template = "field", timeoutTicks = 200)
    public static void stationChargesFromRedstoneWithoutTechMods(GameTestHelper helper) {
        // No power source is placed, so the Station's only energy is the redstone put into its
        // fuel slot.
        DorratraGameTests.floor(helper, Blocks.STONE);
        helper.setBlock(STATION, Dorratra.STATION.get());
        // The Station's block entity, for setStack, energy() and stackIn.
        var station = helper
                .getBlockEntity(STATION, StationBlockEntity.class);
        // Redstone in the fuel slot.
        station.setStack(27,
                new ItemStack(Items.REDSTONE, 2));

        // Two blocks north of the Station at (7, 1, 7), close enough to be charged.
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 5));
        dorratra.setMode(Mode.STAY);
        // Starting from zero means any energy the Dorratra reaches must have come from the Station.
        dorratra.setEnergy(0);

        // Checked every tick until both conditions hold or 200 ticks pass; the Station must first
        // turn redstone into FE and then pass it on.
        helper.succeedWhen(() -> {
            helper.assertTrue(station.energy().getAmountAsLong() > 0,
                    "station FE charged from redstone, is " + station.energy().getAmountAsLong());
            // At least 1200 energy is required, so a single trickle is not enough to pass.
            helper.assertTrue(dorratra.getEnergy() >= 1200,
                    "nearby Dorratra charged from station, energy " + dorratra.getEnergy());
        });
    }

    /** Placing a Station links the Bubies without home nearby. */
    @DorratraTest(template = "field", timeoutTicks = 40)
    public static void stationAutoLinksNearbyDorratraOnPlacement(GameTestHelper helper) {
        // No Station yet: the Dorratra must exist before placement for auto-linking to see it.
        DorratraGameTests.floor(helper, Blocks.STONE);
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "StationOwner"));

        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(4, 1, 4));
        // The Dorratra's owner is the same fake player that places the Station below.
        dorratra.setOwnerUUID(player.getUUID());
        dorratra.setMode(Mode.STAY);

        // setBlock alone does not run placement logic, which is why setPlacedBy is called by hand
        // next.
        helper.setBlock(STATION, Dorratra.STATION.get());
        // Call setPlacedBy as placing the block by hand would.
        BlockPos stationPos = helper.absolutePos(STATION);
        Dorratra.STATION.get()
                .setPlacedBy(helper.getLevel(), stationPos, helper.getBlockState(STATION), player,
                        new ItemStack(Dorratra.STATION_ITEM.get()));

        // Linking must happen inside setPlacedBy itself, since no tick passes before this check.
        helper.assertTrue(stationPos.equals(dorratra.getHome()),
                "placing a Station links nearby un-homed Dorratra, home=" + dorratra.getHome());
        // And it appears in the Station's tracker right away.
        String dim = helper.getLevel().dimension().identifier().toString();
        DorratraRegistry registry =
                DorratraRegistry.get(helper.getLevel().getServer());
        // The registry must already list the Dorratra at the new Station in the same tick, without
        // waiting.
        helper.assertTrue(registry.livingAt(dim, stationPos).size() == 1,
                "immediately visible in the tracker");
        // Discarding the Dorratra keeps it from lingering in the registry after the test.
        dorratra.discard();
        helper.succeed();
    }

    /** Growing the stack in the fuel {@link FixedSlot} and calling setChanged()
     * saves it to the handler. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void stationFuelSlotKeepsStackedRedstone(GameTestHelper helper) {
        // Only the Station's item handler is needed, so no Dorratra or player is created.
        DorratraGameTests.floor(helper, Blocks.STONE);
        helper.setBlock(STATION, Dorratra.STATION.get());
        var station = helper
                .getBlockEntity(STATION, StationBlockEntity.class);
        // Wraps index 27 of the Station's handler, the fuel slot the other tests fill; the
        // trailing 0, 0 are screen coordinates that do not matter here.
        FixedSlot slot = new FixedSlot(
                station.items(), 27, 0, 0);

        // set writes a 4-stack into the handler as the starting state.
        slot.set(new ItemStack(Items.REDSTONE, 4));
        // Grow the stack in place and mark the slot changed.
        ItemStack current = slot.getItem();
        // Changes the count on the stack object the slot returned, without going through set.
        current.setCount(12);
        // The handler must read back 12 after this call, so setChanged has to write the mutated
        // stack back into it.
        slot.setChanged();

        // Reads through the block entity, not the slot, so the value must really be in the
        // handler.
        helper.assertTrue(station.stackIn(27)
                        .getCount() == 12,
                "stacked redstone saved to handler, got "
                        + station.stackIn(27).getCount());
        helper.succeed();
    }

    /** A Dorratra only finds "its" Station in the dimension it lives in. */
    @DorratraTest(template = "field", timeoutTicks = 40)
    public static void stationFromAnotherDimensionIsNotHome(GameTestHelper helper) {
        // Only the Station block is needed; no tick has to pass for these checks.
        DorratraGameTests.floor(helper, Blocks.STONE);
        helper.setBlock(STATION, Dorratra.STATION.get());

        // With setHome called and no dimension given, the home counts as the current level's
        // dimension.
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(4, 1, 4));
        dorratra.setHome(helper.absolutePos(STATION));
        helper.assertTrue(dorratra.isHomeInThisDimension(), "its own Station is in this world");

        // The same save, but with its home in another dimension
        CompoundTag saved = new CompoundTag();
        // Writes the Dorratra's own data into a fresh tag, so only HomeDim differs in the next read.
        dorratra.writeDorratraData(saved);
        // Any dimension other than the test level's would do; the check only needs it to differ.
        saved.putString("HomeDim", "minecraft:the_nether");
        // A second entity, so the first Dorratra's state is not touched by the reads below.
        DorratraEntity moved = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(10, 1, 10));
        // Reading the tag sets the new home dimension on the moved Dorratra.
        moved.readDorratraData(saved);
        helper.assertTrue(!moved.isHomeInThisDimension(),
                "a Station of another world is not its home here");

        // An old save without HomeDim counts as this world.
        saved.remove("HomeDim");
        // With the HomeDim key gone, the same read must fall back to the current dimension.
        moved.readDorratraData(saved);
        helper.assertTrue(moved.isHomeInThisDimension(),
                "an old save with no HomeDim is this world");
        helper.succeed();
    }
}
