/*
 * Draws a pannable, zoomable top-down map inside the inventory workspace. The map is built from
 * FTB Chunks region textures and waypoints fetched through LegacyMapAccess, with zoom and recentre
 * buttons below it. The view state is a world point (centreX, centreZ) shown at the map's middle,
 * plus a zoom in screen pixels per block. Render projects world positions through this state, and
 * click, scroll and drag change it. When no map data is available, only the player marker and a
 * placeholder message appear.
 */
package com.chad.tensuragui.client.compat.ftbchunks;

import com.chad.tensuragui.client.invui.InvUiArt;
import com.chad.tensuragui.client.invui.InventoryContent;
import com.chad.tensuragui.client.invui.InventoryWorkspaceSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Legacy FTB Chunks map view clipped to the inventory workspace. */
public final class InventoryMap implements InventoryContent {
    /**
     * World X and Z shown at the centre of the map rectangle.
     */
    private double centreX;
    private double centreZ;
    /**
     * Screen pixels per block, kept between .08 and 8 by every control that changes it.
     */
    private double zoom = .8;
    /**
     * Stays false until centre() finds a player, so a render without one retries on the next
     * frame.
     */
    private boolean ready;
    private String dimension;

    /**
     * Leaves 24 px at the top for the dimension heading and 27 px at the bottom for the controls
     * row. For example, an area of 300x200 at (10, 20) gives a map of 300x149 at (10, 44).
     */
    private Rect map(Rect area) {
        return new Rect(area.x(), area.y() + 24, area.w(), area.h() - 51);
    }

