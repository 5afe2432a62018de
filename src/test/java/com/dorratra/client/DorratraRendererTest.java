/*
 * DorratraRenderer as ClientSetup binds it: the client frame extracts and submits a Dorratra's client
 * copy with its look, face, outfit, job hat, lamp, tool and balloon; blink and emotion pick the face;
 * a gesture from the server poses the model through DorratraAnimations.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Face;
import com.dorratra.entity.Gesture;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Look;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Outfit;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector.Submission;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The tests share one running client through ClientFixture, and each spawns its Dorratra at its
 * own spot (z 8, 12 and 16) with the player standing about a block and a half away. cleanUp closes
 * whatever screen a test left open so the next test starts without one.
 */
class DorratraRendererTest {
    @AfterEach
    void cleanUp() { closeScreen(); }

    @Test
    void frameSubmitsBodyLayersToolAndProblemBalloon() {
        Minecraft mc = start();
        DorratraEntity d = ownDorratra(-12, 8);
        standAt(-10.5, 8.5);
        Look look = Look.DEFAULT.withShell(2).withOutfit(Outfit.SANTA).withShowsJobHat(true);
        d.setLook(look);
        d.setJob(JobType.MINER);
        d.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        d.setMode(Mode.WORK); // a miner with no area reports the NO_AREA problem
        // The miner's problem status is set on the server and reaches the client copy only after a
        // sync, so until polls with a limit of 20; checking the balloon before that would find no
        // warning text.
        until(() -> copyOf(d).getStatus().problem, 20, "a problem status on the client");

        // drawnState renders the client copy and returns the state it was drawn from; the cast
        // check fails if the renderer builds any other state type.
        DorratraRenderState state = assertInstanceOf(DorratraRenderState.class, drawnState(d));
        List<Submission> all = mc.gameRenderer.submitted.submissions();
        // The submission order separates the layers: order 0 carries the body in the look's
        // composite texture, order 1 the outfit and job hat over it, and order 2 the lamp.
        assertTrue(all.stream().anyMatch(s -> s.order() == 0 && texture(s).equals(LookTextures.body(look).toString())), "body in the look's texture");
        assertTrue(all.stream().anyMatch(s -> s.order() == 1 && texture(s).endsWith("outfit/santa_3d.png")), "outfit");
        assertTrue(all.stream().anyMatch(s -> s.order() == 1 && texture(s).endsWith("outfit/job_hats.png")), "job hat");
        // 15728880 is the packed light value 0xF000F0, with block light and sky light both at 15,
        // so the lamp is drawn at full brightness whatever the world's light is.
        assertTrue(all.stream().anyMatch(s -> s.order() == 2 && texture(s).endsWith("outfit/job_hats.png") && s.light() == 15728880), "miner's lamp, full bright");
        // The face goes through the "eyes" render type so it glows, and its texture must be the
        // very faceTexture that blink and emotion picked for this state.
        assertTrue(all.stream().anyMatch(s -> s.what() instanceof RenderType t && t.name().equals("eyes") && t.texture().equals(state.faceTexture)), "emissive face");
        assertTrue(all.stream().anyMatch(s -> s.what() instanceof ItemStack i && i.is(Items.IRON_PICKAXE)), "tool in hand");
        // The balloon text is the warning sign U+26A0 and a space, put before the client copy's
        // status text.
        assertEquals("\u26a0 " + copyOf(d).statusText().getString(), state.balloon.getString());
        assertTrue(all.stream().anyMatch(s -> s.kind().equals("name_tag") && s.what() == state.balloon), "balloon submitted");
    }

    @Test
    void faceBlinksWhenIdleAndShowsTheServersEmotion() {
        DorratraEntity d = ownDorratra(-12, 12);
        standAt(-10.5, 12.5);
        DorratraEntity copy = copyOf(d);
        // The condition mirrors the blink rule: a blink tick is one where (tickCount + id * 7) is
        // a multiple of 90. For id 3 that is tickCount 69, 159 and so on, since 69 + 21 = 90. A
        // limit of 120 is longer than one 90-tick period.
        until(() -> copy.getFace() == Face.IDLE && (copy.tickCount + copy.getId() * 7) % 90 == 0, 120, "an idle blink tick");
        assertEquals(LookTextures.face(copy.getLook(), Face.IDLE, true), ((DorratraRenderState) drawnState(d)).faceTexture);
        // Three ticks later the same expression is 3 mod 90, so the open-eyed face is expected
        // again.
        ticks(3);
        assertEquals(LookTextures.face(copy.getLook(), Face.IDLE, false), ((DorratraRenderState) drawnState(d)).faceTexture);

        // The mood is set on the server, and the copy only shows it after a sync, which is why the
        // next line waits.
        d.showMood(Face.HAPPY, 40);
        until(() -> copy.getFace() == Face.HAPPY, 5, "the happy face synced");
        // Only the path prefix is checked, so the rest of the path, which follows the look, is
        // left open.
        assertTrue(((DorratraRenderState) drawnState(d)).faceTexture.getPath().startsWith("look/face_happy_smile_"));
    }

    @Test
    void serverGesturePosesTheModel() {
        Minecraft mc = start();
        DorratraEntity d = ownDorratra(-12, 16);
        d.setMode(Mode.STAY);
        ticks(2);
        DorratraEntity copy = copyOf(d);
        DorratraRenderer renderer = (DorratraRenderer) mc.getEntityRenderDispatcher().<DorratraEntity, DorratraRenderState>getRenderer(copy);
        // Before any gesture, posing leaves gesturing false and the right arm's zRot below 0.5
        // radians.
        assertFalse(pose(renderer, copy).gesturing);
        assertTrue(renderer.getModel().root().getChild("right_arm").zRot < 0.5f);

        d.playGesture(Gesture.CELEBRATE);
        ticks(6); // 0.25 s into the cheer: the right arm swings up past 100 degrees
        assertTrue(pose(renderer, copy).gesturing);
        // zRot is in radians, and the cheer must lift it above 1.5, well past the resting value
        // below 0.5.
        assertTrue(renderer.getModel().root().getChild("right_arm").zRot > 1.5f);
    }

    /**
     * Builds a fresh state at partial tick 0 and submits it to its own throwaway pose stack and
     * collector. The model's parts take the pose this way without adding anything to the frame's
     * submissions.
     */
    private static DorratraRenderState pose(DorratraRenderer renderer, DorratraEntity copy) {
        DorratraRenderState state = renderer.createRenderState(copy, 0f);
        renderer.submit(state, new PoseStack(), new SubmitNodeCollector(), new CameraRenderState());
        return state;
    }

    /**
     * Submissions that are not a RenderType, such as items and name tags, give an empty string.
     * The equals and endsWith checks then simply fail for them instead of throwing.
     */
    private static String texture(Submission s) {
        return s.what() instanceof RenderType t ? t.texture().toString() : "";
    }
}
