// Stand-in for Minecraft's LivingEntityRenderState: only what the Dorratra mod calls.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float deathTime;
    public boolean hasRedOverlay;
}
