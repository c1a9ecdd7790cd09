/*
 * Holds one image's media id, thumbnail ids and fallback bitmap.
 */
package org.zenvanix.file.image;

import android.graphics.Bitmap;

public class MyImage {
	public Bitmap m_thumbnail;
	public String m_micro_id;
	public String m_mini_id;
	public String m_id;
}
