/*
 * Lists one row per image album and returns the chosen image's content URI. fillAlbum walks every
 * external image and builds a row for each new album id, with a thumbnail id and a 60-pixel-wide
 * bitmap, shown through BuckleArrayAdapter. A tap stores the album id in the static m_buckle_id
 * and starts ImageChooser2 with request code 0; when that returns OK, onActivityResult builds the
 * URI from m_bitmap_id and finishes with it.
 */
package org.zenvanix.file.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

import org.zenvanix.vibrator.R;

/**
 * アルバム一覧
 */
public class ImageChooserAlbum extends Activity {
	private ArrayList<Buckle> buckles = null;
	private GridView gridView;
	 /**
	  * Static fields pass data between this activity and ImageChooser2: m_buckle_id goes in,
	  * m_bitmap_id comes back.
	  */
	 public static String m_bitmap_id;
	public static String m_buckle_id;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_chooser);

		this.setTitle("Choose an album.");
		gridView = (GridView) findViewById(R.id.GridView01);
		gridView.setNumColumns(1);

		fillAlbum();
	}

	/** アルバムの一覧作成 */
	public void fillAlbum() {
		String[] proj = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.BUCKET_ID };
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				proj, null, null, null);
		int count = cursor.getCount();
		// No images leaves buckles null and the grid without an adapter.
		if (count == 0) {
			return;
		}
		
		int idx_iid = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		int idx_name = cursor
		.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		int idx_id = cursor
		.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);

		buckles = new ArrayList<Buckle>();
		// Albums are deduplicated by bucket id, so two folders with the same name give two rows,
		// each built from its first image seen.
		HashSet<String> set = new HashSet<String>();
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			String dname = cursor.getString(idx_name);
			if (set.add(cursor.getString(idx_id)) == true) {
				Buckle bu = new Buckle();
				long iid = cursor.getLong(idx_iid);
				// The thumbnail id is looked up per album; the bitmap below is decoded either way,
				// and the adapter uses the id first when it is set.
				bu.m_thumbnail_id = getThumbnailID(String.valueOf(iid));
				String x=cursor.getString(idx_iid);
				try {
					
					ContentResolver cr=this.getContentResolver();
					Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, x);
					
					BitmapFactory.Options optionsJ = new BitmapFactory.Options();
					optionsJ.inJustDecodeBounds = true;

					InputStream inputStream = cr.openInputStream(uri);
					BitmapFactory.decodeStream(inputStream, null, optionsJ);

					int bx_width = optionsJ.outWidth;
					int bx_height = optionsJ.outHeight;
					bx_width = Math.max(bx_width, bx_height);
					// Same downsampling as ImageChooser2: a 640 by 480 image gives 640 / 320 = 2,
					// p grows to 4 and halves to 2.
					double sizeRatio = bx_width / 320;

					// largest power of two not above the size ratio
					int p = 1;
					while (p <= (int) sizeRatio) {
						p *= 2;
					}
					p /= 2;

					inputStream.close();

					inputStream = cr.openInputStream(uri);
					optionsJ.inJustDecodeBounds = false;
					optionsJ.inSampleSize = p;
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null,
							optionsJ);
					inputStream.close();
					
					
					// Height follows the aspect ratio, e.g. 120 by 90 becomes 60 by 45.
					int bwidth = 60;
					double ratio = (double) bwidth / (double) bitmap.getWidth();
					bu.m_thumbnail = Bitmap.createScaledBitmap(bitmap, bwidth,
							(int) (bitmap.getHeight() * ratio), false);
				} catch (Exception e) {
					// A failed decode only prints the trace; the row is still added with a null
					// bitmap.
					e.printStackTrace();
				}
				bu.m_buckle_id = cursor.getString(idx_id);
				bu.m_buckle_name = dname;
				buckles.add(bu);
			}
			cursor.moveToNext();
		}

		BuckleArrayAdapter adapter = new BuckleArrayAdapter(this, R.layout.image_chooser_buckle_item, buckles);
		gridView.setOnItemClickListener(new ItemClickListener());
		gridView.setAdapter(adapter);
	}

	/** 画像選択画面から戻ってきた場合は選択結果を返して終了 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of the image screen leaves this list open.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// Request code 0 is the one used when starting ImageChooser2; other codes are ignored.
			case 0:
				Intent i = new Intent();
				Bundle b = new Bundle();
				// The caller gets the chosen image as an external media content URI string in the
				// extra Uri.
				b.putString("Uri", Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + m_bitmap_id).toString());
				i.putExtras(b);
				setResult(RESULT_OK, i);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/** サムネイルID取得 */
	public String getThumbnailID(String input) {

		// Matches thumbnail rows by image id and returns the first row's id, or null for no cursor
		// or no rows.
		final String PROJECTION[] = {
				MediaStore.Images.Thumbnails._ID,
		};
		final String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = '" + input + "'";
		final Cursor cursor = managedQuery(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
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

	class ItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions map directly to buckles since the adapter shows that same list.
			Buckle buckle = buckles.get(position);
			Intent i = new Intent();
			i.setClass(ImageChooserAlbum.this, ImageChooser2.class);

			// Set before starting the activity because ImageChooser2 reads it in onCreate.
			m_buckle_id = buckle.m_buckle_id;
			startActivityForResult(i, 0);
		}
	}
}
