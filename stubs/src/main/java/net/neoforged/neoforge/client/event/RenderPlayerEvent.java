// Stand-in for NeoForge's RenderPlayerEvent: only what the Dorratra mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.Event;

public abstract class RenderPlayerEvent extends Event {
    private final AvatarRenderState renderState;

    protected RenderPlayerEvent(AvatarRenderState renderState) {
        this.renderState = renderState;
    }

    public AvatarRenderState getRenderState() {
        return renderState;
    }

    public static class Pre extends RenderPlayerEvent implements ICancellableEvent {
        public Pre(AvatarRenderState renderState) {
            super(renderState);
        }
    }
}
