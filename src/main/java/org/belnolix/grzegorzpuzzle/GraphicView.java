package org.belnolix.grzegorzpuzzle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 *
 * Class for draw image, create pieces and fetch touches to app.
 * 
 *
 */
public class GraphicView extends SurfaceView implements SurfaceHolder.Callback {

	private GraphicThread thread;
	int cols;
	int rows;
	int chunkHeight;
	int chunkWidth;
	/**
	 * Per slot in row-major order: [0..3] are left, top, right and bottom in pixels, and [4] is
	 * the tile id. Id 0 marks the empty slot, and ids run 1..rows*cols.
	 */
	int[][][] position;
	/**
	 * The lifted piece, with the same five fields as a slot. Id 0 means nothing is lifted.
	 */
	int[] upBitmap;
	public int mMode;
	public static final int STATE_RUNNING = 0;
	public static final int WINNER = 1;
	private Context mContext;
	private float scaleWidth;
	private float scaleHeight;

	public GraphicThread getThread() {
		return thread;
	}

	public GraphicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceHolder holder = getHolder();

		holder.addCallback(this);

		thread = new GraphicThread(holder, context, new Handler() {

			@Override
			public void handleMessage(Message m) {

			}
		});

		setFocusable(true);

	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		thread.setRunning(true);
		// A Thread can be started only once, so this view serves a single surface lifetime. The
		// activity finishes on pause.
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		boolean retry = true;
		thread.setRunning(false);
		// Keep joining until the render loop has really exited, so it never draws to a destroyed
		// surface.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {

			}
		}
	}

	class GraphicThread extends Thread {

		/** Image area */
		private Bitmap mbitmap;
		/** |true| when surface is created */
		private boolean mStart = false;
		private Handler mHandler;
		/** Surface holder cos is way to control the surface. */
		private SurfaceHolder mSurfaceHolder;
		/** Screen size */
		private int mCanvasWidth, mCanvasHeight;
		/** Paints for the empty tile and the winner text. */
		Paint mPaint, mTextPaint, mTextPaintBack;
		/** BitmapDrawable numbers should be the same as position */
		BitmapDrawable[] imgs;

		public GraphicThread(SurfaceHolder surfaceHolder, Context context,
				Handler handler) {

			// Save surface holder
			mSurfaceHolder = surfaceHolder;
			// Save message holder.
			mHandler = handler;
			// Get context
			mContext = context;

		}

		/**
		 * Run over array list and randomly set position. 
		 */
		private void shuffle() {
			// Every slot gets a distinct id from 1..chunks, so the board starts with no empty
			// slot.
			int chunks = rows * cols;
			int count = 0;
			int o, k;
			// temporary array list
			ArrayList<Integer> mList = new ArrayList<Integer>();

			for (int j = 1; j < (chunks + 1); j++) {
				mList.add(j);
			}

			Collections.shuffle(mList);

			for (o = 0; o < rows; o++) {
				for (k = 0; k < cols; k++) {
					position[o][k][4] = mList.get(count);
					count++;
				}
			}
		}

		public void setRunning(boolean b) {
			// Needs setParameters first: mbitmap, rows and cols must be set, with size at least 1,
			// or the divisions below fail.
			if (b) {
				// rescale image to fit with actual screen view
				scaleWidth = (float) getWidth() / 320;
				scaleHeight = (float) getHeight() / 455;

				mbitmap = Bitmap.createScaledBitmap(mbitmap, getWidth(),
						getHeight(), false);
				int i, j, count = 1, offset = 0;
				int chunks = rows * cols;
				// Integer division: a 480-wide view with 7 columns gives 68-pixel tiles, leaving 4
				// pixels uncovered on the right.
				chunkWidth = mbitmap.getWidth() / cols;
				chunkHeight = mbitmap.getHeight() / rows;

				// Index 0 stays unused so that id 0 can mean an empty slot.
				imgs = new BitmapDrawable[chunks + 1];
				position = new int[rows][cols][5];
				upBitmap = new int[5];
				Arrays.fill(upBitmap, 0);

				mPaint = new Paint();
				mPaint.setColor(Color.BLACK);
				mPaint.setAlpha(120);

				Typeface mFace = Typeface.createFromAsset(getContext()
						.getAssets(), "fonts/3.ttf");

				mTextPaint = new Paint();
				mTextPaint.setColor(Color.BLACK);
				mTextPaint.setTextSize(35);
				mTextPaint.setTextScaleX(scaleWidth);
				mTextPaint.setAntiAlias(true);
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				mTextPaint.setTypeface(mFace);

				mTextPaintBack = new Paint();
				mTextPaintBack.setColor(Color.WHITE);
				mTextPaintBack.setTextSize(35);
				mTextPaintBack.setTextScaleX(scaleWidth);
				mTextPaintBack.setAntiAlias(true);
				mTextPaintBack.setTextAlign(Paint.Align.CENTER);
				mTextPaintBack.setTypeface(mFace);

				for (i = 0; i < rows; i++) {
					for (j = 0; j < cols; j++) {
						imgs[count] = new BitmapDrawable(Bitmap.createBitmap(
								mbitmap, chunkWidth * j, chunkHeight * i,
								chunkWidth, chunkHeight));
						position[i][j][0] = chunkWidth * j + offset;
						position[i][j][1] = chunkHeight * i + offset;
						position[i][j][2] = chunkWidth * j + chunkWidth - offset;
						position[i][j][3] = chunkHeight * i + chunkHeight
								- offset;
						position[i][j][4] = count;
						count++;
					}
				}
				shuffle();
			}
			// The pieces are already cut, so the full image is released; this happens when
			// stopping too.
			mbitmap.recycle();
			// rollback starting flag
			mStart = b;
		}

		/**
		 * Restores state.
		 */
		public synchronized void restoreState(Bundle savedState) {
			synchronized (mSurfaceHolder) {

			}
		}

		/**
		 * Call to set the game state.
		 * 
		 * @param mode
		 */
		public void setState(int mode) {
			synchronized (mSurfaceHolder) {
				setState(mode, null);
			}
		}

		public void setState(int mode, CharSequence message) {
			synchronized (mSurfaceHolder) {
				mMode = mode;
			}
		}

		public void setSurfaceSize(int width, int height) {
			synchronized (mSurfaceHolder) {
			}
		}

		@Override
		public void run() {
			Canvas c;
			while (mStart) {

				try {
					// About 10 ms between frames keeps the loop from spinning.
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				c = null;
				try {
					c = mSurfaceHolder.lockCanvas();
					synchronized (mSurfaceHolder) {
						c.drawColor(Color.BLACK);
						drawImage(c);
						drawUpBitmap(c);
						drawWinner(c);
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}

		private void drawWinner(Canvas c) {
			if (mMode == WINNER) {
				// Each line is drawn twice, white on top of black shifted 4 px up-left, which
				// gives a shadow. The upper line sits 40*scaleHeight above centre, e.g. 80 px at
				// scale 2.
				c.drawText(mContext.getString(R.string.built), getWidth() / 2,
						getHeight() / 2 - 40 * scaleHeight, mTextPaint);
				c.drawText(mContext.getString(R.string.built),
						getWidth() / 2 + 4, getHeight() / 2 + 4 - 40
								* scaleHeight, mTextPaintBack);
				c.drawText(mContext.getString(R.string.winner), getWidth() / 2,
						getHeight() / 2, mTextPaint);
				c.drawText(mContext.getString(R.string.winner),
						getWidth() / 2 + 4, getHeight() / 2 + 4, mTextPaintBack);
			}
		}

		private void drawUpBitmap(Canvas c) {
			// Read the id once: a drop on the UI thread may clear it meanwhile.
			int id = upBitmap[4];
			if (id != 0) {
				imgs[id].setBounds(upBitmap[0], upBitmap[1],
						upBitmap[2], upBitmap[3]);
				imgs[id].draw(c);
			}
		}

		/**
		 * Draws every tile of the board at its position. An empty slot is
		 * drawn as a darkened rectangle.
		 * 
		 * @param c
		 */
		private void drawImage(Canvas c) {
			int i, j;

			for (i = 0; i < rows; i++) {
				for (j = 0; j < cols; j++) {
					// Read the id once: a press on the UI thread may empty the slot meanwhile.
					int id = position[i][j][4];
					if (id == 0) {
						c.drawRect(position[i][j][0], position[i][j][1],
								position[i][j][2], position[i][j][3], mPaint);
					} else {
						// Tiles are drawn only while the cut pieces are live; imgs[1] stands for
						// all of them.
						if (!imgs[1].getBitmap().isRecycled()) {
							imgs[id].setBounds(position[i][j][0],
									position[i][j][1], position[i][j][2],
									position[i][j][3]);
							imgs[id].draw(c);
						}
					}
				}
			}
		}

		public void setParameters(int status, int size) {

			// Set specific field for a puzzle
			mbitmap = new ImagePicker().getImage(status, mContext);
			cols = size;
			rows = size;

		}

		public void recycleBitmap() {
			setRunning(false);
			mbitmap.recycle();
		}

	}

	/**
	 * Fired when detects user touch the screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int mActionEvent = event.getAction();
		int X = (int) event.getX();
		int Y = (int) event.getY();

		if (mMode == STATE_RUNNING) {
			switch (mActionEvent) {
			case MotionEvent.ACTION_DOWN:
				Log.i("INFO", "DOWN: " + X + " " + Y);
				checkImagePressed(X, Y);
				break;
			case MotionEvent.ACTION_MOVE:
				Log.i("INFO", "MOVE: " + X + " " + Y);
				// Centre the lifted piece on the finger: chunkWidth 100 at X 250 gives 200..300.
				upBitmap[0] = X - (chunkWidth / 2);
				upBitmap[1] = Y - (chunkHeight / 2);
				upBitmap[2] = (chunkWidth / 2) + X;
				upBitmap[3] = (chunkHeight / 2) + Y;

				break;
			case MotionEvent.ACTION_UP:
				checkImagePushed(X, Y);
				break;
			}
		} else if (mMode == WINNER) {
			if (mActionEvent == MotionEvent.ACTION_DOWN) {
				((Activity) mContext).finish();
			}
		}
		return true;
	}

	/**
	 * Move image into a destination placed on the board. If destination is
	 * already occupied, the occupying piece moves to the empty slot. If the
	 * piece is dropped outside the board, it goes back to the empty slot.
	 * 
	 * @param X
	 * @param Y
	 */
	private void checkImagePushed(int X, int Y) {

		int i, j, offset = 0, count = 1, o, k;

		for (i = 0; i < rows; i++) {

			for (j = 0; j < cols; j++) {

				// Drop inside this slot: the empty slot takes the piece now here, then this slot
				// takes the lifted piece. A press that lifted nothing drops nothing.
				if (upBitmap[4] != 0 && (X >= position[i][j][0] - offset)
						&& (X < position[i][j][2] + offset)
						&& (Y >= position[i][j][1] - offset)
						&& (Y < position[i][j][3] + offset)) {

					for (o = 0; o < rows; o++) {
						for (k = 0; k < cols; k++) {
							if (position[o][k][4] == 0) {
								position[o][k][4] = position[i][j][4];
							}
						}
					}

					position[i][j][4] = upBitmap[4];
					Arrays.fill(upBitmap, 0);
				} else if (i == rows - 1 && j == cols - 1) {
					if (upBitmap[4] != 0) {
						for (o = 0; o < rows; o++) {
							for (k = 0; k < cols; k++) {
								if (position[o][k][4] == 0) {
									position[o][k][4] = upBitmap[4];
								}

							}
						}
						Arrays.fill(upBitmap, 0);
					}
				}
			}
		}

		count = 1;

		// the puzzle is solved when every tile is at its own place
		for (i = 0; i < rows; i++) {

			for (j = 0; j < cols; j++) {
				if (position[i][j][4] == count) {
					count++;
					// count passes rows*cols only if every slot matched its row-major index, e.g.
					// it reaches 10 on a 3x3 board.
					if (rows * cols + 1 == count) {
						thread.setState(WINNER);
					}
				} else {
					break;
				}
			}
		}
	}

	private void checkImagePressed(int X, int Y) {

		int i, j, offset = 0, k;

		for (i = 0; i < rows; i++) {

			for (j = 0; j < cols; j++) {

				if ((X >= position[i][j][0] - offset)
						&& (X < position[i][j][2] + offset)
						&& (Y >= position[i][j][1] - offset)
						&& (Y < position[i][j][3] + offset)) {

					// Copy bounds and id so the piece can be drawn while dragged; its slot becomes
					// the empty one. Pressing the empty slot lifts id 0, so nothing is drawn.
					for (k = 0; k < 5; k++) {

						upBitmap[k] = position[i][j][k];
					}

					position[i][j][4] = 0;
				}
			}
		}
	}
}
