/*
 * Tests the album and image screens against a media store filled from files written into a
 * temporary folder. Each test writes pictures, calls Phone.store to register and fill the store,
 * then Phone.start, and checks the grid's rows (Buckle) or cells (MyImage) after taps. The store
 * must be filled before start, because start runs the album's setup.
 */
package org.zenvanix.file.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Landscape, so that the grid's column width must come from the display's shorter side. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class ImageChooserTest {
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Writes a blank PNG of the given size under the temporary root, making parent folders so that
	 * album paths and .thumbnails paths can be written.
	 */
	private void picture(String path, int width, int height) throws Exception {
		File f = new File(m_folder.getRoot(), path);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private Phone start() {
		Phone phone = new Phone();
		phone.start();
		return phone;
	}

	@Test
	public void albumsAreListedOneRowPerFolder() throws Exception {
		// The scan walks sorted paths, so a.png becomes media row 1 and its .thumbnails copy
		// becomes micro thumbnail row 1.
		picture("Camera/a.png", 80, 80);
		picture("Camera/.thumbnails/a.png", 20, 20);
		picture("Camera/b.png", 80, 80);
		picture("Trip/c.png", 320, 240);
		// The display name repeats Camera, but bucket_id is the folder path's hash, so this makes
		// a third row rather than merging with the first.
		picture("old/Camera/d.png", 80, 80);
		Phone.store(m_folder.getRoot());
		GridView grid = start().grid();

		assertEquals(3, grid.getCount());
		Buckle camera = (Buckle) grid.getItemAtPosition(0);
		assertEquals("Camera", camera.m_buckle_name);
		assertEquals("1", camera.m_thumbnail_id);
		Buckle trip = (Buckle) grid.getItemAtPosition(1);
		assertEquals("Trip", trip.m_buckle_name);
		assertNull(trip.m_thumbnail_id);
		// No thumbnail row, so a bitmap is made from the file: 320x240 becomes 60x45, keeping the
		// 4:3 shape.
		assertEquals(60, trip.m_thumbnail.getWidth());
		assertEquals(45, trip.m_thumbnail.getHeight());
	}

	@Test
	public void anEmptyStoreGivesNoAdapter() {
		// Registers the store with empty tables, so there are no rows.
		Phone.store(null);
		assertNull(start().grid().getAdapter());
	}

	@Test
	public void theGridShowsTheAlbumsImagesFromTheBestSource() throws Exception {
		picture("Camera/a.png", 80, 80);
		picture("Camera/.thumbnails/a.png", 20, 20);
		picture("Camera/b.png", 80, 80);
		picture("Camera/c.png", 800, 600);
		picture("Trip/d.png", 80, 80);
		ContentResolver cr = Phone.store(m_folder.getRoot());
		ContentValues mini = new ContentValues();
		mini.put("_data", new File(m_folder.getRoot(), "Camera/.thumbnails/a.png").getPath());
		// Gives image 2 (b.png) a mini thumbnail, which becomes thumbnail row 2, so that each of
		// the three cells uses a different source.
		mini.put("image_id", 2);
		mini.put("kind", MediaStore.Images.Thumbnails.MINI_KIND);
		cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, mini);
		Phone phone = start();
		phone.tap("0");
		GridView grid = phone.grid();

		assertEquals(3, grid.getCount());
		MyImage micro = (MyImage) grid.getItemAtPosition(0);
		assertEquals("1", micro.m_micro_id);
		MyImage mini_only = (MyImage) grid.getItemAtPosition(1);
		assertNull(mini_only.m_micro_id);
		assertEquals("2", mini_only.m_mini_id);
		MyImage bitmap = (MyImage) grid.getItemAtPosition(2);
		assertEquals("3", bitmap.m_id);
		assertNull(bitmap.m_mini_id);
		// the column width, from landscape 470x320's shorter side: 320 / 3 - 30
		assertEquals(76, bitmap.m_thumbnail.getWidth());
		// The height keeps the aspect ratio: 600 * 76 / 800 = 57.
		assertEquals(57, bitmap.m_thumbnail.getHeight());
	}

	@Test
	public void backLeavesTheAlbumsOpenAndATapHandsBackTheImagesUri() throws Exception {
		picture("Camera/a.png", 80, 80);
		picture("Camera/b.png", 80, 80);
		Phone.store(m_folder.getRoot());
		Phone phone = start();
		Activity album = phone.m_album.get();
		phone.tap("0");
		// Phone.tap sees the image screen finishing and hands its result back to the album.
		phone.tap("back");
		assertSame(album, phone.m_screen);
		assertFalse(album.isFinishing());

		phone.tap("0");
		// Cell 1 is b.png, which is media row 2; the album passes its Uri on as its own result.
		phone.tap("1");
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		assertEquals("content://media/external/images/media/2",
				shadowOf(album).getResultIntent().getStringExtra("Uri"));
	}

	@Test
	public void whatTheScreensOpenIsClosedOnceTheyAreGone() throws Exception {
		picture("Camera/a.png", 80, 80);
		picture("Camera/b.png", 80, 80);
		Phone.store(m_folder.getRoot());
		Phone phone = start();
		phone.tap("0");
		// the managed cursors, which Android closes at destroy and Robolectric doesn't
		for (Activity a : new Activity[] { phone.m_album.get(), phone.m_screen }) {
			for (Cursor c : shadowOf(a).getManagedCursors()) {
				c.close();
			}
		}
		// open() counts unclosed cursors and still-valid file descriptors, so zero means the
		// screens closed everything they opened outside the managed cursors.
		assertEquals(0, MediaStoreProvider.open());
	}

	@Test
	public void anImageWhoseFileIsMissingKeepsItsRowAndCell() {
		ContentValues v = new ContentValues();
		// The row points at a file that was never written and is inserted without a scan.
		v.put("_data", new File(m_folder.getRoot(), "gone.png").getPath());
		v.put("bucket_id", 7);
		v.put("bucket_display_name", "Gone");
		Phone.store(null).insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		Phone phone = start();
		Buckle row = (Buckle) phone.grid().getItemAtPosition(0);
		assertEquals("Gone", row.m_buckle_name);
		// The file can't be read, so there is no picture, yet the row still appears.
		assertNull(row.m_thumbnail);

		phone.tap("0");
		MyImage cell = (MyImage) phone.grid().getItemAtPosition(0);
		assertEquals("1", cell.m_id);
		assertNull(cell.m_thumbnail);
	}
}
