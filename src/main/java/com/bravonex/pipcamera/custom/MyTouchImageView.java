/*
 * Shows one image slot that the user pans and pinch-zooms through the image matrix, optionally
 * clipped to a mask bitmap. Each new frame or bitmap computes a cover scale that fills the view.
 * Each zoom or pan is then clamped between that scale and MAX_SCALE and kept covering the view.
 * Touches arrive via onTouchEvent or EditorMainView. A long press hands drags to the activity's
 * drag shadow, and a confirmed tap acts on the slot in the tag.
 */
package com.bravonex.pipcamera.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bravonex.pipcamera.activity.NewPipActivity;

public class MyTouchImageView extends AppCompatImageView implements View.OnTouchListener {

	private int _iWidth;
	private int offsetX;
	private int _iHeight;
	private int offsetY;
	private int _iIntrinsicWidth;
	private int _iIntrinsicHeight;
	private Matrix matrix;
	private float _fMinScale;
	private final MyRunnable runnable = new MyRunnable();
	private final float[] _fMatrixValues = new float[9];
	private Handler handler = new Handler();
	private int _iPrevMoveX, _iPrevMoveY;
	private float distance;
	private boolean _bIsScaling;
	GestureDetector gestureDetector;
	/**
	 * Hold time in milliseconds before a still finger counts as a long press.
	 */
	private long DELAY_TIME = 500;
	private float MAX_SCALE = 100;
	private Bitmap bitmap;
	private Boolean isScaled = false;
	private Boolean isTouching = true;

