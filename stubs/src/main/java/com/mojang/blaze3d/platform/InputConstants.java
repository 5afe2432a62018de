// Stand-in for Mojang's InputConstants: only what the Dorratra mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_BACKSPACE = 259, KEY_ESCAPE = 256, KEY_RETURN = 257, KEY_NUMPADENTER = 335;
    public static final int KEY_LCONTROL = 341, KEY_RCONTROL = 345;
    public static final int MOD_SHIFT = 1, MOD_CONTROL = 2;

    public enum Type { KEYBOARD, MOUSE }

    private InputConstants() {
    }
}
