package com.ralvibex.videoeditorwithmusic.Cropper.handles;

/**
 * Geometry helpers for the crop handles.
 */
public class GeometryUtil {

	/**
	 * Returns the straight-line (Euclidean) distance between (x1, y1) and (x2, y2).
	 */
	public static float distance(float x1, float y1, float x2, float y2) {
		final float dx = x2 - x1;
		final float dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
