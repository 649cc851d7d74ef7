/*
 * The animation loop runs on a HandlerThread rather than the UI thread. surfaceCreated posts the
 * Runnable held in thread, and each run loads and draws one frame, then reposts itself 100 ms
 * later. surfaceDestroyed removes the pending post. Detaching quits the looper, and reattaching
 * builds a fresh HandlerThread and Handler before any new surface can post.
 */
package com.telratix.android.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays a numbered drawable frame animation on a transparent surface.
 */
public class AnimationSurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable {

    private Canvas canvas;
    private SurfaceHolder surfaceHolder;
    /**
     * This is only ever posted to mHandler as a Runnable and is never started, so its run
     * delegates to this view's run on the handler thread.
     */
    private Thread thread;
    Context mContext;
    private String animationName = "image_00";
    /**
     * The 1-based index of the next frame to look up; run advances it before loading.
     */
    private int frameIndex = 1;
    private Bitmap frameBitmap;

    private Paint paint;
    private Handler mHandler;
    /**
     * Set once the looper has been quit, so that onAttachedToWindow knows a new one is needed.
     */
    private boolean threadQuit;


    public AnimationSurfaceView(Context context,AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        HandlerThread ht = new HandlerThread("threadTag");
        ht.start();
        mHandler = new Handler(ht.getLooper());
        paint = new Paint();
        mContext = context.getApplicationContext();
        paint.setAntiAlias(true);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        thread = new Thread(this);
        setFocusable(true);
        // Keeping the surface on top with a translucent format lets cleared pixels show whatever
        // lies beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again after onDetachedFromWindow ended the frame thread: a new one.
        if (threadQuit) {
            HandlerThread ht = new HandlerThread("threadTag");
            ht.start();
            mHandler = new Handler(ht.getLooper());
            threadQuit = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Quitting ends the HandlerThread, and any frame posts still pending are dropped.
        mHandler.getLooper().quit();
        threadQuit = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHandler.post(thread);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHandler.removeCallbacks(thread);
    }


    /**
     * Returns false when lockCanvas yields no canvas, for example once the surface is gone, and
     * run then stops scheduling frames. The CLEAR fill keeps the previous frame from showing
     * through the new one's transparent pixels.
     */
    public boolean draw() {
        boolean drawn = false;
        canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(frameBitmap, 0, 0, this.paint);
            surfaceHolder.unlockCanvasAndPost(canvas);
            drawn = true;
        }
        return drawn;
    }



    @Override
    public void run() {
        // Frames are animationName plus a 1-based index, e.g. image_001, image_002, looked up in
        // the app's own package.
        String animResStr = this.animationName + frameIndex;
        int resId = mContext.getResources()
                .getIdentifier(animResStr, "drawable", mContext.getPackageName());
        frameIndex += 1;
        // no more frames: restart from the first one; no frame at all (the first is missing): look
        // again after a frame's wait, not at once
        if (resId == 0) {
            // Example: with frames 1 to 3, the lookup for index 4 fails and frameIndex is already
            // 5, so the repost is immediate. Resetting to 1 after posting still works because the
            // posted run waits on this same handler thread.
            mHandler.postDelayed(thread, frameIndex == 2 ? 100 : 0);
            frameIndex = 1;
        } else {
            frameBitmap = BitmapFactory.decodeResource(getResources(),resId);
            if (!draw()) {
                // The loop stays stopped until the next surfaceCreated posts it again.
                mHandler.removeCallbacks(thread);
            } else {
                mHandler.postDelayed(thread,100);
            }
        }
    }

    /**
     * Takes effect at the next lookup. frameIndex is not reset.
     */
    public void setAnimationName(String animationName) {
        // Switching names mid-animation keeps the index, so a switch while frame 4 is showing
        // looks up the new name's frame 5 next.
        this.animationName = animationName;
    }
    
    public String getAnimationName() {
        return this.animationName;
    }

}
