package cn.albevex.citylife;

import android.os.Bundle;

/** The main frame: shows the home page of the home forum. */
public class BaseFrameActivity extends BaseActivity {
	/** fid of the home forum, whose recommended posts the home page lists. */
	public static final String HOME_FID = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			HomePageFragment home = new HomePageFragment();
			Bundle args = new Bundle();
			args.putString("fid", HOME_FID);
			home.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commit();
		}
	}
}
