/*
 * Draws falling snowflakes on a SurfaceView from a background thread. surfaceCreated sizes the
 * area from the screen, loads six flake bitmaps, places 40 flakes at random and starts the thread.
 * The thread waits on lock until start() sets inAnim; each pass then clears the canvas, moves
 * every flake down by its speed and draws it. pause() stops drawing after the current frame, and
 * surfaceDestroyed ends the thread by clearing mDrawThread and waking it.
 */
package com.renlenia.cardson.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renlenia.cardson.R;
import com.renlenia.cardson.config.SystemConfig;

import java.util.Random;

public class SnowView extends SurfaceView implements SurfaceHolder.Callback {

	private Bitmap[] mSnowBitmapAry = new Bitmap[6];
	/**
	 * Fixed pool of 40 flakes; a flake that falls past the bottom is replaced in its slot, never
	 * added.
	 */
	private Coordinate[] mSnowAry = new Coordinate[40];
	private int mViewHeight = 0;

	private int mViewWidth = 0;
	private static final Random mRandom = new Random();
	private Object lock = new Object();
	private Context mContext;
	private SurfaceHolder Holder;
	/**
	 * Volatile because pause and start change it on the calling thread while the draw thread reads
	 * it.
	 */
	private volatile boolean inAnim;
	/**
	 * The draw loop runs only while this still refers to its own thread, so nulling or replacing
	 * it stops the old loop.
	 */
	private volatile Thread mDrawThread;

	public SnowView(Context context) {
		super(context);
		this.mContext = context;
		Holder = this.getHolder();
		Holder.addCallback(this);
	}

	public SnowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		Holder = this.getHolder();
		Holder.addCallback(this);
	}

	public SnowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		Holder = this.getHolder();
		Holder.addCallback(this);
	}

	/**
	 * 初始化雪花
	 */
	public void initSnow() {

		for (int i = 0; i < mSnowAry.length; i++) {

			// Needs positive width and height, since Random.nextInt rejects 0; speeds fall in 15
			// to 24 pixels per frame.
			mSnowAry[i] = new Coordinate(mRandom.nextInt(mViewWidth),
					mRandom.nextInt(mViewHeight), mRandom.nextInt(10) + 15);
		}
	}

	/**
	 * 初始化图片
	 */
	public void initImage() {
		Resources r = this.getContext().getResources();
		mSnowBitmapAry[0] = ((BitmapDrawable) r.getDrawable(R.drawable.snow0))
				.getBitmap();
		mSnowBitmapAry[1] = ((BitmapDrawable) r.getDrawable(R.drawable.snow1))
				.getBitmap();
		mSnowBitmapAry[2] = ((BitmapDrawable) r.getDrawable(R.drawable.snow2))
				.getBitmap();
		mSnowBitmapAry[3] = ((BitmapDrawable) r.getDrawable(R.drawable.snow3))
				.getBitmap();
		mSnowBitmapAry[4] = ((BitmapDrawable) r.getDrawable(R.drawable.snow4))
				.getBitmap();
		mSnowBitmapAry[5] = ((BitmapDrawable) r.getDrawable(R.drawable.snow5))
				.getBitmap();
	}

	/**
	 * Height comes first; the width loses the money_margin dimension. surfaceCreated later
	 * overwrites both from the screen size.
	 */
	public void setView(int height, int width) {
		this.mViewHeight = height;
		this.mViewWidth = width - getResources().getDimensionPixelSize(R.dimen.money_margin);
	}

	/**
	 * 重置单个雪花
	 * 
	 * @param x
	 */
	public void resetSnow(int x) {
		// Respawns at y between -99 and 0, so the flake drifts in from above instead of appearing
		// mid-screen.
		mSnowAry[x] = new Coordinate(mRandom.nextInt(mViewWidth),
				-mRandom.nextInt(100), mRandom.nextInt(10) + 15);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void pause() {
		inAnim = false;
	}

	public void start() {
		inAnim = true;
		// Wakes the draw thread if it is waiting after a pause or before the first start.
		synchronized (lock) {
			lock.notify();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mViewWidth = SystemConfig.getScreenWidth(mContext) - getResources().getDimensionPixelSize(R.dimen.money_margin);
		mViewHeight = SystemConfig.getScreenHeight(mContext);
		initImage();
		initSnow();

		mDrawThread = new Thread() {
			@Override
			public void run() {
				PorterDuffXfermode mode;
				Paint paint = new Paint();
				while (mDrawThread == this) {
					if (!inAnim) {
						synchronized (lock) {
							try {
								// Checked again under the lock, so a start() or surfaceDestroyed()
								// that ran just before cannot be missed and leave the thread
								// asleep.
								if (!inAnim && mDrawThread == this) lock.wait();
							} catch (InterruptedException e) {
								Log.e("SnowView", "lock wait error");
							}
						}
						continue;
					}
					// 逻辑处理
					Canvas canvas = null;
					try {
						canvas = Holder.lockCanvas();
						// 清除画布
						mode = (PorterDuffXfermode) paint.getXfermode();
						paint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.CLEAR));
						// Drawing with CLEAR wipes the surface to transparent, since a locked
						// canvas may still hold an earlier frame.
						canvas.drawPaint(paint);
						paint.setXfermode(null);
						for (int x = 0; x < mSnowAry.length; x++) {
							// 判断下落是否超出范围,超出则重置
							if (mSnowAry[x].y >= mViewHeight) {
								// Example: a flake at y 1900 on a 1900-pixel view is respawned and
								// not drawn this frame.
								resetSnow(x);
							} else {
								mSnowAry[x].y += mSnowAry[x].speed;
								// 画雪花
								canvas.drawBitmap(mSnowBitmapAry[x % 6],
										mSnowAry[x].x, mSnowAry[x].y, paint);
							}

						}
						Holder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
						// A null canvas, as once the surface is gone, lands here and the loop goes
						// round again while the thread is still current.
						Log.e("SnowView", "surface while error");
					}

				}
			}
		};
		mDrawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the reference and notifying ends the loop even if the thread is parked in wait.
		mDrawThread = null;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
