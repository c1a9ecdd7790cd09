/*
 * Supplies ImageChooser2's grid with square ImageView cells, one per MyImage, choosing the micro
 * thumbnail, then the mini thumbnail, then the stored bitmap. Cell size comes from the static
 * ImageChooser2.bwidth, so that activity's onCreate must run before the first getView.
 */
package org.zenvanix.file.image;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/** GridViewを使う場合に対応したArrayAdapter */

public class ImageArrayAdapter extends ArrayAdapter<MyImage> {
	private Context m_context;
	private int m_id;
	private List<MyImage> m_objects;

	public ImageArrayAdapter(Context context, int textViewResourceId,
			List<MyImage> objects) {
		super(context, textViewResourceId, objects);
		m_context = context;
		m_id = textViewResourceId;
		m_objects = objects;
	}

	public MyImage getItem(int i) {
		return m_objects.get(i);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;

		if (convertView == null) {
			imageView = new ImageView(m_context);
			// Size, crop and padding are set only when a cell is created; recycled cells keep
			// them, so a later bwidth change reaches new cells only.
			int d_width = ImageChooser2.bwidth;
			imageView.setLayoutParams(new AbsListView.LayoutParams(d_width, d_width));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(5, 5, 5, 5);
		} else {
			imageView = (ImageView) convertView;
		}
		MyImage im = m_objects.get(position);
		if (im.m_micro_id != null) {
			imageView.setImageURI(Uri.withAppendedPath(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					im.m_micro_id));
		} else if (im.m_mini_id != null) {
			imageView.setImageURI(Uri.withAppendedPath(
					MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					im.m_mini_id));
		} else {
			// With no ids and a null bitmap the cell shows no picture.
			imageView.setImageBitmap(im.m_thumbnail);
		}

		return imageView;
	}
}
