// Stand-in for Minecraft's Screenshot: only what the Dorratra mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    /** Writes the target's pixels to {@code gameDirectory/screenshots/name}, then reports to the callback. */
    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        int step = Math.max(1, downscale);
        BufferedImage out = new BufferedImage(target.width / step, target.height / step, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < out.getHeight(); y++)
            for (int x = 0; x < out.getWidth(); x++)
                out.setRGB(x, y, target.pixels.getPixel(x * step, y * step));
        try {
            file.getParentFile().mkdirs();
            // The image is written on the calling thread, unlike Minecraft, which saves
            // screenshots on a background worker.
            ImageIO.write(out, "png", file);
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