    /**
     * Without a player the centre and ready flag are left untouched.
     */
    private void centre() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            centreX = player.getX();
            centreZ = player.getZ();
            ready = true;
        }
    }

    @Override
    public void render(GuiGraphics graphics, Rect area, int mouseX, int mouseY, float partialTick) {
        var minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        String dimensionId = minecraft.level.dimension().location().toString();
        // Recentres on the first frame and whenever the player changes dimension, so the view
        // never stays on the previous dimension's coordinates.
        if (!ready || !dimensionId.equals(dimension)) {
            centre();
            dimension = dimensionId;
        }
        InventoryWorkspaceSkin.section(graphics, Component.literal(dimensionId), area.x(), area.y(), area.w());
        Rect mapped = map(area);
        InventoryWorkspaceSkin.panel(graphics, mapped, 1f);
        // Inset by one pixel so the panel border drawn just before stays visible.
        Draw.clip(graphics, mapped.x() + 1, mapped.y() + 1, mapped.right() - 1, mapped.bottom() - 1);
        int drawn = 0;
        var mapDimension = LegacyMapAccess.current();
        if (mapDimension != null) {
            // Each region covers 512x512 blocks.
            for (var region : LegacyMapAccess.regions(mapDimension)) {
                // Projection is screen = map centre + (world - centre) * zoom, with a region index
                // times 512 giving its west or north edge. With region x -1, centreX 100 and zoom
                // .8, the left edge sits 489.6 px left of the map centre.
                float x = (float) (mapped.x() + mapped.w() / 2.0F
                        + (LegacyMapAccess.regionCoordinate(region, "x") * 512 - centreX) * zoom);
                float y = (float) (mapped.y() + mapped.h() / 2.0F
                        + (LegacyMapAccess.regionCoordinate(region, "z") * 512 - centreZ) * zoom);
                float size = (float) (512 * zoom);
                // Regions lying entirely outside the map are skipped before their texture is
                // looked up.
                if (x > mapped.right() || y > mapped.bottom() || x + size < mapped.x() || y + size < mapped.y())
                    continue;
                int texture = LegacyMapAccess.texture(region);
                // A non-positive id, including the 0 returned when the lookup fails, means no
                // rendered texture yet.
                if (texture <= 0) continue;
                Draw.liveTexture(graphics, texture, x, y, size, size);
                drawn++;
            }
            for (var waypoint : LegacyMapAccess.waypoints(mapDimension)) {
                if (LegacyMapAccess.hidden(waypoint)) continue;
                float x = (float) (mapped.x() + mapped.w() / 2
                        + (LegacyMapAccess.position(waypoint).getX() - centreX) * zoom);
                float y = (float) (mapped.y() + mapped.h() / 2
                        + (LegacyMapAccess.position(waypoint).getZ() - centreZ) * zoom);
                // ORing in 0xff000000 makes the waypoint colour fully opaque whatever alpha it
                // carries.
                InventoryWorkspaceSkin.diamond(graphics, x, y, 4, 0xff000000 | LegacyMapAccess.color(waypoint));
                // Hovering within 7 px of a waypoint shows its name, fitted into 120 px.
                if (Math.abs(mouseX - x) < 7 && Math.abs(mouseY - y) < 7)
                    InvUiArt.fitted(graphics, Component.literal(LegacyMapAccess.name(waypoint)),
                            x + 7, y - 4, 120, 0xfff4f1e8, true);
            }
        }
        // The player marker uses the same projection, so it drifts from the centre once the map is
        // panned.
        InventoryWorkspaceSkin.diamond(graphics,
                (float) (mapped.x() + mapped.w() / 2 + (minecraft.player.getX() - centreX) * zoom),
                (float) (mapped.y() + mapped.h() / 2 + (minecraft.player.getZ() - centreZ) * zoom), 5, 0xff8ff3ff);
        // Clipping ends here so the message, buttons and coordinates below can draw outside the
        // map.
        Draw.unclip(graphics);
        // Also shown when no map dimension is available at all.
        if (drawn == 0) InventoryWorkspaceSkin.message(graphics, mapped, "tensura_gui.inventory.mapping");
        String[] labels = {"-", "+", "tensura_gui.inventory.centre"};
        for (int i = 0; i < 3; i++) {
            // Buttons are 27 px wide at a 31 px pitch, and the third (recentre) is 68 px wide,
            // ending at 130 px.
            InventoryWorkspaceSkin.control(graphics, new Rect(area.x() + i * 31, area.bottom() - 21,
                    i == 2 ? 68 : 27, 20), i == 2 ? Component.translatable(labels[i]) : Component.literal(labels[i]),
                    false, false, null);
        }
        // Player block coordinates go in the space to the right of the 130 px controls row.
        InvUiArt.fitted(graphics, Component.literal(minecraft.player.blockPosition().getX() + ", " + minecraft.player.blockPosition().getY() + ", " + minecraft.player.blockPosition().getZ()),
                area.x() + 140, area.bottom() - 14, area.w() - 140, 0xffa9b7cc, false);
    }

    @Override
    public boolean click(Rect area, double mouseX, double mouseY, int button) {
        // The hit strip spans all three buttons. Clicks in the gaps go to the button on their
        // left.
        if (button == 0 && new Rect(area.x(), area.bottom() - 21, 130, 20).contains(mouseX, mouseY)) {
            // Each step scales zoom by 1.3, so .8 becomes about .615 zooming out or 1.04 zooming
            // in.
            if (mouseX < area.x() + 31) zoom = Math.max(.08, zoom / 1.3);
            else if (mouseX < area.x() + 62) zoom = Math.min(8, zoom * 1.3);
            else centre();
            return true;
        }
        if (button == 1 && map(area).contains(mouseX, mouseY)) {
            var mapped = map(area);
            var mapDimension = LegacyMapAccess.current();
            if (mapDimension != null) {
                // Inverts the render projection and floors the result. Fifty pixels right of
                // centre at zoom .8 with centreX 100 gives 162.5, which becomes 162.
                int x = (int) Math.floor(centreX + (mouseX - mapped.x() - mapped.w() / 2) / zoom);
                int z = (int) Math.floor(centreZ + (mouseY - mapped.y() - mapped.h() / 2) / zoom);
                // The new waypoint takes the player's current block Y, since the map shows no
                // height.
                LegacyMapAccess.addWaypoint(mapDimension,
                        new BlockPos(x, Minecraft.getInstance().player.blockPosition().getY(), z),
                        Component.translatable("tensura_gui.inventory.waypoint").getString());
            }
            // A right-click on the map is consumed even when no waypoint could be added.
            return true;
        }
        return false;
    }

    @Override
    public boolean scroll(Rect area, double mouseX, double mouseY, double amount) {
        if (!map(area).contains(mouseX, mouseY)) return false;
        // One scroll notch multiplies zoom by 1.2, so .8 becomes .96.
        zoom = Math.max(.08, Math.min(8, zoom * Math.pow(1.2, amount)));
        return true;
    }

    @Override
    public boolean drag(Rect area, double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0 && map(area).contains(mouseX, mouseY)) {
            // Dividing by zoom keeps the point under the cursor fixed. An 8 px drag at zoom .8
            // moves the centre 10 blocks.
            centreX -= deltaX / zoom;
            centreZ -= deltaY / zoom;
            return true;
        }
        return false;
    }
}
