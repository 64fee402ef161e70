package net.minecraft.client.renderer.entity;

import org.joml.Quaternionf;

/**
 * Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher: renders no entity; keeps
 * the shadow switch and the camera orientation override that callers set.
 */
public class EntityRenderDispatcher {
    private boolean shouldRenderShadow = true;
    private Quaternionf cameraOrientation = new Quaternionf();

    public EntityRenderDispatcher() {}

    public void setRenderShadow(boolean renderShadow) { this.shouldRenderShadow = renderShadow; }

    /** Stand-in-internal: whether shadows are on. */
    public boolean shouldRenderShadow() { return shouldRenderShadow; }

    public void overrideCameraOrientation(Quaternionf orientation) { this.cameraOrientation = orientation; }

    public Quaternionf cameraOrientation() { return cameraOrientation; }
}
