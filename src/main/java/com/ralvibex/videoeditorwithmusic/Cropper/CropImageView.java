package com.ralvibex.videoeditorwithmusic.Cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvibex.videoeditorwithmusic.Cropper.handles.CropHandles;
import com.ralvibex.videoeditorwithmusic.Cropper.overlay.handle.CropHandle;
import com.ralvibex.videoeditorwithmusic.util.AppSettings;

/**
 * An ImageView that draws a movable crop window over the bitmap it shows. The window is kept in
 * view coordinates inside the rectangle where the image is displayed; a corner or edge drags that
 * side, the inside drags the whole window. getCroppedImage() converts it to bitmap pixels.
 */
public class CropImageView extends ImageView {
	// Share of the image width and height left outside the window on each side at the start.
	private static final float INITIAL_INSET = 0.1f;

	private final RectF imageRect = new RectF();
	private final RectF window = new RectF();
	private final RectF bounds = new RectF();
	private final PointF touchOffset = new PointF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dimPaint = new Paint();
	private CropHandle pressedHandle;
	private float targetRadius;
	private float minSize;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		targetRadius = 24 * density;
		minSize = targetRadius;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * density);
		borderPaint.setColor(Color.WHITE);
		dimPaint.setColor(Color.argb(150, 0, 0, 0));
	}

	/**
	 * Returns the shown bitmap, or null when the view shows none.
	 */
	private Bitmap getBitmap() {
		Drawable drawable = getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/**
	 * Maps the image bounds through the image matrix and the padding. When that rectangle changed
	 * (new bitmap, new layout), the window starts again as its middle part. Returns false when
	 * there is no bitmap.
	 */
	private boolean updateWindow() {
		Drawable drawable = getDrawable();
		if (getBitmap() == null) {
			return false;
		}
		bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getImageMatrix().mapRect(bounds);
		bounds.offset(getPaddingLeft(), getPaddingTop());
		if (!bounds.equals(imageRect)) {
			imageRect.set(bounds);
			window.set(bounds);
			window.inset(bounds.width() * INITIAL_INSET, bounds.height() * INITIAL_INSET);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!updateWindow()) {
			return;
		}
		// Dims the image outside the window, then outlines the window.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, dimPaint);
		canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, dimPaint);
		canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, dimPaint);
		canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, dimPaint);
		canvas.drawRect(window, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!updateWindow()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				pressedHandle = CropHandles.getHandleAt(x, y, window.left, window.top, window.right,
						window.bottom, targetRadius);
				if (pressedHandle == null) {
					return false;
				}
				CropHandles.getHandleOffset(pressedHandle, x, y, window.left, window.top, window.right,
						window.bottom, touchOffset);
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedHandle == null) {
					return false;
				}
				moveHandle(x + touchOffset.x, y + touchOffset.y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressedHandle = null;
				break;
			default:
				return pressedHandle != null;
		}
		invalidate();
		return true;
	}

	/**
	 * Moves the pressed handle to (x, y). The image rectangle bound is applied last, so the window
	 * never leaves the image; a side stops minSize before the opposite side.
	 */
	private void moveHandle(float x, float y) {
		if (pressedHandle == CropHandle.CENTER) {
			float halfWidth = window.width() / 2;
			float halfHeight = window.height() / 2;
			float centerX = Math.max(imageRect.left + halfWidth, Math.min(x, imageRect.right - halfWidth));
			float centerY = Math.max(imageRect.top + halfHeight, Math.min(y, imageRect.bottom - halfHeight));
			window.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
			return;
		}
		switch (pressedHandle) {
			case TOP_LEFT:
			case LEFT:
			case BOTTOM_LEFT:
				window.left = Math.max(imageRect.left, Math.min(x, window.right - minSize));
				break;
			case TOP_RIGHT:
			case RIGHT:
			case BOTTOM_RIGHT:
				window.right = Math.min(imageRect.right, Math.max(x, window.left + minSize));
				break;
			default:
				break;
		}
		switch (pressedHandle) {
			case TOP_LEFT:
			case TOP:
			case TOP_RIGHT:
				window.top = Math.max(imageRect.top, Math.min(y, window.bottom - minSize));
				break;
			case BOTTOM_LEFT:
			case BOTTOM:
			case BOTTOM_RIGHT:
				window.bottom = Math.min(imageRect.bottom, Math.max(y, window.top + minSize));
				break;
			default:
				break;
		}
	}

	/**
	 * Converts the window to bitmap pixels, stores them in AppSettings.cropX, cropY, cropWidth and
	 * cropHeight, and returns that part of the bitmap. Returns null when there is no bitmap or the
	 * image is not shown at any size.
	 */
	public Bitmap getCroppedImage() {
		Bitmap bitmap = getBitmap();
		if (!updateWindow() || imageRect.isEmpty()) {
			return null;
		}
		float scaleX = bitmap.getWidth() / imageRect.width();
		float scaleY = bitmap.getHeight() / imageRect.height();
		int x = Math.max(0, Math.min(Math.round((window.left - imageRect.left) * scaleX), bitmap.getWidth() - 1));
		int y = Math.max(0, Math.min(Math.round((window.top - imageRect.top) * scaleY), bitmap.getHeight() - 1));
		int right = Math.min(Math.round((window.right - imageRect.left) * scaleX), bitmap.getWidth());
		int bottom = Math.min(Math.round((window.bottom - imageRect.top) * scaleY), bitmap.getHeight());
		AppSettings.cropX = x;
		AppSettings.cropY = y;
		AppSettings.cropWidth = Math.max(1, right - x);
		AppSettings.cropHeight = Math.max(1, bottom - y);
		return Bitmap.createBitmap(bitmap, x, y, AppSettings.cropWidth, AppSettings.cropHeight);
	}
}
