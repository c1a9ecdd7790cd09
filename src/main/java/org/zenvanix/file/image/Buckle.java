/*
 * Holds one album row: id, display name, thumbnail bitmap and id.
 */
package org.zenvanix.file.image;

import android.graphics.Bitmap;

public class Buckle {
	public Bitmap m_thumbnail;
	public String m_thumbnail_id;
	public String m_buckle_id;
	public String m_buckle_name;
}