	public MyTouchImageView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new MyGestureDetectorListener());
		Initialize();
	}

	protected void onDraw(Canvas canvas) {
		RectF rect = new RectF(0f, 0f, getWidth(), getHeight());

		Drawable drawable = getDrawable();
		if (bitmap != null) {
			Paint paint = ((BitmapDrawable) drawable).getPaint();
			// The mask is stretched to the view bounds in an offscreen layer. The image is then
			// drawn with SRC_IN on the drawable's own paint, so its pixels survive only where the
			// mask is opaque. The drawable must be a BitmapDrawable while a mask is set.
			int saveCount = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.WHITE);

			RectF rectF = new RectF();
			rectF.left = 0;
			rectF.top = 0;
			rectF.right = getWidth();
			rectF.bottom = getHeight();
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, paint);

			Xfermode originMode = paint.getXfermode();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			super.onDraw(canvas);
			paint.setXfermode(originMode);
			canvas.restoreToCount(saveCount);
		} else {
			super.onDraw(canvas);
		}
	}
	public void setMaskBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	@Override
	public void setImageBitmap (Bitmap bitmap) {
		setBackgroundColor(Color.TRANSPARENT);
		// Here bitmap is the parameter, not the mask field. A null image becomes the activity's
		// empty image and isSetted stays false, which makes onTouch ignore input and sends
		// setFrame down its first branch.
		isSetted = true;
		if (bitmap == null) {
			isSetted = false;
			bitmap = NewPipActivity.bmpEmptyImg;
		}
		super.setImageBitmap(bitmap);
		// Setting -1 makes the next setFrame recompute the cover scale. Initialize has already
		// reset the matrix and read the new intrinsic size.
		_fScale = -1;
		Initialize();
		isScaled = false;
		autoFitZoom();
		Cutting();
		invalidate();
	}

	private void Initialize() {
		setScaleType(ScaleType.MATRIX);
		matrix = new Matrix();
		Drawable drawable = getDrawable();
		if (drawable != null) {
			_iIntrinsicWidth = drawable.getIntrinsicWidth();
			_iIntrinsicHeight = drawable.getIntrinsicHeight();
		}
	}

	private Boolean isSetted = false;
	private float _fScale = -1;
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// offsetX and offsetY are assigned only here, to 0, so Cutting clamps to the view edges.
		offsetY = offsetX = 0;
		_iWidth = r - l;
		_iHeight = b - t;

		if (!isSetted) {
			float fScale = -1;
			matrix.reset();
			// Fit the width; if the image is then shorter than the view, fit the height and centre
			// the overflow. View 1000x500, image 2000x2000: scale 0.5, y shift -250. View
			// 500x1000, image 2000x1000: 0.25 is too short, so scale 1.0, x shift -750.
			_fScale = fScale = (float) _iWidth / _iIntrinsicWidth;
			if (fScale * _iIntrinsicHeight < _iHeight) {
				_fScale = fScale = (float) _iHeight / _iIntrinsicHeight;
				matrix.postScale(fScale, fScale);
				// Centres the overflow, as for a real image below.
				matrix.postTranslate(-(_iIntrinsicWidth * fScale - _iWidth) * 0.5f, 0);
			}
			else {
				matrix.postScale(fScale, fScale);
				matrix.postTranslate(0, -(_iIntrinsicHeight * fScale - _iHeight) * 0.5f);
			}
			setImageMatrix(matrix);
			_fMinScale= _fScale;
			// The matrix already holds the cover scale: a rate of 1 only applies the clamp.
			ZoomTo(1, _iWidth / 2, _iHeight / 2);
			Cutting();
		}
		else {

			if(_fScale < 0) {
				matrix.reset();
				_fScale = (float) _iWidth / _iIntrinsicWidth;
				if (_fScale * _iIntrinsicHeight < _iHeight) {
					_fScale = (float) _iHeight / _iIntrinsicHeight;
					matrix.postScale(_fScale, _fScale);
					matrix.postTranslate(-(_iIntrinsicWidth * _fScale - _iWidth) * 0.5f, 0);
				} else {
					matrix.postScale((float) _iWidth / _iIntrinsicWidth, (float) _iWidth / _iIntrinsicWidth);
					matrix.postTranslate(0, -(_iIntrinsicHeight * _fScale - _iHeight) * 0.5f);
				}
				setImageMatrix(matrix);
				_fMinScale= _fScale;
				ZoomTo(1, _iWidth / 2, _iHeight / 2);
				Cutting();
			}
			else {
				// The image is already placed, so the user's pan and zoom are kept. Only the
				// minimum scale follows the new size, and it is enforced at the next zoom.
				_fMinScale = (float) _iWidth / _iIntrinsicWidth;
				if (_fMinScale * _iIntrinsicHeight < _iHeight)
					_fMinScale = (float) _iHeight / _iIntrinsicHeight;
			}
		}

		return super.setFrame(l, t, r, b);
	}

	protected float GetValue(Matrix matrix, int whichValue) {
		matrix.getValues(_fMatrixValues);
		return _fMatrixValues[whichValue];
	}


	protected float getScale() {
		return GetValue(matrix, Matrix.MSCALE_X);
	}

	public float getTranslateX() {
		return GetValue(matrix, Matrix.MTRANS_X);
	}

	protected float getTranslateY() {
		return GetValue(matrix, Matrix.MTRANS_Y);
	}
	public void autoFitZoom() {
		if (!isScaled) {
			MaxZoomTo(1, _iWidth / 2, _iHeight / 2);
		}
	}

	public void MaxZoomTo (float scaleRate, int x, int y) {
		// Clamps the resulting scale to [_fMinScale, MAX_SCALE]. Scale 80 at rate 1.5 would be
		// 120, so the rate becomes 1.25. Scale 0.5 at minimum 0.5 and rate 0.8 gives rate 1.
		float tempScale = getScale() * scaleRate;

		if(tempScale < _fMinScale) {
			scaleRate = _fMinScale / getScale();
		}

		if(scaleRate >= 1) {
			if (getScale() * scaleRate > MAX_SCALE)
				scaleRate = MAX_SCALE/ getScale();
		}
		matrix.postScale(scaleRate, scaleRate);
		// postScale pivots on the view's top-left. This shift moves the pivot to the view's
		// middle, and the next two add the offset of (x, y) from the middle times the rate.
		matrix.postTranslate(-(_iWidth * scaleRate - _iWidth) / 2, -(_iHeight * scaleRate - _iHeight) / 2);

		matrix.postTranslate(-(x - _iWidth / 2) * scaleRate, 0);
		matrix.postTranslate(0, -(y - _iHeight / 2) * scaleRate);
		setImageMatrix(matrix);
	}
	public void ZoomTo (float scaleRate, int x, int y) {
		float tempScale = getScale() * scaleRate;

		if(tempScale < _fMinScale) {
			scaleRate = _fMinScale / getScale();
		}

		if(scaleRate >= 1) {
			if(getScale() * scaleRate > MAX_SCALE)
				scaleRate = MAX_SCALE/ getScale();
		}
		// Same clamps as MaxZoomTo without the centring shift, so the zoom pivots on the top-left.
		// Callers follow with Cutting to pull the edges back over the view.
		matrix.postScale(scaleRate, scaleRate);

		matrix.postTranslate(-(x - _iWidth / 2) * scaleRate, 0);
		matrix.postTranslate(0, -(y - _iHeight / 2) * scaleRate);
		setImageMatrix(matrix);
	}

	public void setScaled(boolean flag) {
		isScaled = flag;
	}

	public void Cutting() {
		int width, height;

		// Translation is clamped to [offsetX - (width - _iWidth), offsetX]. For a 500 px view and
		// a 1000 px image, tx -600 moves to -500. An image narrower than the view is pushed to 0
		// and then centred, so a width of 300 ends at tx 100.
		width = (int) (_iIntrinsicWidth * getScale());
		height = (int) (_iIntrinsicHeight * getScale());

		if (getTranslateX() < offsetX - (width - _iWidth))
			matrix.postTranslate(offsetX - (getTranslateX() + width - _iWidth), 0);
		if (getTranslateX() > offsetX)
			matrix.postTranslate(offsetX - getTranslateX(), 0);
		if (getTranslateY() < offsetY - (height - _iHeight))
			matrix.postTranslate(0, offsetY - (getTranslateY() + height - _iHeight));
		if (getTranslateY() > offsetY)
			matrix.postTranslate(0, offsetY - getTranslateY());

		if (width < _iWidth)
			matrix.postTranslate((_iWidth - width) / 2, 0);
		if (height < _iHeight)
			matrix.postTranslate(0, (_iHeight - height) / 2);

		setImageMatrix(matrix);
	}

	private float Distance(float x1, float x2, float y1, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;

		return (float) Math.sqrt(x * x + y * y);
	}

	private float getDiagonal() {
		return (float) Math.sqrt(_iWidth * _iWidth + _iHeight * _iHeight);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isTouching) {
			Log.e("PPPP", "1");
			return  false;
		}
		if (gestureDetector.onTouchEvent(event)) {
			Log.e("PPPP", "2");
			return true;
		}
		onTouch(event);
		return true;
	}

	public boolean onTouch(View view, MotionEvent motionEvent) {
		return super.onTouchEvent(motionEvent);
	}

	public void setIsTouching(Boolean touching) {
		isTouching = touching;
	}
	public void onTouch(MotionEvent motionEvent) {
		Log.e("PPPP", "3");
		if (isSetted) {
			int countPointer = motionEvent.getPointerCount();
			switch (motionEvent.getAction()) {
				// 터치한 경우
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
				// 0x100: pointer index 1 encoded in the action
				case MotionEvent.ACTION_POINTER_DOWN + 0x100:
				// 스타일 스티커 메뉴 뷰 숨기기
					NewPipActivity.newPipActivity.main_pop_menu.setVisibility(View.GONE);
					// One finger starts the long-press timer and the pan origin. A second finger
					// cancels any long press and starts a pinch from the current spread.
					if (countPointer < 2) {
						setHandler();
						_iPrevMoveX = (int) motionEvent.getX();
						_iPrevMoveY = (int) motionEvent.getY();
					} else {
					resetTouchState();
					distance = Distance(motionEvent.getX(0), motionEvent.getX(1),
							motionEvent.getY(0), motionEvent.getY(1));
					_bIsScaling = true;
					isScaled = true;

				}
				// The down cases fall through here. With the origin or spread just recorded, this
				// pass moves or zooms by zero and only re-applies the clamps.
				case MotionEvent.ACTION_MOVE:
					if (countPointer >= 2 && _bIsScaling) {
						resetTouchState();
						float newDistance = Distance(motionEvent.getX(0), motionEvent.getX(1),
								motionEvent.getY(0), motionEvent.getY(1));
						// The spread change is taken as a share of the view diagonal and applied
						// squared. With a diagonal of 1000 and a spread up by 100, p is 0.1 and
						// the rate is 1.21.
						float p = (newDistance - distance) / getDiagonal();
						distance = newDistance;
						ZoomTo((1 + p) * (1 + p), _iWidth / 2, _iHeight / 2);
						isScaled = true;
						Cutting();
					} else if (!_bIsScaling) {
						// Previous minus current, so the translate follows the finger. After a
						// long press the deltas move the drag shadow instead.
						int moveX = _iPrevMoveX - (int) motionEvent.getX();
						int moveY = _iPrevMoveY - (int) motionEvent.getY();
						_iPrevMoveX = (int) motionEvent.getX();
						_iPrevMoveY = (int) motionEvent.getY();
						if (runnable.longPressed) {
							NewPipActivity.newPipActivity.updateDragShadow(-moveX, -moveY, motionEvent);
						} else {
							matrix.postTranslate(-moveX, -moveY);
							Cutting();
						}
					}
	
					break;
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_UP + 0x100:
				case MotionEvent.ACTION_UP:
					// ACTION_POINTER_UP still counts the lifting finger, so scaling stays on until
					// the last finger lifts. The remaining finger does not pan in the meantime.
					if (countPointer <= 1) {
						_bIsScaling = false;
					}
					resetTouchState();
					break;
				case MotionEvent.ACTION_CANCEL:
				default:
					resetTouchState();
					break;
			}
		}


	}

	public void resetTouchState() {
		// Cancels a scheduled long press, clears a fired one, shows this view and asks the
		// activity to hide its drag views.
		if (runnable.pending) {
			handler.removeCallbacks(runnable);
			runnable.pending = false;
		}
		runnable.longPressed = false;
		setVisibility(View.VISIBLE);
		NewPipActivity.newPipActivity.hideDragViews();
	}

	private void setHandler() {
		// Schedules only when none is pending; pending stays true after the timer fires until
		// resetTouchState.
		if (!runnable.pending) {
			runnable.longPressed = false;
			handler.postDelayed(runnable, DELAY_TIME);
			runnable.pending = true;
		}
	}

	class MyRunnable implements Runnable {
		boolean longPressed = false;
		boolean pending = false;

		public void run() {
				longPressed = true;
		}
	}

	class MyGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Point point = new Point((int)e.getX(), (int)e.getY());
			// The tag must hold an Integer slot index, since unboxing throws on null. An empty
			// slot opens the gallery, and a filled one opens the edit popup at the tap.
			int tag = (int)getTag();

			if (tag >= 0 && NewPipActivity.newPipActivity.userSelectedImgBitmapList.length > tag) {
				if (NewPipActivity.newPipActivity.userSelectedImgBitmapList[tag] == null) {
					NewPipActivity.newPipActivity.selectPicFromGallery(tag);
				}
				else {
					NewPipActivity.newPipActivity.displayEditImgPopup(MyTouchImageView.this, tag, point);
				}
			}
			return super.onSingleTapConfirmed(e);
		}
	}
}
