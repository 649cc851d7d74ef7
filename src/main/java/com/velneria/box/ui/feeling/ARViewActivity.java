/*
 * Subclasses supply the GUI layout, the SDK callback handler, content loading and touch handling.
 * The base creates the SDK in onCreate and builds the render view once, in the first onStart, and
 * that view redraws itself every 40 ms, calling onDrawFrame after each SDK render.
 */
package com.velneria.box.ui.feeling;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKCallback;
import com.velrora.sdk.jni.VelroraSDK;

/**
 * AR实景页面基类: the Velrora SDK draws on a render view placed under the screen's GUI layout; a touch on it is hit-tested
 * into onGeometryTouched, and loadContents() runs off the UI thread once the render view is in place.
 */
public abstract class ARViewActivity extends Activity implements View.OnTouchListener {

	protected VelroraSDK velroraSDK;
	protected View mGUIView;
	private View renderView;

	protected abstract int getGUILayout();

	protected abstract IVelroraSDKCallback getVelroraSDKCallbackHandler();

	protected abstract void loadContents();

	protected abstract void onGeometryTouched(IGeometry geometry);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		velroraSDK = new VelroraSDK(this);
		mGUIView = getLayoutInflater().inflate(getGUILayout(), null);
		setContentView(mGUIView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Guarded so a later onStart, such as after returning from the background, adds no second
		// render view and does not load contents again.
		if (renderView == null) {
			renderView = new View(this) {
				@Override
				protected void onSizeChanged(int w, int h, int oldw, int oldh) {
					velroraSDK.resizeRenderer(w, h);
				}

				@Override
				protected void onDraw(Canvas canvas) {
					velroraSDK.render(canvas);
					onDrawFrame();
					// Schedules the next frame 40 ms later, so the loop runs at most about 25
					// frames per second.
					postInvalidateDelayed(40);
				}
			};
			renderView.setOnTouchListener(this);
			// under whatever content view the subclass has set by now
			((ViewGroup) findViewById(android.R.id.content)).addView(renderView, 0);
			new Thread() {
				@Override
				public void run() {
					// Runs on a plain background thread, so loadContents must not touch views
					// directly.
					loadContents();
				}
			}.start();
		}
	}

	/** Called after each frame is drawn. */
	public void onDrawFrame() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Hit-tests the point where the finger lifted, in view pixels; a null result means
			// nothing was hit and is ignored.
			IGeometry geometry = velroraSDK.getGeometryFromViewportCoordinates((int) event.getX(), (int) event.getY(), true);
			if (geometry != null) {
				onGeometryTouched(geometry);
			}
		}
		// Returns true for every event, so the view keeps receiving the gesture through to
		// ACTION_UP.
		return true;
	}
}
