// Stand-in for Minecraft's AvatarRenderState: only what the Dorratra mod calls.
package net.minecraft.client.renderer.entity.state;

public class AvatarRenderState extends ArmedEntityRenderState {
    public int id;
}
