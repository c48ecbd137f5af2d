package org.belnolix.grzegorzpuzzle;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 *
 * This is class which collect data from previous activities and pass to surfaceview.
 * 
 *
 */
public class RepairImageStart extends Activity {
	/** Surface */
	GraphicView mGraphicView;
	/** Thread */
	GraphicView.GraphicThread mGraphicThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.imagerepair);
		
		// get picture and board size
		Bundle extras = getIntent().getExtras(); 
        // Missing extras read as 0. Size must be at least 1 because it divides the view into
        // tiles.
        int status = extras.getInt("Status");
        // Parameters are set here, before surfaceCreated cuts the image into pieces.
        int size = extras.getInt("Size");
        // Surface
		mGraphicView = findViewById(R.id.game);
		//Thread
		mGraphicThread = mGraphicView.getThread();
		//Parameters
		mGraphicThread.setParameters(status, size);
	}

	@Override
	protected void onPause() {
		// Leaving the screen ends the game, because the drawing thread cannot be started again.
		mGraphicThread.recycleBitmap();
		finish();
		super.onPause();
	}

}
