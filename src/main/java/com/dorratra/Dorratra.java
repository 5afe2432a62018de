/*
 * Registers every block, item, entity, block entity, menu and creative tab of the mod through
 * NeoForge deferred registers, and wires the mod's runtime hooks from the constructor. The static
 * fields only describe entries. Nothing reaches the game registries until the constructor calls
 * register(modBus) on each register, and each get() is valid only after that. The constructor then
 * adds listeners for entity attributes, block capabilities, network payloads and chunk handling.
 * It hooks in the Base Blueprint helper only when that mod and its API class are both present.
 */
package com.dorratra;

import com.dorratra.block.StationBlock;
import com.dorratra.block.StationBlockEntity;
import com.dorratra.block.StationChunks;
import com.dorratra.compat.BlueprintCompat;
import com.dorratra.compat.BlueprintHelper;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.gametest.DorratraTests;
import com.dorratra.item.DorratraItem;
import com.dorratra.item.ChipItem;
import com.dorratra.item.ChipType;
import com.dorratra.item.ClipboardItem;
import com.dorratra.item.DriveItem;
import com.dorratra.item.WirelessStationItem;
import com.dorratra.menu.DorratraMenu;
import com.dorratra.menu.StationMenu;
import com.dorratra.menu.WirelessChunks;
import com.dorratra.menu.WirelessFuelMenu;
import com.dorratra.network.DorratraCommandPayload;
import com.dorratra.network.DorratraInfoPayload;
import com.dorratra.network.DorratraInfoRequestPayload;
import com.dorratra.network.DummyLogPayload;
import com.dorratra.network.PickAreaPayload;
import com.dorratra.network.PickTargetPayload;
import com.dorratra.network.RenamePayload;
import com.dorratra.network.StationBubiesPayload;
import com.dorratra.network.TrackerRequestPayload;
import com.dorratra.network.WirelessFuelPayload;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Dorratra.MOD_ID)
public class Dorratra {

    /**
     * The namespace shared by every deferred register below and by id(), so all registry names
     * come out as "dorratra:<path>".
     */
    public static final String MOD_ID = "dorratra";

    /**
     * Each register only queues entries here. They are handed to the game when register(modBus)
     * runs in the constructor, so none of them may be called with get() during class loading.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * Hitbox 0.6 wide and 0.98 tall, eyes at 0.72. The tracking range is counted in chunks, so
     * clients within 10 chunks receive updates for it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DorratraEntity>> DORRATRA_ENTITY =
            ENTITIES.registerEntityType("dorratra", DorratraEntity::new, MobCategory.MISC, b -> b
                    .sized(0.6f, 0.98f)
                    .eyeHeight(0.72f)
                    .clientTrackingRange(10));

    /**
     * Hardness 2.5 and blast resistance 6. It drops only when broken with the right tool.
     * noOcclusion lets neighbouring faces render through it, and every state gives light level 4.
     */
    public static final DeferredBlock<StationBlock> STATION = BLOCKS.registerBlock("dorratra_station",
            StationBlock::new,
            p -> p.mapColor(MapColor.TERRACOTTA_WHITE).strength(2.5f, 6f)
                    .requiresCorrectToolForDrops().sound(SoundType.COPPER)
                    .noOcclusion().lightLevel(s -> 4));

    /**
     * Empty until the static block further down fills it with one entry per ChipType. The creative
     * tab lambda reads it only when the tab is shown, by which time every key is present.
     */
    public static final Map<ChipType, DeferredItem<ChipItem>> CHIPS = new EnumMap<>(ChipType.class);

    public static final DeferredItem<DorratraItem> DORRATRA_ITEM =
            ITEMS.registerItem("dorratra", DorratraItem::new, p -> p.stacksTo(1));
    public static final DeferredItem<ClipboardItem> CLIPBOARD =
            ITEMS.registerItem("dorratra_clipboard", ClipboardItem::new, p -> p.stacksTo(1));
    /**
     * The item takes the block's registry name, so it is also "dorratra_station".
     */
    public static final DeferredItem<BlockItem> STATION_ITEM = ITEMS.registerSimpleBlockItem(STATION);
    /**
     * The two drive items differ only in the number handed to DriveItem: 18 here and 36 for the
     * solid state drive.
     */
    public static final DeferredItem<DriveItem> HARD_DRIVE =
            ITEMS.registerItem("hard_drive", p -> new DriveItem(18, p));
    public static final DeferredItem<DriveItem> SOLID_STATE_DRIVE =
            ITEMS.registerItem("solid_state_drive", p -> new DriveItem(36, p));
    public static final DeferredItem<WirelessStationItem> WIRELESS_STATION =
            ITEMS.registerItem("wireless_station", WirelessStationItem::new, p -> p.stacksTo(1));
    /**
     * STATION.get() sits inside the supplier, so it runs during block entity registration, after
     * the block already exists. The type is valid only on that one block.
     */
    public static final Supplier<BlockEntityType<StationBlockEntity>> STATION_BE =
            BLOCK_ENTITIES.register("dorratra_station",
                    () -> new BlockEntityType<>(StationBlockEntity::new, STATION.get()));

    /**
     * IMenuTypeExtension.create lets the client build the menu from extra data sent by the server
     * when it opens. Each fromNetwork method must read exactly what the server side writes.
     */
    public static final Supplier<MenuType<DorratraMenu>> DORRATRA_MENU =
            MENUS.register("dorratra", () -> IMenuTypeExtension.create(DorratraMenu::fromNetwork));
    public static final Supplier<MenuType<StationMenu>> STATION_MENU =
            MENUS.register("dorratra_station", () -> IMenuTypeExtension.create(StationMenu::fromNetwork));
    public static final Supplier<MenuType<WirelessFuelMenu>> WIRELESS_FUEL_MENU =
            MENUS.register("wireless_fuel", () -> IMenuTypeExtension.create(WirelessFuelMenu::fromNetwork));

