/*
 * Builds static triangle meshes for a GUI scene on the CPU and draws them from a GPU vertex
 * buffer. Every shape method ends in triangle, which passes each corner through the current
 * transform matrix, derives a flat normal from winding order and appends three vertices. push and
 * pop save and restore that matrix, and build freezes the collected vertices into a SceneMesh. The
 * first non-empty draw uploads them once as position, colour and normal triangles, and later draws
 * reuse that buffer until close releases it.
 */
package com.chad.tensuragui.client.ui;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class SceneMesh implements AutoCloseable {
    public enum Surface { STONE, METAL, CRYSTAL, RUNE, LEAF }

    private record Vertex(float x, float y, float z, float nx, float ny, float nz, int color) {}
    /**
     * The count is always a multiple of three, because triangle is the only method that adds
     * vertices, so triangles() divides exactly.
     */
    private final List<Vertex> vertices;
    /**
     * This is null until the first non-empty draw and again after close. A draw after close
     * uploads a fresh buffer.
     */
    private VertexBuffer gpu;

    private SceneMesh(List<Vertex> vertices) { this.vertices = List.copyOf(vertices); }
    public int triangles() { return vertices.size() / 3; }

    public void draw(Matrix4f mv, Matrix4f projection, ShaderInstance shader) {
        // An empty mesh returns here, so no GPU buffer is ever created for it.
        if (vertices.isEmpty()) return;
        if (gpu == null) {
            BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR_NORMAL);
            for (Vertex v : vertices) b.addVertex(v.x, v.y, v.z).setColor(v.color).setNormal(v.nx, v.ny, v.nz);
            gpu = new VertexBuffer(VertexBuffer.Usage.STATIC); gpu.bind(); gpu.upload(b.buildOrThrow()); VertexBuffer.unbind();
        }
        gpu.bind();
        // The finally block unbinds the buffer even when the shader draw throws.
        try { gpu.drawWithShader(mv, projection, shader); } finally { VertexBuffer.unbind(); }
    }
    @Override public void close() { if (gpu != null) { gpu.close(); gpu = null; } }

    public static final class Builder {
        private final List<Vertex> vertices = new ArrayList<>();
        /**
         * The stack holds copies, so edits made after push change only transform, and pop restores
         * the earlier matrix exactly.
         */
        private final ArrayDeque<Matrix4f> stack = new ArrayDeque<>();
        private Matrix4f transform = new Matrix4f();
        public Builder push() { stack.push(new Matrix4f(transform)); return this; }
        public Builder pop() { transform = stack.pop(); return this; }
        /**
         * JOML post-multiplies, so each call acts in the local frame built so far. For example,
         * move followed by rotate spins a shape about its new origin.
         */
        public Builder move(float x, float y, float z) { transform.translate(x, y, z); return this; }
        public Builder rotate(float x, float y, float z) { transform.rotateXYZ(x, y, z); return this; }
        public Builder scale(float x, float y, float z) { transform.scale(x, y, z); return this; }
        /**
         * A pop with nothing pushed fails earlier, because ArrayDeque.pop throws
         * NoSuchElementException.
         */
        public SceneMesh build() { if (!stack.isEmpty()) throw new IllegalStateException("Unbalanced scene transforms"); return new SceneMesh(vertices); }
        private Vector3f p(float x, float y, float z) { return new Vector3f(x, y, z); }
        /**
         * The normal is (b−a)×(c−a) of the transformed corners, so corners ordered
         * counter-clockwise as seen from outside give an outward normal, even under non-uniform
         * scale.
         */
        private void triangle(Vector3f a, Vector3f b, Vector3f c, int color, Surface surface) {
            Vector3f wa = transform.transformPosition(new Vector3f(a)), wb = transform.transformPosition(new Vector3f(b)), wc = transform.transformPosition(new Vector3f(c));
            Vector3f n = new Vector3f(wb).sub(wa).cross(new Vector3f(wc).sub(wa));
            // Faces whose cross product is shorter than 1e-5 are dropped, so a shape can emit
            // fewer triangles than its nominal count.
            if (n.lengthSquared() < 1.0e-10F) return;
            n.normalize();
            // the surface kind is packed into the alpha channel
            int c2 = (color & 0xFFFFFF) | (Math.round(surface.ordinal() * 255F / 4F) << 24);
            // The alpha becomes round(ordinal*255/4): STONE 0, METAL 64, CRYSTAL 128, RUNE 191
            // (from 191.25), LEAF 255.
            for (Vector3f p : List.of(wa, wb, wc)) vertices.add(new Vertex(p.x, p.y, p.z, n.x, n.y, n.z, c2));
        }
        /**
         * The quad is split along the a–c diagonal and both halves keep the quad's winding. A
         * non-planar quad therefore gets two different normals.
         */
        private void quad(Vector3f a, Vector3f b, Vector3f c, Vector3f d, int color, Surface surface) { triangle(a, b, c, color, surface); triangle(a, c, d, color, surface); }
        public Builder block(float cx, float cy, float cz, float w, float h, float d, float chamfer, int color, Surface surface) {
            // The chamfer is capped at 38% of the smallest side, with a floor of 0.005. Stone's
            // 0.12 stays 0.12 on a 1×1×1 block but becomes 0.076 on a block 0.2 wide.
            float r = Math.max(0.005F, Math.min(chamfer, Math.min(w, Math.min(h, d)) * 0.38F));
            // This is the XY cross-section with each corner cut back by r, listed
            // counter-clockwise from the bottom edge.
            float[][] xy = new float[][]{{-w / 2 + r, -h / 2}, {w / 2 - r, -h / 2}, {w / 2, -h / 2 + r}, {w / 2, h / 2 - r}, {w / 2 - r, h / 2}, {-w / 2 + r, h / 2}, {-w / 2, h / 2 - r}, {-w / 2, -h / 2 + r}};
            // Each edge adds a side strip, front and back bevels and two cap fan slices, which is
            // 8 triangles per edge and 64 in all.
            for (int i = 0; i < 8; i++) {
                int n = (i + 1) % 8; float ax = xy[i][0], ay = xy[i][1], bx = xy[n][0], by = xy[n][1];
                quad(p(cx+ax,cy+ay,cz-d/2+r), p(cx+bx,cy+by,cz-d/2+r), p(cx+bx,cy+by,cz+d/2-r), p(cx+ax,cy+ay,cz+d/2-r), color, surface);
                // This pulls the outline inward so that x=±w/2 lands on ±(w/2−r). With w=1 and
                // r=0.12, 0.5 becomes 0.38, and these inner points bound the flat caps at z=±d/2.
                float ix1=ax*(1-2*r/w), iy1=ay*(1-2*r/h), ix2=bx*(1-2*r/w), iy2=by*(1-2*r/h);
                quad(p(cx+ax,cy+ay,cz-d/2+r), p(cx+ix1,cy+iy1,cz-d/2), p(cx+ix2,cy+iy2,cz-d/2), p(cx+bx,cy+by,cz-d/2+r), color, surface);
                // The front and back fans list the inner points in opposite orders, so the front
                // normal is −z and the back normal is +z.
                triangle(p(cx,cy,cz-d/2), p(cx+ix2,cy+iy2,cz-d/2), p(cx+ix1,cy+iy1,cz-d/2), color, surface);
                quad(p(cx+ax,cy+ay,cz+d/2-r), p(cx+bx,cy+by,cz+d/2-r), p(cx+ix2,cy+iy2,cz+d/2), p(cx+ix1,cy+iy1,cz+d/2), color, surface);
                triangle(p(cx,cy,cz+d/2), p(cx+ix1,cy+iy1,cz+d/2), p(cx+ix2,cy+iy2,cz+d/2), color, surface);
            }
            return this;
        }
        public Builder stone(float cx, float cy, float cz, float w, float h, float d) { return block(cx, cy, cz, w, h, d, 0.12F, 0xFF536579, Surface.STONE); }
        /**
         * The ring has at least 12 segments, and each segment adds two cap quads and the outer and
         * inner wall quads.
         */
        public Builder ring(float cx, float cy, float z, float outer, float thickness, float depth, int steps, int color, Surface surface) {
            float inner = Math.max(0.001F, outer - thickness);
            int n = Math.max(12, steps);
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI * 2 / n, b = (i + 1) * Math.PI * 2 / n;
                float ca = (float) Math.cos(a), sa = (float) Math.sin(a), cb = (float) Math.cos(b), sb = (float) Math.sin(b);
                Vector3f o1 = p(cx+outer*ca, cy+outer*sa, z-depth/2), o2 = p(cx+outer*cb, cy+outer*sb, z-depth/2), i1 = p(cx+inner*ca, cy+inner*sa, z-depth/2), i2 = p(cx+inner*cb, cy+inner*sb, z-depth/2);
                Vector3f O1 = p(o1.x, o1.y, z+depth/2), O2 = p(o2.x, o2.y, z+depth/2), I1 = p(i1.x, i1.y, z+depth/2), I2 = p(i2.x, i2.y, z+depth/2);
                quad(o1,i1,i2,o2,color,surface); quad(O1,O2,I2,I1,color,surface); quad(o1,o2,O2,O1,color,surface); quad(i1,I1,I2,i2,color,surface);
            }
            return this;
        }
        /**
         * A thickness equal to the radius leaves a 0.001 hole. With a shallow depth, the tiny
         * inner-wall faces can fall under the degenerate cutoff and vanish.
         */
        public Builder disk(float cx, float cy, float z, float radius, float depth, int color, Surface surface) { return ring(cx, cy, z, radius, radius, depth, 72, color, surface); }
        public Builder beam(float x1, float y1, float z1, float x2, float y2, float z2, float r1, float r2, int color, Surface surface) {
            Vector3f a = p(x1,y1,z1), b = p(x2,y2,z2), axis = new Vector3f(b).sub(a);
            // Endpoints closer than 1e-4 produce nothing.
            if (axis.lengthSquared() < 1.0e-8F) return this; axis.normalize();
            // The reference vector switches from Y to Z when the axis lies within about 26° of Y,
            // where the cross product with Y would shrink toward zero.
            Vector3f u = new Vector3f(axis).cross(Math.abs(axis.y) < 0.9F ? p(0,1,0) : p(0,0,1)).normalize(), v = new Vector3f(axis).cross(u).normalize();
            // RUNE beams are square (16 triangles), and all other surfaces are octagonal (32
            // triangles).
            int sides = surface == Surface.RUNE ? 4 : 8;
            for (int i = 0; i < sides; i++) {
                float ca=(float)Math.cos(i*Math.PI*2/sides), sa=(float)Math.sin(i*Math.PI*2/sides), cb=(float)Math.cos((i+1)*Math.PI*2/sides), sb=(float)Math.sin((i+1)*Math.PI*2/sides);
                Vector3f s1=new Vector3f(a).fma(r1*ca,u).fma(r1*sa,v), s2=new Vector3f(a).fma(r1*cb,u).fma(r1*sb,v), e1=new Vector3f(b).fma(r2*ca,u).fma(r2*sa,v), e2=new Vector3f(b).fma(r2*cb,u).fma(r2*sb,v);
                // A zero r1 or r2 makes that end cap's triangles degenerate, so they are skipped
                // and the beam becomes a cone.
                quad(s1,s2,e2,e1,color,surface); triangle(a,s2,s1,color,surface); triangle(b,e1,e2,color,surface);
            }
            return this;
        }
        public Builder line(float x1, float y1, float z1, float x2, float y2, float z2, float width) { return beam(x1,y1,z1,x2,y2,z2,width,width,0xFF8FF3FF,Surface.RUNE); }
        public Builder rock(float cx, float cy, float cz, float sx, float sy, float sz, long seed, int color, Surface surface) {
            // The seeded Random makes the same seed reproduce the same rock. LEAF gets a 19×12
            // grid and other surfaces 11×7, giving 456 or 154 triangles.
            Random rng = new Random(seed); int columns = surface == Surface.LEAF ? 19 : 11, rows = surface == Surface.LEAF ? 12 : 7; Vector3f[][] q = new Vector3f[rows+1][columns];
            // The latitude runs from −π/2 to π/2 over rows+1 rings, and odd rings are offset by
            // 0.08 rad. Each point's jitter in [0.82, 1.12) scales both its radius and its height,
            // so the pole points sit on the vertical axis at uneven heights.
            for(int i=0;i<=rows;i++) for(int j=0;j<columns;j++) { float a0=j*(float)Math.PI*2/columns+(i%2*.08F), a1=-(float)Math.PI/2+i*(float)Math.PI/rows, jitter=.82F+rng.nextFloat()*.30F, r=(float)Math.cos(a1)*jitter; q[i][j]=p(cx+sx*r*(float)Math.cos(a0), cy+sy*(float)Math.sin(a1)*jitter, cz+sz*r*(float)Math.sin(a0)); }
            // The index (j+1)%columns wraps the last column back to the first, which closes the
            // surface.
            for(int i=0;i<rows;i++) for(int j=0;j<columns;j++) quad(q[i][j],q[i+1][j],q[i+1][(j+1)%columns],q[i][(j+1)%columns], color, surface);
            return this;
        }
        /**
         * This builds a hexagonal bipyramid: six base corners at distance width in the XZ plane,
         * with apexes at 0.7·height above and 0.3·height below, for 12 triangles in all.
         */
        public Builder crystal(float cx, float cy, float cz, float width, float height, int color) { for (int i=0;i<6;i++) { float a0=i*(float)Math.PI/3, a1=(i+1)*(float)Math.PI/3; Vector3f b=p(cx+width*(float)Math.cos(a0),cy,cz+width*(float)Math.sin(a0)), c=p(cx+width*(float)Math.cos(a1),cy,cz+width*(float)Math.sin(a1)); triangle(c,b,p(cx,cy+height*.7F,cz),color,Surface.CRYSTAL); triangle(b,c,p(cx,cy-height*.3F,cz),color,Surface.CRYSTAL); } return this; }
        public Builder seal(float cx, float cy, float z, float radius, int variant, boolean active) { return seal(cx, cy, z, radius, variant, active, active ? 0xFF8FF3FF : 0xFF536579); }
        public Builder seal(float cx, float cy, float z, float radius, int variant, boolean active, int color) {
            // The stroke width only grows with radius beyond about 4.22 (0.019/0.0045).
            Surface surface = active ? Surface.RUNE : Surface.METAL; float width = Math.max(.019F, radius * .0045F);
            // Each later layer steps further toward −z, from 0.003 up to 0.03, so overlapping
            // parts never share a plane.
            ring(cx,cy,z,radius,width,.018F,96, color,surface); ring(cx,cy,z-.003F,radius*.88F,width*.75F,.018F,96, color,surface); ring(cx,cy,z-.006F,radius*.63F,width*.70F,.018F,96, color,surface);
            // There are 48 ticks 7.5° apart, all ending at 0.977r. Every fourth tick starts at
            // 0.925r instead of 0.952r, so it is longer.
            for (int i=0;i<48;i++) { float a=i*(float)Math.PI/24, rr=radius*(i%4==0?.925F:.952F); beam(cx+rr*(float)Math.cos(a),cy+rr*(float)Math.sin(a),z-.012F,cx+radius*.977F*(float)Math.cos(a),cy+radius*.977F*(float)Math.sin(a),z-.012F,width*.55F,width*.55F, color,surface); }
            // Rotating by a−π/2 turns the glyph's local +Y stroke to point along the radius. An
            // unmatched push would make build throw.
            for (int i=0;i<16;i++) { float a=i*(float)Math.PI/8; push().move(cx+radius*.755F*(float)Math.cos(a),cy+radius*.755F*(float)Math.sin(a),z-.015F).rotate(0,0,a-(float)Math.PI/2); glyph(radius*.045F,variant+i, color,surface); pop(); }
            // Even variants span 120°, forming two overlapping triangles. Odd variants span 180°,
            // so each of the three diameters is drawn twice.
            for (int i=0;i<6;i++) { float a=i*(float)Math.PI/3+variant*.17F,b=a+(variant%2==0?2.0943952F:(float)Math.PI); beam(cx+radius*.59F*(float)Math.cos(a),cy+radius*.59F*(float)Math.sin(a),z-.020F,cx+radius*.59F*(float)Math.cos(b),cy+radius*.59F*(float)Math.sin(b),z-.020F,width*.55F,width*.55F, color,surface); ring(cx+radius*.59F*(float)Math.cos(a),cy+radius*.59F*(float)Math.sin(a),z-.025F,radius*.023F,width,.02F,12, color,surface); }
            ring(cx,cy,z-.03F,radius*.16F,width,.025F,40, color,surface); return this;
        }
        /**
         * Strokes are drawn about the current local origin, with thickness equal to 7.5% of size
         * and a floor of 0.015. Java keeps the sign of %, so negative variants with remainder −1
         * or −2 take the final branch.
         */
        public Builder glyph(float size, int variant, int color, Surface surface) { float t=Math.max(.015F,size*.075F); beam(0,-size,0,0,size,0,t,t,color,surface); beam(-size*.60F,size*.60F,0,size*.60F,-size*.12F,0,t,t,color,surface); if(variant%3==0) beam(-size*.6F,-size*.5F,0,size*.6F,size*.3F,0,t,t, color,surface); else if(variant%3==1) beam(-size*.6F,size*.6F,0,0,size,0,t,t, color,surface); else { beam(0,-size,0,-size*.6F,-size*.4F,0,t,t, color,surface); beam(-size*.6F,-size*.4F,0,0,size*.1F,0,t,t, color,surface); } return this; }
    }
}
