/*
 * Shows one album's images in a grid and reports the one tapped. The album id comes from the
 * static ImageChooserAlbum.m_buckle_id, set before this activity starts, and the tapped image's
 * media id goes back through ImageChooserAlbum.m_bitmap_id with RESULT_OK. fillImage builds a
 * MyImage per image, looking up stored thumbnail ids and decoding a scaled bitmap only when
 * neither exists, then hands the list to ImageArrayAdapter.
 */
package org.zenvanix.file.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.io.InputStream;
import java.util.ArrayList;

import org.zenvanix.vibrator.R;

/**
 * 画像選択画面
 * 
 */

public class ImageChooser2 extends Activity {
    /**
     * Set in each onCreate so the static queryForThumbnail can call managedQuery; calling it
     * before any onCreate throws.
     */
    private static ImageChooser2 _self;
	private ArrayList<MyImage> images;
	private GridView gridView;
	public static int bwidth;
	public static int d_height;
	public static int d_width;
	private static boolean init_ed = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_chooser2);

		gridView = (GridView) findViewById(R.id.GridView02);

		// The display is measured only on the first onCreate; later instances, even after
		// rotation, reuse the static values.
		if (!init_ed) {
			Display display = getWindowManager().getDefaultDisplay();
			d_width = display.getWidth();
			d_height = display.getHeight();
			// Swapping makes d_width the shorter side, so the column width is the same in either
			// orientation.
			if (d_width > d_height) {
				int d_temp = d_width;
				d_width = d_height;
				d_height = d_temp;
			}
			// For example a 480 by 800 screen gives 480 / 3 - 30 = 130 pixels per column.
			bwidth = d_width / 3 - 30;
			init_ed = true;
		}
		gridView.setColumnWidth(bwidth);
		_self=this;
		this.setTitle("Choose an image.");

		String buckle_id = ImageChooserAlbum.m_buckle_id;
		fillImage(buckle_id);
	}

	public void fillImage(String buckle_id) {
		String[] proj = { MediaStore.Images.ImageColumns._ID,
				MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.MIME_TYPE };
		String crit = MediaStore.Images.ImageColumns.BUCKET_ID + " = '"
				+ buckle_id + "'";
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				proj,
				crit,
				null, null);
		int count = cursor.getCount();
		// With no images the grid gets no adapter or click listener, and images stays null.
		if (count == 0) {// none images
			return;
		}
		int idx_id = cursor
				.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);

		images = new ArrayList<MyImage>();
		ContentResolver cr = this.getContentResolver();

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			MyImage im = new MyImage();
			im.m_id = cursor.getString(idx_id);
			Uri uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, im.m_id);
			long bid = Integer.parseInt(im.m_id);
			Bitmap bitmap = null;
			try {
				Cursor c = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, bid,
						MediaStore.Images.Thumbnails.MICRO_KIND,
						new String[] { BaseColumns._ID });
				if (c.getCount() != 0) {
					c.moveToFirst();
					im.m_micro_id = c.getString(c.getColumnIndexOrThrow(BaseColumns._ID));
				}
				c.close();
	
				if (im.m_micro_id == null) {
					c = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, bid,
							MediaStore.Images.Thumbnails.MINI_KIND,
							new String[] { BaseColumns._ID });
					if (c.getCount() != 0) {
						c.moveToFirst();
						im.m_mini_id = c.getString(c.getColumnIndexOrThrow(BaseColumns._ID));
					}
					c.close();
				}
				if (im.m_micro_id == null
						&& im.m_mini_id == null) {
					BitmapFactory.Options optionsJ = new BitmapFactory.Options();
					optionsJ.inJustDecodeBounds = true;
	
					InputStream inputStream = cr.openInputStream(uri);
					BitmapFactory.decodeStream(inputStream, null, optionsJ);
	
					int bx_width = optionsJ.outWidth;
					int bx_height = optionsJ.outHeight;
					bx_width = Math.max(bx_width, bx_height);
					// Integer division: a 1000 by 700 image gives 1000 / 320 = 3, the loop doubles
					// p to 4, and halving gives a sample size of 2; anything under 320 pixels
					// gives 0, which the decoder treats as 1.
					double sizeRatio = bx_width / 320;
	
					// largest power of two not above the size ratio
					int p = 1;
					while (p <= (int) sizeRatio) {
						p *= 2;
					}
					p /= 2;
	
					// The bounds pass consumed the stream, so it is reopened for the real decode.
					inputStream.close();
					inputStream = cr.openInputStream(uri);
					optionsJ.inJustDecodeBounds = false;
					optionsJ.inSampleSize = p;
					bitmap = BitmapFactory.decodeStream(inputStream, null,
							optionsJ);
					inputStream.close();
				}
			} catch (Exception e) {
			}
			// Failures inside the try are ignored; the image is still added with whatever was set.
			if (bitmap != null) {
				// Scaled to exactly bwidth wide with the aspect kept, e.g. 500 by 400 at bwidth
				// 130 gives ratio 0.26 and 130 by 104.
				double ratio = (double) bwidth / (double) bitmap.getWidth();
				im.m_thumbnail = Bitmap.createScaledBitmap(bitmap, bwidth,
						(int) (bitmap.getHeight() * ratio), false);
			}
			images.add(im);
			cursor.moveToNext();
		}
		ImageArrayAdapter adapter = new ImageArrayAdapter(this,
				0, images);
		gridView.setOnItemClickListener(new ItemClickListener());
		gridView.setAdapter(adapter);
	}

	class ItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			MyImage im = images.get(position);

			// The media id travels through the static field rather than the result intent;
			// ImageChooserAlbum reads it in onActivityResult.
			ImageChooserAlbum.m_bitmap_id = im.m_id;

			setResult(RESULT_OK);
			finish();
		}
	}
	/**
	 * Returns the first thumbnail row's id for the given image id, or null for no cursor or no
	 * rows; relies on _self.
	 */
	public static String queryForThumbnail(String input) {
		final String PROJECTION[] = {
				MediaStore.Images.Thumbnails._ID,
		};
		final String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = '" + input + "'";
		final Cursor cursor = _self.managedQuery(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				PROJECTION, selection, null, null);
		if (cursor == null) {
			return null;
		}
		if (cursor.isAfterLast()) {
			return null;
		}
		final int columnIndex = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID);

		cursor.moveToFirst();
		String id = cursor.getString(columnIndex);
		return id;
	}
}
