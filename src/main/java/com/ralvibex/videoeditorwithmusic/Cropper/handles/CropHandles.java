package com.ralvibex.videoeditorwithmusic.Cropper.handles;

import android.graphics.PointF;

import com.ralvibex.videoeditorwithmusic.Cropper.overlay.handle.CropHandle;

/**
 * Detects which cropping handle is pressed and computes the touch offset to it.
 * The cropping handles consist of corner handles, edge handles and the center handle.
 */
public class CropHandles {
	
	/**
	 * Get the handle for where the user has pressed based on the current crop rectangle.
	 * 
	 * @param x
	 *            Pressed x position
	 * @param y
	 *            Pressed y position
	 * @param left
	 *            left edge of crop rectangle
	 * @param top
	 *            top edge of crop rectangle
	 * @param right
	 *            right edge of crop rectangle
	 * @param bottom
	 *            bottom edge of crop rectangle
	 * @param targetRadius
	 *            Target radius for touch handles
	 * @return The handle that was pressed; null if no action
	 */
	
	public static CropHandle getHandleAt(float x, float y,
			float left, float top, float right, float bottom, float targetRadius) {

		CropHandle handle = null;

		// Starts at infinity so the first corner tested always becomes the candidate. The strict
		// "<" means a tie keeps the corner tested earlier, in the order top-left, top-right,
		// bottom-left, bottom-right.
		float shortestDistance = Float.POSITIVE_INFINITY;

		// Find the closest corner handle:

		final float distanceToTopLeft = GeometryUtil.distance(x, y, left, top);
		if (distanceToTopLeft < shortestDistance) {
			handle = CropHandle.TOP_LEFT;
			shortestDistance = distanceToTopLeft;
		}
		final float distanceToTopRight = GeometryUtil.distance(x, y, right, top);
		if (distanceToTopRight < shortestDistance) {
			handle = CropHandle.TOP_RIGHT;
			shortestDistance = distanceToTopRight;
		}
		final float distanceToBottomLeft = GeometryUtil.distance(x, y, left, bottom);
		if (distanceToBottomLeft < shortestDistance) {
			handle = CropHandle.BOTTOM_LEFT;
			shortestDistance = distanceToBottomLeft;
		}
		final float distanceToBottomRight = GeometryUtil.distance(x, y, right, bottom);
		if (distanceToBottomRight < shortestDistance) {
			handle = CropHandle.BOTTOM_RIGHT;
			shortestDistance = distanceToBottomRight;
		}

		// Corners take priority over edges, but only when the nearest corner is within
		// targetRadius (inclusive).
		if (shortestDistance <= targetRadius) {
			return handle;
		}

		// Not near any corner handle. Check the edge handles:
		if (isOnHorizontalEdge(x, y, left, right, top, targetRadius)) {
			return CropHandle.TOP;
		}
		if (isOnHorizontalEdge(x, y, left, right, bottom, targetRadius)) {
			return CropHandle.BOTTOM;
		}

		if (isOnVerticalEdge(x, y, left, top, bottom, targetRadius)) {
			return CropHandle.LEFT;
		}

		if (isOnVerticalEdge(x, y, right, top, bottom, targetRadius)) {
			return CropHandle.RIGHT;
		}

		
		// Not on an edge. Default to the center handle if inside the rectangle:

		    if (isInsideRect(x, y, left, top, right, bottom)) return
		    CropHandle.CENTER;
		    
		// The touch is outside the rectangle and not near any handle.
		return null;
	}

	/**
	 * Gets the offset between the currently pressed (x,y) and this handle.
	 * 
	 * @param handle
	 *            Handle being pressed
	 * @param pressedX
	 *            X position being pressed
	 * @param pressedY
	 *            Y position being pressed
	 * @param left
	 *            left edge of crop rectangle
	 * @param top
	 *            top edge of crop rectangle
	 * @param right
	 *            right edge of crop rectangle
	 * @param bottom
	 *            bottom edge of crop rectangle
	 * @param outPoint
	 *            Offset value
	 */
	public static void getHandleOffset(CropHandle handle, float pressedX,
			float pressedY, float left, float top, float right, float bottom,
			PointF outPoint) {
		// Offset is the handle position minus the touch, so pressed + offset gives the handle
		// again. For example, left=100 and pressedX=92 give touchOffsetX=8.
		float touchOffsetX = 0;
		float touchOffsetY = 0;
		// A null handle makes this enum switch throw NullPointerException, so the null returned by
		// getHandleAt must not reach here.
		switch (handle) {
		case TOP_LEFT:
			touchOffsetX = left - pressedX;
			touchOffsetY = top - pressedY;
			break;
		case TOP_RIGHT:
			touchOffsetX = right - pressedX;
			touchOffsetY = top - pressedY;
			break;
		case BOTTOM_LEFT:
			touchOffsetX = left - pressedX;
			touchOffsetY = bottom - pressedY;
			break;
		case BOTTOM_RIGHT:
			touchOffsetX = right - pressedX;
			touchOffsetY = bottom - pressedY;
			break;
		case LEFT:
			touchOffsetX = left - pressedX;
			// Side handles move along one axis only, so the other offset stays 0.
			touchOffsetY = 0;
			break;
		case TOP:
			touchOffsetX = 0;
			touchOffsetY = top - pressedY;
			break;
		case RIGHT:
			touchOffsetX = right - pressedX;
			touchOffsetY = 0;
			break;
		case BOTTOM:
			touchOffsetX = 0;
			touchOffsetY = bottom - pressedY;
			break;
		case CENTER:
			// The offset is to the rectangle's midpoint. For example, left=100, right=300 and
			// pressedX=180 give 200-180=20.
			touchOffsetX = ((left + right) / 2) - pressedX;
			touchOffsetY = ((top + bottom) / 2) - pressedY;
			break;
		}
		outPoint.x = touchOffsetX;
		outPoint.y = touchOffsetY;
	}

	  /**
	   * The parameter "top" is the y of whichever horizontal edge is tested; it is also called
	   * with bottom.
	   */
	  private static boolean isOnHorizontalEdge(float x, float y, float left, float right,
              float top, float targetRadius) {
          return (x > left) && (x < right) && (Math.abs(y - top) <= targetRadius);
      }
      private static boolean isOnVerticalEdge(float x, float y, float left, float top,
              float bottom, float targetRadius) {
          return (Math.abs(x - left) <= targetRadius) && (y > top) && (y < bottom);
      }
      private static boolean isInsideRect(float x, float y, float left, float top, float right, float bottom) {
          return x >= left && x <= right && y >= top && y <= bottom;
      }
}
