package cn.albevex.citylife.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/** Opens screens and asks before leaving the app. */
public class ManagerUtil {
	private static final ManagerUtil instance = new ManagerUtil();

	public static ManagerUtil getInstance() {
		return instance;
	}

	public void goTo(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}

	public void goTo(Activity activity, Class<?> cls) {
		goTo(activity, new Intent(activity, cls));
	}

	/** Shows the exit dialog; confirming it finishes the activity, cancelling keeps it. */
	public void isExitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage("确定退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}
