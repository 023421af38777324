package cn.albevex.citylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.albevex.citylife.util.SharedPreUtil;
import cn.albevex.citylife.view.RefleshListView;
import cn.albevex.citylife.view.widget.ViewFlow;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.CityLifeServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest extends ServerTest {
	private BaseFrameActivity activity;

	private HomePageFragment start() {
		activity = Robolectric.setupActivity(BaseFrameActivity.class);
		return (HomePageFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Scrolls the list to the row (the last post's shows the footer too) and lets it lay out. */
	private static void scrollTo(RefleshListView list, int row) {
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@Test
	public void listsPostsOpensTappedPostAndLoadsMoreToTheLastPage() throws Exception {
		final HomePageFragment home = start();
		await(() -> home.list_post.size() == 10);
		assertEquals(3, home.totalPage);
		RefleshListView list = home.listView;
		int row = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent detail = started();
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("tid"));
		assertEquals("2", detail.getStringExtra("fid"));
		assertEquals("北京", detail.getStringExtra("cityname"));
		assertEquals("同城热帖", detail.getStringExtra("sub_name"));
		assertTrue(detail.getBooleanExtra("isHome", false));

		for (int size : new int[] { 20, 23 }) {
			scrollTo(list, list.getCount() - 2);
			list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			await(() -> home.list_post.size() == size);
		}
		scrollTo(list, list.getCount() - 2);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals("尾页", ShadowToast.getTextOfLatestToast());

		scrollTo(list, 0);
		long now = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			list.onTouchEvent(MotionEvent.obtain(now, now, e[0], 100, e[1], 0));
		}
		await(() -> home.page == 1 && home.list_post.size() == 10);
	}

	@Test
	public void focusHeaderTurnsEveryTenSecondsAndOpensTappedItem() throws Exception {
		final HomePageFragment home = start();
		await(() -> home.list_post.size() > 0);
		TextView title = (TextView) activity.findViewById(R.id.title);
		ViewFlow flow = (ViewFlow) activity.findViewById(R.id.myviewflow);
		assertEquals("周末去哪儿玩", title.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("地铁新线路开通", title.getText().toString());
		flow.getChildAt(0).performClick();
		Intent detail = started();
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("tid"));
		assertEquals("2", detail.getStringExtra("fid"));
	}

	@Test
	public void showsCachedFirstPageWhenTheServerIsDown() throws Exception {
		final HomePageFragment first = start();
		await(() -> first.list_post.size() == 10);
		CityLifeServer.stop();
		final HomePageFragment next = start();
		assertEquals(10, next.list_post.size());
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(10, next.list_post.size());
	}

	@Test
	public void noPostsShowsTheNoDataView() throws Exception {
		new SharedPreUtil(RuntimeEnvironment.getApplication()).setValue("cityname", "广州");
		final HomePageFragment home = start();
		final View noData = activity.findViewById(R.id.no_data);
		await(() -> noData.getVisibility() == View.VISIBLE);
		assertTrue(((TextView) activity.findViewById(R.id.message)).getText().toString().startsWith("暂无帖子"));
		assertEquals(0, home.list_post.size());
	}
}
