package com.ralvibex.videoeditorwithmusic.Cropper.overlay.handle;

/**
 * The parts of the crop window that a touch can grab: the four corners, the four edges and the
 * inside (CENTER), which moves the whole window.
 */
public enum CropHandle {
	TOP_LEFT,
	TOP_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_RIGHT,
	LEFT,
	TOP,
	RIGHT,
	BOTTOM,
	CENTER
}
