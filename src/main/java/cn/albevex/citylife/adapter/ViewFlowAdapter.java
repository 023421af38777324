package cn.albevex.citylife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.albevex.citylife.R;
import cn.albevex.citylife.bean.FocusBean;

import com.androidquery.AQuery;

import java.util.List;

/**
 * One image a focus item, the placeholder until its pic loads. The ViewFlow asks for the item it
 * shows, so the title view follows the current item.
 */
public class ViewFlowAdapter extends ArrayAdapter<FocusBean> {
	private final TextView title;
	private final AQuery aq;
	private Callbak callbak;

	/** Told of the focus item the user taps. */
	public interface Callbak {
		void mycallback(FocusBean bean);
	}

	public ViewFlowAdapter(Context context, List<FocusBean> list, TextView title) {
		super(context, 0, list);
		this.title = title;
		aq = new AQuery(context);
	}

	public void setCallbak(Callbak callbak) {
		this.callbak = callbak;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FocusBean bean = getItem(position);
		title.setText(bean.getTitle());
		if (convertView != null) {
			return convertView;
		}
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(R.drawable.focus_default);
		aq.id(iv).image(bean.getPic(), true, true, 0, R.drawable.focus_default);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callbak != null) {
					callbak.mycallback(bean);
				}
			}
		});
		return iv;
	}
}
