package cn.albevex.citylife.util;

import android.graphics.BitmapFactory;

public class ImageUtil {

	/**
	 * The inSampleSize that keeps the decoded image within maxNumOfPixels and, where minSideLength
	 * is not -1, its shorter side no smaller than minSideLength: a power of two up to 8, then a
	 * multiple of 8. Either limit may be -1 for none.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth, h = options.outHeight;
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initial = upper < lower || minSideLength == -1 ? lower : upper;
		if (initial > 8) {
			return (initial + 7) / 8 * 8;
		}
		int size = 1;
		while (size < initial) {
			size <<= 1;
		}
		return size;
	}
}
