package com.chad.tensuragui.client.rebirth.awakening;

/**
 * A spherical-orbit camera that projects world points to 2-D screen space.
 */
public final class AbyssCamera {
    /** The vertical field of view, in degrees. */
    public static final float FOV = 40f;

    /**
     * One keyframe of the camera: a position on the spherical orbit around the origin (azimuth,
     * distance, height) and the world point it looks at.
     */
    public record Shot(float azimuth, float distance, float height, float tx, float ty, float tz) {
        /**
         * Linear blend of every field; eased 0 gives this shot, 1 gives other, and values outside
         * 0..1 extrapolate because nothing clamps them.
         */
        public Shot toward(Shot other, float eased) {
            return new Shot(azimuth + (other.azimuth - azimuth) * eased,
                    distance + (other.distance - distance) * eased,
                    height + (other.height - height) * eased,
                    tx + (other.tx - tx) * eased,
                    ty + (other.ty - ty) * eased,
                    tz + (other.tz - tz) * eased);
        }
    }

    public final int width;
    public final int height;
    public final float px;
    public final float py;
    public final float pz;
    public final float fx;
    public final float fy;
    public final float fz;
    public final float rx;
    public final float ry;
    public final float rz;
    public final float ux;
    public final float uy;
    public final float uz;
    public final float cx;
    public final float cy;
    public final float focal;

    public final Shot shot;

    public AbyssCamera(Shot shot, int width, int height) {
        this(shot, width, height, width / 2f);
    }

    /**
     * Builds the camera with an explicit horizontal screen centre.
     */
    public AbyssCamera(Shot shot, int width, int height, float centerX) {
        this.shot = shot;
        this.width = width;
        this.height = height;

        double azimuthRadians = Math.toRadians(shot.azimuth);
        this.px = (float) (Math.sin(azimuthRadians) * shot.distance);
        // Camera height is held at 0.2 or above, so a shot with height 0 or below still sits just
        // over the ground.
        this.py = Math.max(0.2f, shot.height);
        this.pz = (float) (Math.cos(azimuthRadians) * shot.distance);

        float forwardX = shot.tx - px;
        float forwardY = shot.ty - py;
        float forwardZ = shot.tz - pz;
        float forwardLength = (float) Math.sqrt(forwardX * forwardX + forwardY * forwardY + forwardZ * forwardZ);
        // If the camera sits on its target there is no direction to normalise, so it falls back to
        // looking down +Z instead of dividing by zero.
        if (forwardLength < 1e-4f) {
            forwardX = 0;
            forwardY = 0;
            forwardZ = 1;
            forwardLength = 1;
        }
        fx = forwardX / forwardLength;
        fy = forwardY / forwardLength;
        fz = forwardZ / forwardLength;

        // Right is forward flattened onto the ground and turned a quarter; the 1e-4 floor avoids
        // division by zero when looking straight up or down, but then right is no longer unit
        // length.
        float horizontal = (float) Math.max(1e-4, Math.sqrt(fx * fx + fz * fz));
        float rightX = fz / horizontal;
        float rightY = 0;
        float rightZ = -fx / horizontal;
        rx = rightX;
        ry = rightY;
        rz = rightZ;

        // Up is forward cross right, so with a level right vector it always has a non-negative y
        // and the view never rolls.
        ux = fy * rz - fz * ry;
        uy = fz * rx - fx * rz;
        uz = fx * ry - fy * rx;

        this.cx = centerX;
        this.cy = height / 2f;
        // Focal length in pixels: with FOV 40 and height 480, 240 / tan(20 degrees) gives about
        // 659.
        this.focal = (float) ((height / 2f) / Math.tan(Math.toRadians(FOV / 2f)));
    }

    /** Degrees down from level. */
    public float pitch() {
        // Forward y is negative when looking down, so negating it makes downward pitch positive.
        return (float) Math.toDegrees(Math.asin(-fy));
    }

    /**
     * Screen y of a line level with the camera, derived from the direction the camera points.
     */
    public float horizon() {
        float horizontal = (float) Math.sqrt(fx * fx + fz * fz);
        // A point level with the camera lies at fy / horizontal along the image plane; looking
        // down (fy < 0) lifts the horizon above the centre.
        return cy + focal * fy / Math.max(1e-4f, horizontal);
    }

    /**
     * Projects a world point to screen space.
     *
     * @return {@code true} if the point is in front of the camera and 'ox oy' were written; depth
     * (distance along forward) is always written, and 'oy' is screen-down.
     */
    public boolean project(float x, float y, float z, float[] outXYDepth) {
        float relativeX = x - px;
        float relativeY = y - py;
        float relativeZ = z - pz;
        // Depth is the distance along forward, not the straight-line distance, which is what the
        // perspective divide needs.
        float depth = relativeX * fx + relativeY * fy + relativeZ * fz;
        outXYDepth[2] = depth;
        // Near plane: anything behind (or on) the lens has no screen position.
        if (depth < 0.05f) {
            return false;
        }
        float camX = relativeX * rx + relativeY * ry + relativeZ * rz;
        float camY = relativeX * ux + relativeY * uy + relativeZ * uz;
        outXYDepth[0] = cx + focal * camX / depth;
        // Subtracted because camera up is world-up while screen y grows downward.
        outXYDepth[1] = cy - focal * camY / depth;
        return true;
    }

    /** Pixels per unit length at a given depth — lets callers size world-space marks consistently. */
    public float scaleAt(float depth) {
        // Uses the same 0.05 floor as the near plane, so marks at or behind the lens stay finite.
        return focal / Math.max(0.05f, depth);
    }
}
