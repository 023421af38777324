package cn.albevex.citylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.albevex.citylife.R;
import cn.albevex.citylife.bean.HomePostBean;

import java.util.List;

/** One row a post of the home page list: its subject and forum. */
public class HomePageAdapter extends ArrayAdapter<HomePostBean> {

	public HomePageAdapter(Context context, List<HomePostBean> list, String fid) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_post, parent, false);
		}
		HomePostBean post = getItem(position);
		((TextView) convertView.findViewById(R.id.subject)).setText(post.getSubject());
		((TextView) convertView.findViewById(R.id.forumname)).setText(post.getForumname());
		return convertView;
	}
}