    public static final Supplier<CreativeModeTab> TAB = TABS.register("dorratra", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.dorratra"))
                    .icon(() -> new ItemStack(DORRATRA_ITEM.get()))
                    .displayItems((params, out) -> {
                        // The order of these accept calls is the order the items appear in the
                        // tab.
                        out.accept(DORRATRA_ITEM.get());
                        out.accept(CLIPBOARD.get());
                        out.accept(STATION_ITEM.get());
                        out.accept(WIRELESS_STATION.get());
                        out.accept(HARD_DRIVE.get());
                        out.accept(SOLID_STATE_DRIVE.get());
                        // Chips follow ChipType declaration order. CHIPS.get(t) is never null here
                        // because the static block registers every enum value.
                        for (ChipType t : ChipType.values()) {
                            // The Storage Chip is left out of the tab.
                            if (t != ChipType.STORAGE) out.accept(CHIPS.get(t).get());
                        }
                    })
                    .build());

    static {
        // Runs after all field initializers above, in textual order. Each ChipType gets an item
        // named by t.id() that stacks to 16, and the lambda captures that loop's t.
        for (ChipType t : ChipType.values()) {
            CHIPS.put(t, ITEMS.registerItem(t.id(), p -> new ChipItem(t, p),
                    p -> p.stacksTo(16)));
        }
    }

    public Dorratra(IEventBus modBus, ModContainer container) {
        // SYNCED values are set by the server and sent to clients, while CLIENT values stay local
        // to each player.
        container.registerConfig(ModConfig.Type.SYNCED, DorratraConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, DorratraClientConfig.SPEC);

        // Without these six calls the queued entries never reach the registries, and every
        // holder's get() fails.
        ITEMS.register(modBus);
        BLOCKS.register(modBus);
        ENTITIES.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        TABS.register(modBus);
        DorratraTests.register(modBus);

        // Supplies the Dorratra entity type's default attributes, built once when the event fires.
        modBus.addListener((EntityAttributeCreationEvent e) ->
                e.put(DORRATRA_ENTITY.get(), DorratraEntity.createAttributes().build()));

        modBus.addListener((RegisterCapabilitiesEvent e) -> {
            // Both capabilities ignore the side, so every face exposes the same item storage and
            // the same energy store of the block entity.
            e.registerBlockEntity(Capabilities.Item.BLOCK, STATION_BE.get(),
                    (be, side) -> be.storageHandler());
            e.registerBlockEntity(Capabilities.Energy.BLOCK, STATION_BE.get(),
                    (be, side) -> be.energy());
        });

        // Version "1" is the channel version both sides must share. playToServer payloads are
        // handled on the server and playToClient payloads on the client, so each payload's handler
        // runs only in its registered direction.
        modBus.addListener((RegisterPayloadHandlersEvent e) ->
                e.registrar("1")
                        .playToServer(DorratraCommandPayload.TYPE, DorratraCommandPayload.STREAM_CODEC,
                                DorratraCommandPayload::handle)
                        .playToServer(RenamePayload.TYPE, RenamePayload.STREAM_CODEC,
                                RenamePayload::handle)
                        .playToServer(TrackerRequestPayload.TYPE, TrackerRequestPayload.STREAM_CODEC,
                                TrackerRequestPayload::handle)
                        .playToServer(WirelessFuelPayload.TYPE, WirelessFuelPayload.STREAM_CODEC,
                                WirelessFuelPayload::handle)
                        .playToClient(StationBubiesPayload.TYPE, StationBubiesPayload.STREAM_CODEC,
                                StationBubiesPayload::handle)
                        .playToServer(DorratraInfoRequestPayload.TYPE, DorratraInfoRequestPayload.STREAM_CODEC,
                                DorratraInfoRequestPayload::handle)
                        .playToClient(DorratraInfoPayload.TYPE, DorratraInfoPayload.STREAM_CODEC,
                                DorratraInfoPayload::handle)
                        .playToServer(PickTargetPayload.TYPE, PickTargetPayload.STREAM_CODEC,
                                PickTargetPayload::handle)
                        .playToServer(PickAreaPayload.TYPE, PickAreaPayload.STREAM_CODEC,
                                PickAreaPayload::handle)
                        .playToClient(DummyLogPayload.TYPE, DummyLogPayload.STREAM_CODEC,
                                DummyLogPayload::handle));

        // These two go on the mod bus, while the logout handler goes on the game bus, because
        // player logout is a game event.
        modBus.addListener(StationChunks::register);
        modBus.addListener(WirelessChunks::register);
        NeoForge.EVENT_BUS.addListener(WirelessChunks::onLogout);

        // Register only when Base Blueprint is present and ships the helper API class.
        if (BlueprintCompat.loaded()
                && classExists("com.baseblueprint.api.HelperBuildEvent")) {
            BlueprintHelper.register();
        }
    }

    /**
     * Checks for a class without touching any code that refers to it.
     */
    private static boolean classExists(String name) {
        try {
            // initialize=false only locates the class, so its static initializers do not run. Only
            // ClassNotFoundException turns into false, and any other loading error propagates.
            Class.forName(name, false, Dorratra.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds an identifier in this mod's namespace, for example id("dorratra") gives "dorratra:dorratra".
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
