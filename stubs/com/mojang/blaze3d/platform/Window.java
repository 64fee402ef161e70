package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

/**
 * Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: the window size (in pixels) and the GUI scale the
 * screens lay out with. {@link #getWindow()} opens, on first use, a hidden GLFW window whose OpenGL context is made
 * current, because the mod calls GL and GLFW itself (runs go under Xvfb with Mesa's software GL).
 */
public final class Window implements AutoCloseable {
    private int width;
    private int height;
    private double guiScale;
    private int guiScaledWidth;
    private int guiScaledHeight;
    private long handle;

    /** A window of the game's default size (854 x 480) at the automatic GUI scale. */
    public Window() {
        this(854, 480);
    }

    public Window(int width, int height) {
        setSize(width, height);
        setGuiScale(calculateScale(0, false));
    }

    /** Stand-in-internal: sets the size in pixels (the framebuffer and the screen are the same size here). */
    public void setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
        if (handle != 0L) GLFW.glfwSetWindowSize(handle, this.width, this.height);
        if (guiScale > 0) setGuiScale(guiScale);
    }

    /**
     * Stand-in-internal: sets the GUI-scaled size the screens see, e.g. 480 x 270 at scale 2 (a window of
     * 960 x 540 pixels).
     */
    public void setGuiSize(int guiWidth, int guiHeight, int scale) {
        int s = Math.max(1, scale);
        guiScale = s;
        setSize(guiWidth * s, guiHeight * s);
    }

    /** As the game: the largest scale (up to guiScale, 0 = as large as fits) keeping at least 320 x 240 GUI pixels. */
    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height
                && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        if (forceUnicode && scale % 2 != 0) scale++;
        return scale;
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
        int w = (int) (width / scale);
        guiScaledWidth = width / scale > w ? w + 1 : w;
        int h = (int) (height / scale);
        guiScaledHeight = height / scale > h ? h + 1 : h;
    }

    public double getGuiScale() { return guiScale; }

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getScreenWidth() { return width; }

    public int getScreenHeight() { return height; }

    /**
     * Fixed at 0 in this stub; the game returns the window's position on screen.
     */
    public int getX() { return 0; }

    public int getY() { return 0; }

    /**
     * Always false in this stub; the game reports whether the window is fullscreen.
     */
    public boolean isFullscreen() { return false; }

    public void setTitle(String title) {
        if (handle != 0L) GLFW.glfwSetWindowTitle(handle, title);
    }

    /** The GLFW handle of the hidden window; opens it (and makes its GL context current) on first call. */
    public long getWindow() {
        if (handle == 0L) open();
        return handle;
    }

    /**
     * Stand-in-internal: opens the hidden GLFW window with an OpenGL 3.2 core context, makes it current on the
     * calling thread (which becomes the render thread) and creates the GL capabilities. Does nothing when open.
     */
    public synchronized void open() {
        if (handle != 0L) return;
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not be initialised (is a display, e.g. Xvfb, running?)");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_OPENGL_API);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(width, height, "Minecraft", 0L, 0L);
        if (window == 0L) throw new IllegalStateException("GLFW could not create the hidden window with an OpenGL context");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        handle = window;
        RenderSystem.initRenderThread();
    }

    /** Stand-in-internal: whether the hidden window has been opened. */
    public boolean isOpen() { return handle != 0L; }

    @Override
    public synchronized void close() {
        if (handle == 0L) return;
        GLFW.glfwDestroyWindow(handle);
        handle = 0L;
    }
}
