package net.minecraft.client.renderer.texture;

/**
 * Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture: a texture keeping its filter
 * settings; it uploads nothing to GL, so its id is 0 (binding it binds no texture).
 */
public abstract class AbstractTexture implements AutoCloseable {
    protected int id;
    protected boolean blur;
    protected boolean mipmap;

    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    /** Stand-in-internal: whether linear filtering was last set. */
    public boolean blur() { return blur; }

    public int getId() { return id; }

    public void releaseId() {}

    public void bind() {}

    @Override
    public void close() {}
}
