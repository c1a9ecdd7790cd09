package org.zenvanix.file.image;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.zenvanix.vibrator.R;

/**
 * Stand-in for the device, and the start: fills the media store stand-in from -Dpictures, starts
 * ImageChooserAlbum as the launcher does, then plays -Dtaps (a row or cell number, or back),
 * handing activities and results between the two screens as Android does. After each step it
 * prints the screen and writes a PNG of it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	public ActivityController<ImageChooserAlbum> m_album;
	public Activity m_screen;
	private ShadowActivity.IntentForResult m_request;

	/** Registers the media store stand-in and, given a folder, fills it from there. */
	public static ContentResolver store(File pictures) {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		if (pictures != null) {
			MediaStoreProvider.scan(cr, pictures);
		}
		return cr;
	}

	/** Starts ImageChooserAlbum as the launcher does. */
	public void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		m_album = Robolectric.buildActivity(ImageChooserAlbum.class, launch).setup();
		m_screen = m_album.get();
	}

	public GridView grid() {
		return (GridView) m_screen.findViewById(m_screen == m_album.get()
				? R.id.GridView01 : R.id.GridView02);
	}

	/** Taps row or cell n of the screen showing, or presses back when n is "back". */
	public void tap(String n) {
		if (n.equals("back")) {
			m_screen.onBackPressed();
		} else {
			GridView g = grid();
			int p = Integer.parseInt(n);
			g.performItemClick(g.getChildAt(p - g.getFirstVisiblePosition()), p,
					g.getItemIdAtPosition(p));
		}
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity album = shadowOf(m_album.get());
		if (m_screen == m_album.get()) {
			m_request = album.getNextStartedActivityForResult();
			if (m_request != null) {
				m_screen = Robolectric.buildActivity(ImageChooser2.class, m_request.intent)
						.setup().get();
			}
		} else if (m_screen.isFinishing()) {
			album.receiveResult(m_request.intent, shadowOf(m_screen).getResultCode(),
					shadowOf(m_screen).getResultIntent());
			m_screen = m_album.get();
		}
	}

	@Test
	public void run() throws Exception {
		String pictures = System.getProperty("pictures");
		store(pictures == null ? null : new File(pictures));
		start();
		int step = 0;
		show(step);
		for (String n : System.getProperty("taps", "").split(",")) {
			if (n.isEmpty() || m_album.get().isFinishing()) {
				continue;
			}
			tap(n.trim());
			show(++step);
		}
		if (m_album.get().isFinishing()) {
			ShadowActivity album = shadowOf(m_album.get());
			Intent data = album.getResultIntent();
			System.out.println("result " + album.getResultCode() + " Uri "
					+ (data == null ? null : data.getStringExtra("Uri")));
		}
	}

	/** Prints the screen showing, a line a row or cell, and writes it to target/screen-N.png. */
	private void show(int step) throws Exception {
		System.out.println("== " + m_screen.getTitle());
		GridView g = grid();
		for (int i = 0; i < g.getCount(); i++) {
			Object o = g.getItemAtPosition(i);
			if (o instanceof Buckle) {
				Buckle b = (Buckle) o;
				System.out.println(i + " " + b.m_buckle_name + " " + (b.m_thumbnail_id != null
						? "thumbnail " + b.m_thumbnail_id : size(b.m_thumbnail)));
			} else {
				MyImage im = (MyImage) o;
				System.out.println(i + " image " + im.m_id + " " + (im.m_micro_id != null
						? "micro " + im.m_micro_id : im.m_mini_id != null
						? "mini " + im.m_mini_id : size(im.m_thumbnail)));
			}
		}
		View v = m_screen.getWindow().getDecorView();
		Bitmap png = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(png));
		try (FileOutputStream out = new FileOutputStream("target/screen-" + step + ".png")) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String size(Bitmap bitmap) {
		return bitmap == null ? "no picture"
				: "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight();
	}
}
