/*
 * The order id comes from the intent; without it the screen closes at once. Clear empties the pad,
 * cancel closes it without saving. Save closes the screen and opens OrderActivity only when every
 * step of saveSignature succeeded. The pad keeps the stroke being drawn as a path and copies it
 * into its bitmap when the finger lifts. That bitmap is what gets stored.
 */
package com.zalsatro.tablet.act.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zalsatro.tablet.R;
import com.zalsatro.tablet.model.OrderStatus;
import com.zalsatro.tablet.services.TabletSocadisSqliteDAL;

import java.io.ByteArrayOutputStream;

/**
 * Full-screen signature pad for one order (extra "_ORDER_ID"), opened when the checkout is saved
 * with the back key. Save stores the signature as PNG, then exports the order to the ERP tables
 * and validates it, as the checkout's own signature dialog does.
 */
public class OrderSignatureActivity extends Activity implements View.OnClickListener {

	private static String LOG_TAG = "OrderSignatureActivity";
	/**
	 * -1 means no order was passed.
	 */
	long orderId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_signature);

		orderId = getIntent().getLongExtra("_ORDER_ID", -1);
		if (orderId == -1) {
			finish();
			return;
		}

		findViewById(R.id.btnClear).setOnClickListener(this);
		findViewById(R.id.btnSave).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The same pad instance serves all three buttons.
		MyView view = (MyView) findViewById(R.id.signatureView);
		switch (v.getId()) {
		case R.id.btnClear:
			view.clear();
			break;
		case R.id.btnSave:
			if (saveSignature(view)) {
				finish();
				// On failure the screen stays open, so the user can try again or cancel.
				startActivity(new Intent(this, OrderActivity.class));
			}
			break;
		case R.id.btnCancel:
			finish();
			break;
		}
	}

	/**
	 * Signature, ERP export and status, in this order; a failed step stops the next ones.
	 */
	private boolean saveSignature(MyView view) {
		// The bitmap is null until the pad has been given a size; saving then does nothing.
		if (view.mBitmap == null)
			return false;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 90 has no effect.
		view.mBitmap.compress(Bitmap.CompressFormat.PNG, 90, bo);

		TabletSocadisSqliteDAL dal = TabletSocadisSqliteDAL.getInstance();
		// && stops at the first false: a failed signature write skips the ERP export and the
		// status change.
		boolean ok = dal.updateOrderSignature(orderId, bo.toByteArray())
				&& dal.updateERPTablesFromOrder(orderId, getApplicationContext())
				&& dal.updateOrderStatus(orderId, OrderStatus.VALIDATED);
		Log.i(LOG_TAG, "saveSignature order " + orderId + " : " + ok);
		return ok;
	}

	/**
	 * The signature pad: white strokes drawn with a finger over a grey background. The strokes are
	 * kept in mBitmap through mCanvas; OrderCheckoutActivity reads mBitmap and clears the pad by
	 * replacing both.
	 */
	public static class MyView extends View {
		/**
		 * Smaller finger moves, in pixels, are ignored, which avoids many tiny segments.
		 */
		private static final float TOUCH_TOLERANCE = 4;

		/**
		 * Only strokes are drawn into it, so the stored PNG is white strokes on transparency; the
		 * grey is painted only on screen.
		 */
		Bitmap mBitmap;
		Canvas mCanvas;
		private Path mPath = new Path();
		private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		private Paint mPaint = new Paint();
		private float mX, mY;

		public MyView(Context c) {
			super(c);
			initPaint();
		}

		public MyView(Context c, AttributeSet attrs) {
			super(c, attrs);
			initPaint();
		}

		private void initPaint() {
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(0xFFFFFFFF);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(4);
		}

		/**
		 * With no size yet, the old bitmap is left as it is.
		 */
		void clear() {
			if (getWidth() > 0 && getHeight() > 0) {
				mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
			}
			invalidate();
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A new bitmap is made at every size change, so a resize erases the strokes drawn so
			// far.
			if (w > 0 && h > 0) {
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(0xFFAAAAAA);
			if (mBitmap != null)
				canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			// The stroke in progress is drawn on top, since it is not in the bitmap yet.
			canvas.drawPath(mPath, mPaint);
		}

		private void touchStart(float x, float y) {
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
		}

		private void touchMove(float x, float y) {
			if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
				// The curve ends at the midpoint with the last point as control, which smooths the
				// line: from (0,0) to (10,0) the curve ends at (5,0).
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}

		private void touchUp() {
			// Closes the stroke at the last accepted point, commits it to the bitmap, then resets
			// it so onDraw stops drawing it separately.
			mPath.lineTo(mX, mY);
			// Before the pad has a size there is no canvas, and the stroke is lost.
			if (mCanvas != null)
				mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchStart(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_UP:
				touchUp();
				break;
			}
			invalidate();
			// true keeps the MOVE and UP events of the gesture coming to this view.
			return true;
		}
	}
}
