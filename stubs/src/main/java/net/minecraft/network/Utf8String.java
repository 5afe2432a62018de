// Stand-in for Minecraft's Utf8String: only what the Dorratra mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

/** A string as a VarInt byte count and its UTF-8 bytes, at most maxLength characters. */
public final class Utf8String {
    private Utf8String() {
    }

    public static void write(ByteBuf buf, CharSequence text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long (" + text.length() + " > " + maxLength + ")");
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String read(ByteBuf buf, int maxLength) {
        int size = VarInt.read(buf);
        if (size < 0 || size > maxLength * 3) throw new IllegalStateException("String too long: " + size + " bytes");
        String text = buf.readCharSequence(size, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) throw new IllegalStateException("String too long (" + text.length() + " > " + maxLength + ")");
        return text;
    }
}
