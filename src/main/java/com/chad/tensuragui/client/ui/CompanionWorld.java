package com.chad.tensuragui.client.ui;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The companion scene's world: vectors, and one frame of lit geometry (parts made of faces and
 * shadow casters, the lights, the lake's seals and the actors' contact points) that
 * {@link CompanionSceneRenderer} draws.
 */
public final class CompanionWorld {

    private CompanionWorld() {}

    /** A point or direction in world units. */
    public record V(float x, float y, float z) {

        public V add(V o) {
            return new V(x + o.x, y + o.y, z + o.z);
        }

        public V sub(V o) {
            return new V(x - o.x, y - o.y, z - o.z);
        }

        public V mul(float k) {
            return new V(x * k, y * k, z * k);
        }

        public float dot(V o) {
            return x * o.x + y * o.y + z * o.z;
        }

        public V cross(V o) {
            // Right-handed: x cross y gives z, since (1,0,0) cross (0,1,0) is (0,0,1).
            return new V(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
        }

        /** This direction at length 1; the zero vector stays zero. */
        public V unit() {
            float len = (float) Math.sqrt(dot(this));
            // Returning the zero vector avoids dividing by zero, which would produce NaN
            // components.
            return len == 0f ? this : mul(1f / len);
        }
    }

    public static V v(double x, double y, double z) {
        return new V((float) x, (float) y, (float) z);
    }

    public static float sin(double a) {
        return (float) Math.sin(a);
    }

    public static float cos(double a) {
        return (float) Math.cos(a);
    }

    /** {@code p} turned by {@code angles} (radians): about x, then y, then z. */
    public static V rotate(V p, V angles) {
        float cx = cos(angles.x()), sx = sin(angles.x());
        float cy = cos(angles.y()), sy = sin(angles.y());
        float cz = cos(angles.z()), sz = sin(angles.z());
        // The x turn is applied first to y and z. In y1 and z1, x is unchanged.
        float y1 = p.y() * cx - p.z() * sx, z1 = p.y() * sx + p.z() * cx;
        float x2 = p.x() * cy + z1 * sy, z2 = -p.x() * sy + z1 * cy;
        // Example: p (0,1,0) with angles (0,0,π/2) gives (-1,0,0).
        return new V(x2 * cz - y1 * sz, x2 * sz + y1 * cz, z2);
    }

    /** A JSON list of {@code [x, y, z]} triples as points. */
    public static V[] points(JsonArray array) {
        // Every element must be an array of at least three numbers; any further entries are
        // ignored. An empty list gives an empty array.
        V[] out = new V[array.size()];
        for (int i = 0; i < out.length; i++) {
            JsonArray p = array.get(i).getAsJsonArray();
            out[i] = v(p.get(0).getAsDouble(), p.get(1).getAsDouble(), p.get(2).getAsDouble());
        }
        return out;
    }

    /**
     * One polygon or polyline. {@code kind} picks the shading (1 is a skin face mapped into the
     * skin atlas, 4 is emissive); {@code caster} is the index of the part's shadow caster the face
     * belongs to, or -1.
     */
    public static final class Face {
        public V[] points = new V[0];
        /**
         * An untouched face faces up the y axis.
         */
        public V normal = new V(0, 1, 0);
        /** One {@code u, v} pair per point, or null for an untextured face. */
        public float[][] uv;
        /** Skin id of a kind 1 face. */
        public String skin;
        public int color = 0xFFFFFF;
        public int kind;
        public float alpha = 1f;
        /** A polyline drawn {@code width} wide rather than a filled polygon. */
        public boolean line;
        public float width = 1f;
        public int caster = -1;
        /** The face blended in over this one, by {@code blend} from 0 to 1. */
        public Face alternate;
        public float blend;

        /** The face's own look and shape, without the blend to an alternate. */
        public Face copy() {
            Face c = new Face();
            // The points and uv arrays are shared with the copy, not cloned. alternate and blend
            // stay at their defaults.
            c.points = points;
            c.normal = normal;
            c.uv = uv;
            c.skin = skin;
            c.color = color;
            c.kind = kind;
            c.alpha = alpha;
            c.line = line;
            c.width = width;
            c.caster = caster;
            return c;
        }
    }

    /** An oriented box that shades what lies behind it from the lights. */
    public record Caster(V center, V half, V[] axes, float opacity) {

        /** The squared radius of the sphere around the box. */
        public float radius2() {
            // Example: half (1,2,2) gives 9, a radius of 3.
            return half.dot(half);
        }
    }

    /** A point light. */
    public record Light(V at, float power, String kind) {}

    /** One piece of the scene: an actor, the stage, a prop. */
    public static final class Part {
        public String id = "";
        public String role = "";
        public V center = new V(0, 0, 0);
        public final List<Face> faces = new ArrayList<>();
        public final List<Caster> casters = new ArrayList<>();
    }

    /** Everything drawn in one frame. */
    public static final class Frame {
        public final List<Part> parts = new ArrayList<>();
        public final List<Light> lights = new ArrayList<>();
        /** The lake's seals, four floats each; the fourth is the seal's strength. */
        public final List<float[]> seals = new ArrayList<>();
        /** Where actors touch the lake, four floats each; the third is the contact's strength. */
        public final List<float[]> contacts = new ArrayList<>();

        /** The lights that give light, at most the eight the renderer takes. */
        public List<Light> emitters() {
            List<Light> out = new ArrayList<>();
            for (Light l : lights) {
                // Only lights with positive power count. The first eight in list order are kept
                // and later ones are dropped, whatever their power.
                if (l.power() > 0 && out.size() < 8) out.add(l);
            }
            return out;
        }
    }
}
