/*
 * LookTextures on the client: body and face composites are built from the PNGs (test art in
 * src/test/resources with a few key-coloured pixels) into dynamic textures registered with the
 * texture manager, cached by key, and rebuilt after a resource reload (ClientSetup's listener).
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.start;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.entity.Face;
import com.dorratra.entity.Look;
import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class LookTexturesTest {
    @Test
    void bodySwapsKeyColoursForTheLooksRampsAndIsCachedUntilAReload() {
        Minecraft mc = start();
        Look look = Look.DEFAULT.withShell(3).withCloth(2);
        int[] shell = Look.SHELLS.get(3).ramp(), cloth = Look.CLOTHS.get(2).ramp();
        Identifier id = LookTextures.body(look);
        DynamicTexture built = mc.getTextureManager().getTexture(id);
        NativeImage body = built.getPixels();
        // The test art's first row: shell key, second shell key, cloth key, limb key, a plain colour, a half-clear shell key.
        assertEquals(0xFF000000 | shell[0], body.getPixel(0, 0));
        assertEquals(0xFF000000 | shell[1], body.getPixel(1, 0));
        assertEquals(0xFF000000 | cloth[0], body.getPixel(2, 0));
        assertEquals(0xFF000000 | shell[1], body.getPixel(3, 0));
        assertEquals(0xFF123456, body.getPixel(4, 0));
        assertEquals(0x80000000 | shell[0], body.getPixel(5, 0));
        assertEquals(0, body.getPixel(0, 1));

        assertEquals(id, LookTextures.body(look));
        assertSame(built, mc.getTextureManager().getTexture(id), "a cached composite is not built again");
        assertNotEquals(id, LookTextures.body(look.withShell(1)));
        mc.reloadResourcePacks();
        assertEquals(id, LookTextures.body(look));
        assertNotSame(built, mc.getTextureManager().getTexture(id), "after a reload it is built anew");
    }

    @Test
    void blinkingFaceStampsTheClosedEyesSiteOntoTheScreenInTheGlowRamp() {
        Minecraft mc = start();
        Look look = Look.DEFAULT.withGlow(1);
        int[] glow = Look.GLOWS.get(1).ramp();
        Identifier id = LookTextures.face(look, Face.IDLE, true);
        NativeImage face = mc.getTextureManager().getTexture(id).getPixels();
        assertEquals(LookTextures.FACE_SIZE, face.getWidth());
        // eyes_closed.png holds three pixels at the site's corner (33, 41): the first and third glow
        // keys and a plain colour, which land on the screen's corner (27, 27) as glow tones 0, 2 and 1.
        int x = LookTextures.SCREEN_X, y = LookTextures.SCREEN_Y;
        assertEquals(0xFF000000 | glow[0], face.getPixel(x, y));
        assertEquals(0xFF000000 | glow[2], face.getPixel(x + 1, y));
        assertEquals(0xFF000000 | glow[1], face.getPixel(x + 2, y));
        assertEquals(0, face.getPixel(x + 3, y));
        assertEquals(0, face.getPixel(0, 0), "nothing outside the screen");
        assertNotEquals(id, LookTextures.face(look, Face.IDLE, false), "open eyes are another texture");
    }
}
