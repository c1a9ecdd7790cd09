/*
 * Binds each Buckle in the list to a row inflated from the layout id given at construction,
 * putting its picture in ImageView01 and its name in TextView01. ImageChooserAlbum builds the list
 * and passes R.layout.image_chooser_buckle_item as that id.
 */
package org.zenvanix.file.image;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.zenvanix.vibrator.R;

/**
 * ArrayAdapter for album rows, showing a media store thumbnail when one exists
 * and a decoded bitmap otherwise.
 */
public class BuckleArrayAdapter extends ArrayAdapter<Buckle> {

	private Context m_context;
	private int m_id;
	private List<Buckle> m_objects;

	public BuckleArrayAdapter(Context context, int textViewResourceId,
			List<Buckle> objects) {
		super(context, textViewResourceId, objects);
		m_context = context;
		m_id = textViewResourceId;
		m_objects = objects;
	}

	public Buckle getItem(int i) {
		return m_objects.get(i);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Only a missing row is inflated; a recycled one keeps its views and is overwritten below.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) m_context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(m_id, null);
		}
		Buckle buckle = m_objects.get(position);

		// A null entry returns the row untouched, so a recycled row keeps the previous item's
		// picture and name.
		if (buckle != null) {
			ImageView iv = (ImageView) v.findViewById(R.id.ImageView01);
			TextView tv = (TextView) v.findViewById(R.id.TextView01);

			if (iv != null) {
				if (buckle.m_thumbnail_id != null) {
					// The id is appended to the external thumbnails URI for the view to load.
					iv.setImageURI(Uri.withAppendedPath(
							MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
							buckle.m_thumbnail_id));
				} else {
					iv.setImageBitmap(buckle.m_thumbnail);
				}
			}
			if (tv != null) {
				tv.setText(buckle.m_buckle_name);
			}

		}
		return v;
	}
}
