package cn.albevex.citylife.view.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/** Shows one item of its adapter at a time, turned by a swipe or by its timer. */
public class ViewFlow extends FrameLayout {
	private Adapter adapter;
	private CircleFlowIndicator indicator;
	/** Views of the items kept, by position. */
	private final SparseArray<View> buffer = new SparseArray<View>();
	private int sideBuffer = 1;
	private int current;
	private long timeSpan;
	private float downX;
	private final Handler handler = new Handler();
	private final Runnable flow = new Runnable() {
		@Override
		public void run() {
			setSelection(current + 1);
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		buffer.clear();
	}

	/** How many items on either side of the current one keep their views. */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/** Shows the item at position, wrapping around at either end. */
	public void setSelection(int position) {
		int count = adapter.getCount();
		current = (position % count + count) % count;
		View view = adapter.getView(current, buffer.get(current), this);
		buffer.put(current, view);
		for (int i = buffer.size() - 1; i >= 0; i--) {
			int distance = Math.abs(buffer.keyAt(i) - current);
			if (Math.min(distance, count - distance) > sideBuffer) {
				buffer.removeAt(i);
			}
		}
		removeAllViews();
		addView(view);
		indicator.setCurrent(current, count);
	}

	/** Turns to the next item every timeSpan milliseconds. */
	public void startAutoFlowTimer() {
		handler.removeCallbacks(flow);
		handler.postDelayed(flow, timeSpan);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		return isSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && isSwipe(ev)) {
			setSelection(ev.getX() < downX ? current + 1 : current - 1);
		}
		return true;
	}

	private boolean isSwipe(MotionEvent ev) {
		return Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
}
