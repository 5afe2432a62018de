// Stand-in for Minecraft's SoundEvents: only what the Dorratra mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent BEACON_ACTIVATE = of("block.beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = of("block.beacon.deactivate");
    public static final SoundEvent BOOK_PAGE_TURN = of("item.book.page_turn");
    public static final SoundEvent CHEST_OPEN = of("block.chest.open");
    public static final SoundEvent CHEST_CLOSE = of("block.chest.close");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = of("item.chorus_fruit.teleport");
    public static final SoundEvent COW_MILK = of("entity.cow.milk");
    public static final SoundEvent MOOSHROOM_MILK = of("entity.mooshroom.milk");
    public static final SoundEvent ITEM_PICKUP = of("entity.item.pickup");
    public static final SoundEvent WOOD_PLACE = of("block.wood.place");
    /**
     * Holder.direct wraps an unregistered event, unlike Minecraft, where these fields are
     * references into the sound registry.
     */
    public static final Holder<SoundEvent> GENERIC_EAT = Holder.direct(of("entity.generic.eat"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(of("block.note_block.bass"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = Holder.direct(of("block.note_block.bit"));
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = Holder.direct(of("block.note_block.chime"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(of("ui.button.click"));

    private SoundEvents() {
    }

    private static SoundEvent of(String name) { return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name)); }
}
