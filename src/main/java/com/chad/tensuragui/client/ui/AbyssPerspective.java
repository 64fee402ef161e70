/*
 * Holds three stateless projections that map 3D or floor coordinates to 2D Points, keeping a depth
 * term in the third component.
 */
package com.chad.tensuragui.client.ui;

public final class AbyssPerspective {
	private AbyssPerspective() {
	}

	public record Point(float x, float y, float depth) {
	}

	/**
	 * x and y are normalised floor coordinates; with near 0.2, y = 1 divides by 0.8 (offsets
	 * ×1.25) and y = -1 divides by 1.2. For |y| ≤ 1 the divisor stays within 0.6-1.4.
	 */
	public static Point floor(float cx, float cy, float halfX, float halfY, float x, float y, float near) {
		float perspective = 1.0F - Math.clamp(near, 0.0F, 0.4F) * y;
		return new Point(cx + halfX * x / perspective, cy + halfY * y / perspective, perspective);
	}

	public static Point actor(float x, float y, float z) {
		float elevation = 0.24F, focal = 105.0F;
		float ce = (float) Math.cos(elevation), se = (float) Math.sin(elevation);
		float depth = y * se + z * ce;
		float s = focal / (focal + depth), k = (focal - 32.0F * se) / (focal * ce);
		return new Point(x * s * k, (y * ce - z * se) * s * k, depth);
	}

	/**
	 * Rotates about y by yaw, then about x by pitch, then scales by 3.5·focal/(3.5·focal + rd), so
	 * points at depth 0 keep their size.
	 */
	public static Point card(float x, float y, float z, float focal, float yaw, float pitch) {
		float cy = (float) Math.cos(yaw), sy = (float) Math.sin(yaw);
		float rx = x * cy + z * sy, rz = -x * sy + z * cy;
		float ry = y * (float) Math.cos(pitch) - rz * (float) Math.sin(pitch);
		float rd = y * (float) Math.sin(pitch) + rz * (float) Math.cos(pitch);
		float s = focal * 3.5F / (focal * 3.5F + rd);
		return new Point(rx * s, ry * s, rd);
	}
}
