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

	@Test
	public void rotatesAndSavesTheImageAsJpeg() throws Exception {
		File png = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageRotate activity = start(Uri.fromFile(png));
		assertEquals(400, activity.bitmap.getWidth());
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
