/*
 * Shows a spinner of board sizes and a gallery of the six pictures. Tapping a picture starts
 * RepairImageStart with two extras: the tapped gallery position as "Status", and the spinner's
 * selected text parsed to an int as "Size". The spinner is read only at tap time, so its selection
 * at that moment decides the size. The about method opens a dialog that closes from its own
 * button.
 */
package org.belnolix.grzegorzpuzzle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Spinner;

/**
 *
 * Start screen: the player chooses a board size and a picture, which are passed to RepairImageStart.
 * 
 *
 */
public class StartGame extends Activity {
	/** Pictures in the order of ImagePicker, so that the gallery position is the status. */
	private static final int[] mImages = new int[] { R.drawable.image1,
			R.drawable.image2, R.drawable.image3, R.drawable.image4,
			R.drawable.image5, R.drawable.image6 };
	/** Board sizes of the string-array Size */
	Spinner mSizeSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startgame);

		// Kept in a field because the click listener reads its selection later.
		mSizeSpinner = findViewById(R.id.sizeSpinner);
		Gallery gallery = findViewById(R.id.gallery);
		gallery.setAdapter(new BaseAdapter() {

			public int getCount() {
				return mImages.length;
			}

			public Object getItem(int position) {
				// Items are just their positions; getView looks up the picture by position itself.
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored, so every call builds a new view.
				ImageView image = new ImageView(StartGame.this);
				image.setImageResource(mImages[position]);
				return image;
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// picture and board size for RepairImageStart
				Intent intent = new Intent(StartGame.this, RepairImageStart.class);
				intent.putExtra("Status", position);
				// parseInt throws NumberFormatException unless the selected text is a plain
				// integer, so every size entry must be a number; in the tests, entry 1 yields 4.
				intent.putExtra("Size", Integer.parseInt(mSizeSpinner
						.getSelectedItem().toString()));
				startActivity(intent);
			}
		});
	}

	/**
	 * Called by the About button: shows the about layout over the start screen until its button
	 * closes it.
	 */
	public void about(View view) {
		// Declared final so the anonymous listener can dismiss this same dialog.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.about);
		dialog.findViewById(R.id.button).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

}
