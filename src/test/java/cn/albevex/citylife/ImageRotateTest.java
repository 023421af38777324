package cn.albevex.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;

import cn.albevex.citylife.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageRotateTest {

	private static ImageRotate start(Uri uri) {
		return Robolectric.buildActivity(ImageRotate.class, new Intent().setData(uri)).setup().get();
	}

	/** A touch on the image with a pointer at each x (all at y 100). */
	private static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void zoomsWithinBoundsRotatesAndSavesTheImageAsJpeg() throws Exception {
		File png = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageRotate activity = start(Uri.fromFile(png));
		assertEquals(400, activity.bitmap.getWidth());
		activity.pic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		activity.pic.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200));
		float[] values = new float[9];
		// pinched to 4x, 1.5x, then 0.5x of the start: beyond 2x goes back, below 1x resets to 1x
		for (float[] c : new float[][] { { 500, 1 }, { 250, 1.5f }, { 150, 1 } }) {
			activity.pic.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, c[0]));
			activity.matrix.getValues(values);
			assertEquals(c[1], values[Matrix.MSCALE_X], 0.001);
		}
		Matrix before = new Matrix(activity.pic.getImageMatrix());
		activity.findViewById(R.id.rotate_btn).performClick();
		assertFalse(before.equals(activity.pic.getImageMatrix()));

		activity.findViewById(R.id.ok_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		String path = shadowOf(activity).getResultIntent().getStringExtra("fileName");
		assertTrue(path.contains(File.separator + "CityLife" + File.separator));
		byte[] jpeg = Files.readAllBytes(new File(path).toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		BitmapFactory.Options o = new BitmapFactory.Options();
		BitmapFactory.decodeFile(path, o);
		assertEquals(300, o.outWidth);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noOrUnreadableImageShowsErrorAndCloses() {
		for (Uri uri : new Uri[] { null, Uri.fromFile(new File("/no/such.jpg")) }) {
			ShadowToast.reset();
			assertTrue(start(uri).isFinishing());
			assertEquals("上传图片操作错误请重新选择图片", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void sampleSizeKeepsPixelsWithinLimit() {
		int[][] cases = { { 640, 850, -1, 1 }, { 3000, 2000, -1, 4 }, { 10000, 8000, -1, 16 }, { 4000, 3000, 500, 8 } };
		for (int[] c : cases) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.outWidth = c[0];
			o.outHeight = c[1];
			assertEquals(c[3], ImageUtil.computeSampleSize(o, c[2], c[2] == -1 ? 850 * 640 : -1));
		}
	}
}
