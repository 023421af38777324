/*
 * Tests LoginActivity's five entry points under Robolectric against the local CityLifeServer,
 * which ServerTest starts before each test. Each test clicks a choice and checks the next started
 * activity, the toasts and the values left in the app's shared preferences. QQ and Weibo logins
 * get a faked authorization result through receiveResult. The app's reply handling runs
 * asynchronously, so those tests poll with await until the activity finishes, a screen starts or a
 * toast appears.
 */
package cn.albevex.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import cn.albevex.citylife.util.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.CityLifeServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets a freshly created activity and
	 * empty back stack.
	 */
	private final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
	/**
	 * Reads the same preferences the activity writes on login, so tests can check what was stored.
	 */
	private final SharedPreUtil prefs = new SharedPreUtil(activity);

	/** Taps the choice and answers the authorization screen it opens. */
	private IntentForResult authorize(int choice, int resultCode, String key, String id) {
		activity.findViewById(choice).performClick();
		IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).getNextStartedActivity();
		// Replays the result under the request code the authorization screen was opened with, so
		// the activity's onActivityResult hands it to the matching SDK handler.
		shadowOf(activity).receiveResult(auth.intent, resultCode, new Intent().putExtra(key, id));
		return auth;
	}

	private String started() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launcherShowsFiveChoices() {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		for (int id : new int[] { R.id.login_iv_qq, R.id.login_iv_sina, R.id.login_iv_tongcheng,
				R.id.login_iv_register, R.id.login_iv_look }) {
			assertTrue(activity.findViewById(id).isShown());
			assertTrue(activity.findViewById(id).getContentDescription().length() > 0);
		}
	}

	@Test
	public void qqLoginOpensMainFrameOrProfileOrFailsWithoutServer() throws Exception {
		authorize(R.id.login_iv_qq, Activity.RESULT_OK, "openid", "qq-openid-1001");
		// Finishing marks that the server's reply has been handled; checking earlier would race
		// it.
		await(activity::isFinishing);
		assertEquals(BaseFrameActivity.class.getName(), started());
		assertEquals("1001", prefs.getValue("uid"));
		assertEquals("小城", prefs.getValue("username"));
		// The server's hash is an MD5 in hex, so it always has 32 characters.
		assertEquals(32, prefs.getValue("hash").length());
		assertEquals("1", prefs.getValue("setting_qzoen"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

		LoginActivity unknown = Robolectric.setupActivity(LoginActivity.class);
		unknown.findViewById(R.id.login_iv_qq).performClick();
		IntentForResult auth = shadowOf(unknown).getNextStartedActivityForResult();
		// An openid no user row holds makes the server answer errno -30, which sends the user to
		// LoginInfoActivity with that openid.
		shadowOf(unknown).receiveResult(auth.intent, Activity.RESULT_OK, new Intent().putExtra("openid", "qq-new"));
		await(unknown::isFinishing);
		Intent info = shadowOf(unknown).getNextStartedActivity();
		assertEquals(LoginInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("qq-new", info.getStringExtra("openid"));
	}

	@Test
	public void qqLoginWithoutServerOrNetworkShowsConnectionFailure() throws Exception {
		// With the server stopped the request fails, so the activity toasts and stays open.
		CityLifeServer.stop();
		authorize(R.id.login_iv_qq, Activity.RESULT_OK, "openid", "qq-openid-1001");
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		ShadowToast.reset();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the click fails before any authorization screen opens, so the
		// toast appears at once and no await is needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		activity.findViewById(R.id.login_iv_qq).performClick();
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void weiboLoginThroughSsoResultCancelOrError() throws Exception {
		// 64132 is the request code SinaSsoHandler opens Weibo's screen with.
		assertEquals(64132, authorize(R.id.login_iv_sina, Activity.RESULT_OK, "uid", "weibo-2002").requestCode);
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(BaseFrameActivity.class.getName(), started());
		assertEquals("路人甲", prefs.getValue("username"));
		assertEquals("1", prefs.getValue("setting_weibo"));

		// Both cancel and a result without uid must close the loading dialog ld; only the error
		// path toasts.
		authorize(R.id.login_iv_sina, Activity.RESULT_CANCELED, "uid", null);
		assertFalse(activity.ld.isShowing());
		authorize(R.id.login_iv_sina, Activity.RESULT_OK, "uid", null);
		assertFalse(activity.ld.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("新浪登录失败"));
	}

	@Test
	public void accountRegisterAndLookAroundOpenTheirScreens() {
		activity.findViewById(R.id.login_iv_register).performClick();
		assertEquals(RegisterActivity.class.getName(), started());
		activity.findViewById(R.id.login_iv_look).performClick();
		assertEquals(BaseFrameActivity.class.getName(), started());
		// Once isfirstUsed is set, "look around" opens ChooseCity in first-use mode instead of the
		// main frame and records look as "1".
		prefs.setValue("isfirstUsed", "1");
		activity.findViewById(R.id.login_iv_look).performClick();
		Intent choose = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChooseCity.class.getName(), choose.getComponent().getClassName());
		assertTrue(choose.getBooleanExtra("isFrist", false));
		assertEquals("1", prefs.getValue("look"));
		activity.findViewById(R.id.login_iv_tongcheng).performClick();
		assertEquals(CityLifeLoginActivity.class.getName(), started());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Negative comes first because it leaves the activity open; positive finishes it, which
		// ends the loop.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(button).performClick();
			// Runs the main looper so the work posted by the button click has run before
			// isFinishing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button == DialogInterface.BUTTON_POSITIVE, activity.isFinishing());
		}
	}

	@Test
	public void resultCodeTwoIsHandedUp() {
		Intent data = new Intent().putExtra("x", 1);
		// A result code of 2 is passed up unchanged with the same intent, and the activity closes.
		activity.onActivityResult(1, 2, data);
		assertEquals(2, shadowOf(activity).getResultCode());
		assertEquals(data, shadowOf(activity).getResultIntent());
		assertTrue(activity.isFinishing());
	}
}
