package cn.albevex.citylife;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does and prints what its first screen shows: mvn -q test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.albevex.citylife");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println(activity.getClass().getSimpleName() + " shows:");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		CharSequence word = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
		if (v.getId() != View.NO_ID && word != null) {
			System.out.println("  " + v.getResources().getResourceEntryName(v.getId()) + ": " + word);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
