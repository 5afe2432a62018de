// Stand-in for Minecraft's Options: only what the Dorratra mod calls.
package net.minecraft.client;

public class Options {
    public boolean pauseOnLostFocus = true;
    public int renderDistance = 12;
    public int fov = 70;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public int getEffectiveRenderDistance() {
        return renderDistance;
    }
}
