package cn.albevex.citylife;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/** Base of every screen: a support FragmentActivity that takes its views' clicks. */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
