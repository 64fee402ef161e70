/*
 * Describes a GUI sprite in the tensura_gui namespace with its pixel size and scaling kind. Only
 * nine-slice sprites carry left, top, right and bottom border widths; the stretch and tile
 * factories leave them at zero. texturePath maps the id to its PNG under textures/gui/sprites.
 */
package com.chad.tensuragui.client.ui;

import net.minecraft.resources.ResourceLocation;

public record Sprite(ResourceLocation id, int w, int h, Kind kind, int left, int top, int right, int bottom) {
    public enum Kind { STRETCH, NINE, TILE }

    static Sprite stretch(String path, int w, int h) {
        return new Sprite(rl(path), w, h, Kind.STRETCH, 0, 0, 0, 0);
    }

    static Sprite nine(String path, int w, int h, int l, int t, int r, int b) {
        return new Sprite(rl(path), w, h, Kind.NINE, l, t, r, b);
    }

    static Sprite tile(String path, int w, int h) {
        return new Sprite(rl(path), w, h, Kind.TILE, 0, 0, 0, 0);
    }

    static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("tensura_gui", path);
    }

    public boolean isNineSlice() {
        return this.kind == Kind.NINE;
    }

    public String path() {
        return this.id.getPath();
    }

    public ResourceLocation texturePath() {
        // For example, id tensura_gui:button becomes tensura_gui:textures/gui/sprites/button.png.
        return ResourceLocation.fromNamespaceAndPath(this.id.getNamespace(), "textures/gui/sprites/" + this.id.getPath() + ".png");
    }

    @Override
    public String toString() {
        return this.id + " " + this.w + "x" + this.h + " " + this.kind;
    }
}
