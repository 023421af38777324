package cn.albevex.citylife.view;

import android.app.ProgressDialog;
import android.content.Context;

/** The loading dialog shown while a request runs. */
public class LoadDialog extends ProgressDialog {

	public LoadDialog(Context context) {
		super(context);
	}
}
