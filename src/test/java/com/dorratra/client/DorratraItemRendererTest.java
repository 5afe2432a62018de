/*
 * A Dorratra item as the host draws it: its client item model (items/dorratra.json) is the special
 * model ClientSetup registers, so DorratraItemRenderer submits a Dorratra in the look, job and tool
 * stored on a captured stack, and the default look for a fresh one.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Look;
import com.dorratra.item.DorratraItem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DorratraItemRendererTest {
    @AfterEach
    void cleanUp() { closeScreen(); }

    @Test
    void capturedStackDrawsItsStoredLookJobAndTool() {
        // A Dorratra of the player's own is needed for DorratraItem.capture.
        DorratraEntity d = ownDorratra(-16, 20);
        // Shell 1 and cloth 3 make a look other than the default, so the body texture check can
        // tell a stored look from a fresh one.
        Look look = Look.DEFAULT.withShell(1).withCloth(3);
        d.setLook(look);
        d.setJob(JobType.MINER);
        d.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        List<Submission> drawn = draw(DorratraItem.capture(d));
        assertTrue(drawn.stream().anyMatch(s -> texture(s).equals(LookTextures.body(look).toString())), "body in the stored look");
        // The miner's hat and lamp come from the job hats texture drawn at order 2.
        assertTrue(drawn.stream().anyMatch(s -> texture(s).endsWith("outfit/job_hats.png") && s.order() == 2), "the miner's hat and lamp");
        assertTrue(drawn.stream().anyMatch(s -> s.what() instanceof ItemStack i && i.is(Items.IRON_PICKAXE)), "the stored tool");
        // An item shows no name tag, even though the Dorratra it came from had an owner.
        assertTrue(drawn.stream().noneMatch(s -> s.kind().equals("name_tag")), "no name tag or balloon on an item");
    }

    @Test
    void freshStackDrawsTheDefaultLookEmptyHanded() {
        // A fresh stack carries nothing stored, so the default look and an empty hand are
        // expected.
        List<Submission> drawn = draw(new ItemStack(Dorratra.DORRATRA_ITEM.get()));
        assertTrue(drawn.stream().anyMatch(s -> texture(s).equals(LookTextures.body(Look.DEFAULT).toString())));
        // No submission of kind item means no tool is drawn.
        assertTrue(drawn.stream().noneMatch(s -> s.kind().equals("item")));
    }

    /** What drawing the stack in the player's hand submits. */
    private static List<Submission> draw(ItemStack stack) {
        Minecraft mc = start();
        ItemStackRenderState state = new ItemStackRenderState();
        // The stack is resolved as held in the first-person right hand by the local player, as the
        // game does in hand.
        mc.getItemModelResolver().updateForLiving(state, stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, mc.player);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        // A new collector only gathers this stack's submissions; the arguments give packed light,
        // no overlay and seed 0.
        state.submit(new PoseStack(), collector, 15728880, OverlayTexture.NO_OVERLAY, 0);
        return collector.submissions();
    }

    private static String texture(Submission s) {
        // Submissions that are not render types give an empty string, so texture checks never
        // match them.
        return s.what() instanceof RenderType t ? t.texture().toString() : "";
    }
}
