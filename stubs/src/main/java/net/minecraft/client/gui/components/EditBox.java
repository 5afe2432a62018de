// Stand-in for Minecraft's EditBox: only what the Dorratra mod calls.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace, removing the last character, is handled here; Minecraft's EditBox also
        // moves a cursor, deletes forward, selects, copies and pastes.
        if (!isFocused() || event.key() != InputConstants.KEY_BACKSPACE || value.isEmpty()) return false;
        setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public boolean charTyped(char c) {
        if (!isFocused() || c < ' ') return false;
        // Appends at the end, as this stub keeps no cursor; Minecraft's EditBox inserts at its
        // cursor.
        setValue(value + c);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? -1 : 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        if (value.isEmpty() && hint != null) g.text(font, hint, x + 4, y + (height - 8) / 2, 0xFF808080, false);
        else g.text(font, value, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
