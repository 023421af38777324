/*
 * Lets the user rotate, drag and pinch-zoom a picked image, then saves the transformed picture as
 * a JPEG under a CityLife folder on external storage and returns its full path as the "fileName"
 * extra. onCreate decodes the image from the intent's data URI at a reduced sample size, centers
 * it, and installs a touch listener that edits the shared matrix. CheckView limits zoom after each
 * touch event. matrix is the single transform used for display, for the rotate button and for the
 * saved output, while savedMatrix holds its state at the start of each gesture. onResume finishes
 * the activity when no bitmap was loaded, and onDestroy recycles it.
 */
package cn.albevex.citylife;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albevex.citylife.util.ImageUtil;
import cn.albevex.citylife.util.TimeFormatUitl;
import cn.albevex.citylife.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class ImageRotate extends BaseActivity implements OnClickListener

{
	public String fileName = "content_pic_temp.jpg";
	public final String rootFileName = Environment.getExternalStorageDirectory()
			+ File.separator
			+ "CityLife";
	ImageView pic;
	Bitmap bitmap;
	TextView rotate_btn;
	ImageButton ok_btn;
	ImageButton cancel_btn;
	/**
	 * width and height are swapped in onCreate if needed so that width is always the shorter
	 * screen side.
	 */
	private DisplayMetrics dm;
	private int width;
	private int height;

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Touch state: DRAG from the first finger down, ZOOM once a second finger lands far enough
	 * away, and NONE after any finger lifts.
	 */
	int mode = NONE;

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist;
	final static float MAX_SCALE = 2f;
	final static float minScaleR = 1f;

	/**
	 * Reads the current scale as the larger of the absolute x-scale and x-skew values, so a
	 * rotated image is still measured. Only during ZOOM: below 1 the matrix is reset to a plain
	 * scale of 1 and re-centered, which also resets rotation and position; above 2 it returns to
	 * the matrix saved at the start of the gesture.
	 */
	final void CheckView()
	{
		float[] values = new float[9];
		matrix.getValues(values);
		float scalex = values[Matrix.MSCALE_X];
		// after a 90 degree rotation the scale sits in the skew entry
		float skewx = values[Matrix.MSKEW_X];
		float scale = Math.max(Math.abs(scalex), Math.abs(skewx));
		if (mode == ZOOM)
		{
			if (scale < minScaleR)
			{
				matrix.setScale(minScaleR, minScaleR);
				center(true, true);
			}

			if (scale > MAX_SCALE)
			{
				matrix.set(savedMatrix);
			}
		}
	}

	/**
	 * Content URIs are turned into a file path through the MediaStore DATA column; other URIs use
	 * their path as is. Any exception gives null, which onCreate treats as a failed load.
	 */
	private Bitmap getBitmapFromUri(Uri uri)
	{
		try
		{
			// 读取uri所在的图片
			String path = null;

			if (uri.toString().contains("content:"))
			{
				String[] proj =
				{ MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} else
				path = uri.getPath();

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream in = new FileInputStream(path);
			BitmapFactory.decodeStream(in,null, o);
			in.close();

			// The first decode reads only the bounds; the sample size is then chosen against a
			// pixel limit of 850*640, which is 544000 pixels.
			int scale = ImageUtil.computeSampleSize(o, -1, 850*640);

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inJustDecodeBounds = false;
			o2.inSampleSize = scale;
			in = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(in, null, o2);
			in.close();
			return bitmap;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private int statusBarHeight = 0;

	/**
	 * Looks up the status bar height resource id through reflection; if that fails,
	 * statusBarHeight stays 0 and center does no status-bar adjustment.
	 */
	private void getStatusBarHeight()
	{
		try
		{
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Maps the bitmap's bounds through the current matrix and adds a translation to matrix. An
	 * axis smaller than the screen is centered; a larger one is pushed back when it leaves a gap
	 * at the top or left. Example: screen width 720, mapped width 600, left 0 gives deltaX = (720
	 * - 600) / 2 - 0 = 60.
	 */
	protected void center(boolean horizontal, boolean vertical)
	{
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical)
		{
			int screenHeight = this.height;

			if (height < screenHeight)
			{
				// The vertical centering also subtracts the status bar height from the free space.
				deltaY = (screenHeight - height - statusBarHeight) / 2
						- rect.top;
			} else if (rect.top > 0)
			{
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight)
			{
				deltaY = pic.getHeight() - rect.bottom;
			}
		}

		if (horizontal)
		{
			int screenWidth = this.width;
			if (width < screenWidth)
			{
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0)
			{
				deltaX = -rect.left;
			} else if (rect.right > screenWidth)
			{
				deltaX = (screenWidth - width) / 2 - rect.left;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ok_btn:
			if (bitmap == null)
			{
				ToastUtil.showToast(this, "上传图片操作错误请重新选择图片");
				finish();
				break;
			}
			Bitmap bm = null;
			// Bitmaps no larger than 1200 in both sides are saved whole through matrix; larger
			// ones save only the top-left 500 by 500 region, transformed by matrix.
			if(bitmap.getWidth() <= 1200 && bitmap.getHeight() <= 1200){
				bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}else{
				bm = Bitmap.createBitmap(bitmap, 0, 0, 500,
						500, matrix, true);
			}
			CompressFormat format = Bitmap.CompressFormat.JPEG;
			FileOutputStream out = null;
			try
			{
				if(!new File(rootFileName).exists()){
					new File(rootFileName).mkdirs();
				}
				// Each save gets a new name from the current time, and the folder is created first
				// if it does not exist.
				fileName = TimeFormatUitl.getNowTime() + ".jpg";
				out = new FileOutputStream(rootFileName + File.separator + fileName);
			} catch (Exception e)
			{
				e.printStackTrace();
				finish();
				break;
			}

			int quality = 100;
			bm.compress(format, quality, out);
			try
			{
				out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
				finish();
				break;
			}
			
			// The caller receives the full saved path under "fileName" together with RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("fileName", rootFileName + File.separator + fileName);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		case R.id.cancel_btn:
			finish();
			break;

		case R.id.rotate_btn:
			if (bitmap == null)
			{
				ToastUtil.showToast(this, "上传图片操作错误请重新选择图片");
				finish();
			}
			// Each tap adds a further 90 degree turn around the centre of the view to the existing
			// transform.
			matrix.postRotate(90, pic.getWidth() / 2, pic.getHeight() / 2);
			pic.setImageMatrix(matrix);
			break;

		}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_rotate);

		pic = (ImageView) findViewById(R.id.pic);

		rotate_btn = (TextView) findViewById(R.id.rotate_btn);
		rotate_btn.setOnClickListener(this);

		ok_btn = (ImageButton) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(this);
		cancel_btn = (ImageButton) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);

		// The shorter screen side always goes into width, so centering uses portrait sizes even in
		// landscape.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		if (width > height)
		{
			width = height;
			height = dm.widthPixels;
		}

		// Without a data URI no bitmap is loaded, and onResume then shows the error and finishes.
		Uri uri = getIntent().getData();
		if (uri != null)
		{
			bitmap = getBitmapFromUri(uri);

			if(bitmap != null){
				pic.setImageBitmap(bitmap);
				getStatusBarHeight();
				center(true, true);
			} else {
				ToastUtil.showToast(this, "上传图片操作错误请重新选择图片");
				finish();
			}
		}

		pic.setImageMatrix(matrix);
		pic.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				ImageView pic = (ImageView) v;

				final int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
					// The matrix and touch point are saved at finger down, so each move applies
					// its offset from the gesture start instead of adding it up step by step.
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// Zoom starts only when the two fingers are more than 10 pixels apart, which
					// keeps the later division by oldDist away from tiny values.
					if (oldDist > 10f)
					{
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:

					if (mode == DRAG)
					{
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - start.x, event.getY()
								- start.y);
					} else if (mode == ZOOM)
					{
						float newDist = spacing(event);

						if (newDist > 10f)
						{
							matrix.set(savedMatrix);
							// Scale is relative to the start of the pinch: fingers first 100 apart
							// and now 150 give 1.5 around their midpoint.
							float tScale = (newDist / oldDist);
							matrix.postScale(tScale, tScale, mid.x, mid.y);
						}
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:

					mode = NONE;
					break;

				}

				pic.setImageMatrix(matrix);

				// CheckView runs after every event, so a pinch beyond the limits is clamped while
				// the fingers move.
				CheckView();
				return true;
			}

			// Distance between the first two pointers, used to measure the pinch.
			private float spacing(MotionEvent event)
			{
				float x = event.getX(0) - event.getX(1);
				float y = event.getY(0) - event.getY(1);

				return FloatMath.sqrt(x * x + y * y);
			}

			private void midPoint(PointF point, MotionEvent event)
			{
				float x = event.getX(0) + event.getX(1);
				float y = event.getY(0) + event.getY(1);
				point.set(x / 2, y / 2);
			}
		});

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The decoded bitmap is recycled here and set to null.
		if (bitmap!=null)
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Covers both a missing URI and a failed decode, since either way no bitmap was set.
		if (bitmap==null) {
			ToastUtil.showToast(this, "上传图片操作错误请重新选择图片");
			finish();
		}
	}

}
