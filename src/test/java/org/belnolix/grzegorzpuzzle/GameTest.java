/*
 * Robolectric tests that drive the start screen and the puzzle screen end to end. launch starts
 * whichever activity the manifest names as launcher. play builds RepairImageStart from an intent,
 * then calls surfaceCreated on the view's fake holder, because Robolectric gives it no real
 * surface. The drag and id helpers read view.position: each slot holds four bounds and, at index
 * 4, a tile id. Slots are numbered row-major, so slot s is row s / cols, column s % cols.
 * mController holds the last puzzle activity so a test can pause it or check whether it is
 * finishing.
 */
package org.belnolix.grzegorzpuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	ActivityController<RepairImageStart> mController;

	/** Starts the app as the phone does, through the manifest's launcher intent. */
	private Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is resolved from the intent's component name, so the test follows whatever the
		// manifest declares instead of naming StartGame.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup runs the lifecycle through resume and visible, so the layout is inflated before
		// any view is looked up.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Shows the puzzle screen and does the phone's part: the laid out view gets its surface. */
	private GraphicView play(int status, int size) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairImageStart.class)
				.putExtra("Status", status).putExtra("Size", size);
		return play(intent);
	}

	private GraphicView play(Intent intent) {
		mController = Robolectric.buildActivity(RepairImageStart.class, intent).setup();
		GraphicView view = mController.get().findViewById(R.id.game);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// Only surfaceCreated is sent, on every registered callback, as a device would once the
		// surface exists.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return view;
	}

	private static void touch(GraphicView view, int action, int x, int y) {
		// Times and meta state are 0, and the event goes straight to onTouchEvent rather than
		// through dispatch.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Presses the tile of slot from, moves it and releases it at x, y. */
	private static void drag(GraphicView view, int from, int x, int y) {
		int[] slot = view.position[from / view.cols][from % view.cols];
		// Presses at the slot centre, the midpoint of bounds 0 to 3; bounds 0, 0, 100, 80 give 50,
		// 40.
		touch(view, MotionEvent.ACTION_DOWN, (slot[0] + slot[2]) / 2, (slot[1] + slot[3]) / 2);
		touch(view, MotionEvent.ACTION_MOVE, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	private static void drag(GraphicView view, int from, int to) {
		// The target centre is found the same way, so equal from and to drops a tile on its own
		// slot.
		int[] slot = view.position[to / view.cols][to % view.cols];
		drag(view, from, (slot[0] + slot[2]) / 2, (slot[1] + slot[3]) / 2);
	}

	private static int id(GraphicView view, int slot) {
		return view.position[slot / view.cols][slot % view.cols][4];
	}

	private static void assertEveryTileOnce(GraphicView view) {
		// Ids run from 1 to rows*cols, hence the extra entry; a repeated id fails assertFalse
		// before it is marked.
		boolean[] seen = new boolean[view.rows * view.cols + 1];
		for (int slot = 0; slot < view.rows * view.cols; slot++) {
			assertFalse(seen[id(view, slot)]);
			seen[id(view, slot)] = true;
		}
		assertFalse(seen[0]);
	}

	@Test
	public void startScreenPassesChosenSizeAndPictureToThePuzzle() throws Exception {
		Activity start = launch();
		Spinner sizes = start.findViewById(R.id.sizeSpinner);
		Gallery gallery = start.findViewById(R.id.gallery);
		// The size array has five entries and the gallery six pictures.
		assertEquals(5, sizes.getCount());
		assertEquals(6, gallery.getCount());

		sizes.setSelection(1);
		// Position 2 reaches StartGame's listener, which sends it as Status.
		gallery.performItemClick(null, 2, 2);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(RepairImageStart.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("Status", -1));
		assertEquals(4, next.getIntExtra("Size", -1));

		// The captured intent goes straight into the puzzle, so the extras are checked as the
		// puzzle reads them.
		GraphicView view = play(next);
		assertEquals(4, view.rows);
		assertEquals(4, view.cols);
		assertEveryTileOnce(view);
		// tile 10 (row 2, column 1) lies inside the third picture's blue triangle
		assertEquals(Color.rgb(40, 70, 210), view.getThread().imgs[10].getBitmap().getPixel(40, 58));
	}

	@Test
	public void droppedTileSwapsWithTheSlotOrGoesBackOffTheBoard() {
		GraphicView view = play(0, 3);
		int first = id(view, 0), fifth = id(view, 4);
		// Dragging slot 0 onto slot 4 exchanges their ids.
		drag(view, 0, 4);
		assertEquals(fifth, id(view, 0));
		assertEquals(first, id(view, 4));

		// A drop at -20, -20 is off the board, so slot 0 keeps its tile.
		drag(view, 0, -20, -20);
		assertEquals(fifth, id(view, 0));
		// dropped on its own slot
		drag(view, 8, 8);
		assertEveryTileOnce(view);
		// a press on the strip right of the tiles, which the integer division leaves, lifts nothing
		assertTrue(view.cols * view.chunkWidth < view.getWidth());
		// x = cols * chunkWidth is the first pixel past the last column.
		touch(view, MotionEvent.ACTION_DOWN, view.cols * view.chunkWidth, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
		assertEveryTileOnce(view);
		assertEquals(GraphicView.STATE_RUNNING, view.mMode);
	}

	@Test
	public void placingTheLastTileWinsAndATapCloses() {
		GraphicView view = play(5, 3);
		for (int slot = 0; slot < 9; slot++) {
			// Id slot + 1 in each slot puts every tile in place.
			view.position[slot / 3][slot % 3][4] = slot + 1;
		}
		// every tile in place but 8 and 9, which changed places
		view.position[2][1][4] = 9;
		view.position[2][2][4] = 8;
		// Dropping tile 1 on its own slot leaves the board unsolved, so the game keeps running.
		drag(view, 0, 0);
		assertEquals(GraphicView.STATE_RUNNING, view.mMode);
		// Slot 7 holds 9 and slot 8 holds 8; swapping them puts both in order and solves the
		// board.
		drag(view, 8, 7);
		assertEquals(GraphicView.WINNER, view.mMode);
		// Any press while in WINNER mode finishes the activity.
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		assertTrue(mController.get().isFinishing());
	}

	@Test
	public void leavingThePuzzleEndsIt() {
		play(1, 5);
		// Pausing, as when the player leaves the screen, finishes the puzzle activity.
		mController.pause();
		assertTrue(mController.get().isFinishing());
	}

	@Test
	public void aboutButtonOpensTheAboutTextAndItsButtonClosesIt() throws Exception {
		// The About button is reached as the last child of the gallery's parent, by place rather
		// than by id.
		ViewGroup screen = (ViewGroup) launch().findViewById(R.id.gallery).getParent();
		screen.getChildAt(screen.getChildCount() - 1).performClick();
		// ShadowDialog records the most recently shown dialog.
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about),
				((TextView) about.findViewById(R.id.about)).getText().toString());

		// The dialog's own button dismisses it.
		about.findViewById(R.id.button).performClick();
		assertFalse(about.isShowing());
	}
}
