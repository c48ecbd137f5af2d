package org.belnolix.grzegorzpuzzle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 *
 * This class could be maintain with array of bitmaps. Depending on input status integer return relevant bitmap.
 * 
 *
 */
public class ImagePicker {

	public Bitmap getImage(int status, Context mContext) {
		Resources res = mContext.getResources();

		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inPurgeable = true;
		// bitmap array of pictures resources
		Bitmap[] mbitmaps = new Bitmap[] {
				BitmapFactory.decodeResource(res, R.drawable.image1, ops),
				BitmapFactory.decodeResource(res, R.drawable.image2, ops),
				BitmapFactory.decodeResource(res, R.drawable.image3, ops),
				BitmapFactory.decodeResource(res, R.drawable.image4, ops),
				BitmapFactory.decodeResource(res, R.drawable.image5, ops),
				BitmapFactory.decodeResource(res, R.drawable.image6, ops), };
		
		// status must be 0..5, and any other value throws ArrayIndexOutOfBoundsException. All six
		// images are decoded on every call.
		return mbitmaps[status];
	}

}
