package net.garralin.scanviewer.Utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image view. Zoom 1 fits the whole drawable in the view (fit centre); currScale is
 * relative to that fit. Drag, pinch, fling and animated zoom are done by TouchListener,
 * ScaleListener, GestureListener, FlingRunnable and ZoomAnimationRunnable on the fields below.
 */
public class TouchImageView extends ImageView {

	Context context;
	Matrix matrix;
	float[] matrixValues;
	int viewWidth, viewHeight;
	float currScale;
	float minScale;
	float maxScale;
	TouchState state;
	TouchImageListener touchListener = null;
	GestureDetector.OnDoubleTapListener doubleTapListener = null;
	FlingRunnable flingRunnable = null;
	boolean clickPending = false;
	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;
	// drawable size at zoom 1
	private float fitWidth, fitHeight;
	// zoom set before the view had its size, applied in onSizeChanged
	private SavedState pendingZoom = null;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		matrix = new Matrix();
		matrixValues = new float[9];
		currScale = 1f;
		minScale = 1f;
		// PhotoGestureHandler caps the fixed zoom at 7
		maxScale = 7f;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		gestureDetector = new GestureDetector(context, new GestureListener(this));
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
		setState(TouchState.NONE);
		setOnTouchListener(new TouchListener(this));
	}

	void setState(TouchState state) {
		this.state = state;
	}

	public void setOnTouchImageViewListener(TouchImageListener listener) {
		touchListener = listener;
	}

	float getImageWidth() {
		return fitWidth * currScale;
	}

	float getImageHeight() {
		return fitHeight * currScale;
	}

	public float getCurrentZoom() {
		return currScale;
	}

	/**
	 * Multiplies the zoom by deltaScale around the focus. The limits are minScale and maxScale, or
	 * a quarter beyond them when stretchImage is set, as a pinch may go before it springs back.
	 */
	void scaleAt(double deltaScale, float focusX, float focusY, boolean stretchImage) {
		float lower = stretchImage ? minScale * 0.75f : minScale;
		float upper = stretchImage ? maxScale * 1.25f : maxScale;
		float origScale = currScale;
		currScale *= deltaScale;
		if (currScale > upper) {
			currScale = upper;
			deltaScale = upper / origScale;
		} else if (currScale < lower) {
			currScale = lower;
			deltaScale = lower / origScale;
		}
		matrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
		updateDisplayMatrix();
	}

	/**
	 * Keeps the image edges from moving inside the view, and centres an axis on which the image is
	 * smaller than the view.
	 */
	void updateDisplayMatrix() {
		fixTranslation();
		matrix.getValues(matrixValues);
		if (getImageWidth() < viewWidth) {
			matrixValues[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2;
		}
		if (getImageHeight() < viewHeight) {
			matrixValues[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2;
		}
		matrix.setValues(matrixValues);
	}

	/**
	 * Clamps the translation so no gap shows beside an image larger than the view, and an image
	 * smaller than the view stays inside it.
	 */
	void fixTranslation() {
		matrix.getValues(matrixValues);
		matrixValues[Matrix.MTRANS_X] = clampTranslation(matrixValues[Matrix.MTRANS_X], viewWidth, getImageWidth());
		matrixValues[Matrix.MTRANS_Y] = clampTranslation(matrixValues[Matrix.MTRANS_Y], viewHeight, getImageHeight());
		matrix.setValues(matrixValues);
	}

	private static float clampTranslation(float trans, float viewSize, float contentSize) {
		float min, max;
		if (contentSize <= viewSize) {
			min = 0;
			max = viewSize - contentSize;
		} else {
			min = viewSize - contentSize;
			max = 0;
		}
		return Math.min(Math.max(trans, min), max);
	}

	/**
	 * An image that fits the view on this axis is not dragged along it.
	 */
	float computeDragDelta(float delta, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return 0;
		}
		return delta;
	}

	/**
	 * View position px as a fraction of the image size. Within half a pixel of an edge gives
	 * exactly 0 or 1, which ViewerActivity and TouchListener compare against.
	 */
	private static float toFraction(float px, float size) {
		if (px < 0.5f) {
			return 0f;
		}
		if (px > size - 0.5f) {
			return 1f;
		}
		return px / size;
	}

	/**
	 * The part of the image shown, as 0..1 fractions of its width and height.
	 */
	public RectF getZoomedRect() {
		matrix.getValues(matrixValues);
		float x = matrixValues[Matrix.MTRANS_X];
		float y = matrixValues[Matrix.MTRANS_Y];
		float w = getImageWidth();
		float h = getImageHeight();
		return new RectF(toFraction(-x, w), toFraction(-y, h),
				toFraction(viewWidth - x, w), toFraction(viewHeight - y, h));
	}

	/**
	 * The image point at the view centre, as 0..1 fractions of its width and height.
	 */
	public PointF getScrollPosition() {
		matrix.getValues(matrixValues);
		float x = (viewWidth / 2f - matrixValues[Matrix.MTRANS_X]) / getImageWidth();
		float y = (viewHeight / 2f - matrixValues[Matrix.MTRANS_Y]) / getImageHeight();
		return new PointF(Math.min(Math.max(x, 0f), 1f), Math.min(Math.max(y, 0f), 1f));
	}

	/**
	 * Zooms to scale with the image point (focusX, focusY), given as 0..1 fractions of the image,
	 * brought to the view centre as far as the edges allow; 0.1 or 0.9 shows the left or right end.
	 * Before the view has its size, the zoom waits for onSizeChanged.
	 */
	public void setZoom(float scale, float focusX, float focusY) {
		Drawable d = getDrawable();
		if (viewWidth == 0 || viewHeight == 0 || d == null) {
			pendingZoom = new SavedState(this, scale, focusX, focusY, getScaleType());
			return;
		}
		// back to zoom 1: the drawable fitted and centred
		float fit = Math.min(viewWidth / (float) d.getIntrinsicWidth(), viewHeight / (float) d.getIntrinsicHeight());
		fitWidth = d.getIntrinsicWidth() * fit;
		fitHeight = d.getIntrinsicHeight() * fit;
		matrix.setScale(fit, fit);
		currScale = 1f;
		scaleAt(scale, viewWidth / 2f, viewHeight / 2f, false);
		matrix.getValues(matrixValues);
		matrixValues[Matrix.MTRANS_X] = viewWidth / 2f - focusX * getImageWidth();
		matrixValues[Matrix.MTRANS_Y] = viewHeight / 2f - focusY * getImageHeight();
		matrix.setValues(matrixValues);
		updateDisplayMatrix();
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A resize keeps the zoom and the centre shown, unless a zoom is waiting.
		SavedState zoom = pendingZoom;
		if (zoom == null) {
			PointF center = viewWidth > 0 && viewHeight > 0 ? getScrollPosition() : new PointF(0.5f, 0.5f);
			zoom = new SavedState(this, currScale, center.x, center.y, getScaleType());
		}
		pendingZoom = null;
		viewWidth = w;
		viewHeight = h;
		setZoom(zoom.saveScale, zoom.saveFocusX, zoom.saveFocusY);
	}
}
