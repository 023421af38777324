package cn.albevex.citylife.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.albevex.citylife.R;
import cn.albevex.citylife.bean.HomePostBean;

import java.util.List;

/** One row a post of the home page list: its subject and forum. */
public class HomePageAdapter extends BaseAdapter {
	private final Context context;
	private final List<HomePostBean> list;

	public HomePageAdapter(Context context, List<HomePostBean> list, String fid) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_post, parent, false);
		}
		HomePostBean post = list.get(position);
		((TextView) convertView.findViewById(R.id.subject)).setText(post.getSubject());
		((TextView) convertView.findViewById(R.id.forumname)).setText(post.getForumname());
		return convertView;
	}
}
