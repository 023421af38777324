/*
 * Shows a paged list of recommended posts for one forum id (fid), with an optional auto-scrolling
 * banner of focus items above it. onActivityCreated wires the list, shows any cached first page,
 * then calls getData, which requests the current page and hands the response JSON to LoadData.
 * LoadData reads both the posts and the "focus" banner items from that one JSON, caches page 1,
 * works out totalPage and appends the posts to list_post, the list the adapter shows.
 * Pull-to-refresh sets page back to 1, and load-more raises it only while totalPage is larger, so
 * the shared fields page, totalPage and list_post must stay in step between the listeners, getData
 * and LoadData.
 */
package cn.albevex.citylife;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import cn.albevex.citylife.adapter.HomePageAdapter;
import cn.albevex.citylife.adapter.ViewFlowAdapter;
import cn.albevex.citylife.adapter.ViewFlowAdapter.Callbak;
import cn.albevex.citylife.bean.CacheBean;
import cn.albevex.citylife.bean.FocusBean;
import cn.albevex.citylife.bean.HomePostBean;
import cn.albevex.citylife.database.CacheDataService;
import cn.albevex.citylife.util.DataParser;
import cn.albevex.citylife.util.ManagerUtil;
import cn.albevex.citylife.util.PublicMethod;
import cn.albevex.citylife.util.SharedPreUtil;
import cn.albevex.citylife.util.TokenUtil;
import cn.albevex.citylife.util.ToastUtil;
import cn.albevex.citylife.util.UrlPath;
import cn.albevex.citylife.view.RefleshListView;
import cn.albevex.citylife.view.RefleshListView.OnLoadMoreListener;
import cn.albevex.citylife.view.RefleshListView.OnRefreshListener;
import cn.albevex.citylife.view.widget.CircleFlowIndicator;
import cn.albevex.citylife.view.widget.ViewFlow;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HomePageFragment extends Fragment
{
	private String fid;

	/**
	 * Page number sent with the next request: starts at 1, is set to 1 by refresh, rises by one on
	 * load-more and drops back by one when a load-more request fails.
	 */
	int page = 1;
	private int perpage = 10;
	/**
	 * Stays 0 until a page 1 response carries a numeric total, so until then load-more only
	 * reports the last page.
	 */
	int totalPage = 0;//总页数
	private HomePageAdapter adapter;
	RefleshListView listView;
	List<HomePostBean> list_post;
	private SharedPreUtil sharedpreutil;
	private String cityName;
	private AQuery aq;
	CacheDataService caService;
	private TextView tv_title;
	private List<FocusBean> list_focus;
	private ViewFlow viewFlow;
	private ViewFlowAdapter flowAdapter;
	private View header;
	private View no_data;
	private View vw;
	private TextView tv_message;
	/**
	 * Set once a banner has been built; after that LoadData no longer removes the header when a
	 * response has no focus items.
	 */
	private boolean isAddHead = false;
	private boolean isShowLoding = false;
	private static final int TIME_SPAN = 10000;
	/**
	 * Called both with cached JSON from onActivityCreated and with live responses from getData, so
	 * both paths share the same paging and banner handling.
	 */
	final void LoadData(String json)
	{
		MobclickAgent.onEvent(getActivity(), "home_channel_123_1");
		DataParser<HomePostBean> parser_post = new DataParser<HomePostBean>(HomePostBean.class);
		List<HomePostBean> temlist_post = parser_post.getDatas(json);
		// The no-data view is hidden before every parse, and closetip shows it again only if no
		// posts have been loaded.
		no_data.setVisibility(View.GONE);
		if (temlist_post != null && temlist_post.size() > 0)
		{
			// Only page 1 is cached and only page 1 resets the page count, so later pages never
			// change totalPage.
			if (page == 1)
			{
				// Clearing before addAll makes a page 1 load (first load or refresh) replace the
				// list instead of appending to it.
				list_post.clear();
				// Cached by page number in a store named after this class plus fid, which is where
				// onActivityCreated reads it back.
				caService.insertOrUpdate(page, json);
				String total = "0";
				try {
					// A missing or unparsable total leaves "0", so isNumber passes and totalPage
					// becomes 0.
					total = new JSONObject(json).get("total").toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Ceiling division, for example total 23 with perpage 10 gives 2 full pages plus 1
				// partial page, so totalPage is 3.
				if(PublicMethod.isNumber(total)){
					int t = Integer.parseInt(total);
					totalPage = t / perpage;
					if(t % perpage > 0)
						totalPage += 1;
				}
			}
			list_post.addAll(temlist_post);
		}else{
			closetip();
		}

		DataParser<FocusBean> parser_head = new DataParser<FocusBean>(FocusBean.class);
		List<FocusBean> temp_head = parser_head.getDatas(json, "focus");
		if (temp_head != null && temp_head.size() > 0)
		{	
			// A new list on each response makes the banner show the latest focus items rather than
			// old and new ones together.
			list_focus = new ArrayList<FocusBean>();
			list_focus.addAll(temp_head);
			addHeadView();
		}else {
			if (header != null && !isAddHead)
				listView.removeHeaderView(header);
		}
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Builds a new ViewFlowAdapter on every call and sets the side buffer to the item count, for
	 * example 4 for four focus items, then starts auto-advancing with TIME_SPAN as its interval.
	 */
	private void addHeadView()
	{
		isAddHead = true;
		header.setVisibility(View.VISIBLE);
		tv_title = (TextView) header.findViewById(R.id.title);
		viewFlow = (ViewFlow) header.findViewById(R.id.myviewflow);
		flowAdapter = new ViewFlowAdapter(getActivity(), list_focus, tv_title);
		viewFlow.setAdapter(flowAdapter);
		viewFlow.setmSideBuffer(list_focus.size());
		CircleFlowIndicator indic = (CircleFlowIndicator) header.findViewById(R.id.indic_view_flow);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(TIME_SPAN);
		viewFlow.setSelection(0);
		viewFlow.startAutoFlowTimer();
		// A tap on a banner item opens PostDetailActivity with that item's fid and tid, marked as
		// coming from the home page.
		flowAdapter.setCallbak(new Callbak() {
			
			@Override
			public void mycallback(FocusBean bean) {
				Intent intent = new Intent(getActivity(), PostDetailActivity.class);
				MobclickAgent.onEvent(getActivity(), "home_focus_1");
				intent.putExtra("fid", bean.getFid());
				intent.putExtra("tid", bean.getTid());
				intent.putExtra("isHome", true);
				ManagerUtil.getInstance().goTo(getActivity(), intent);
			}
		});
	}
	
	
	
	/**
	 * 获取首页推荐帖子列表
	 */
	final void getData()
	{
		// The same map feeds TokenUtil.makeurlstr to build the request URL and is also passed to
		// the request as its parameters.
		Map<String, String> values = new HashMap<String, String>();
		values.put("cityname", sharedpreutil.getValue("cityname"));
		values.put("fid", fid);
		values.put("page", String.valueOf(page));
		values.put("perpage", String.valueOf(perpage));
		values.put("source", "1");
		// Current Unix time in whole seconds.
		values.put("t", String.valueOf(new Date().getTime()/1000));
		String url = TokenUtil.makeurlstr(UrlPath.GETINDEXRECOMTHREADS,values);
		System.out.println(url);
		aq.ajax(url, values, String.class, new AjaxCallback<String>() {
			@Override
			@SuppressWarnings("static-access")
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				// Runs before the null check so the refresh or load-more indicator stops whether
				// or not the request returned data.
				listView.loadCompleted();
				if(object != null){
					LoadData(object);
				} else {
					// A failed load-more gives its page back, so the next try asks for it again.
					if(page > 1) page--;
					closetip();
					ToastUtil.showConnFail(getActivity());
				}
			}
		});
	}
	
	/**
	 * Shows the empty-list message only when no posts are loaded, so a failed later page keeps the
	 * posts already shown.
	 */
	public void closetip()
	{
		if (list_post== null || list_post.size() < 1)
		{
			no_data.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		no_data = vw.findViewById(R.id.no_data);
		tv_message = (TextView) vw.findViewById(R.id.message);
		tv_message.setText("暂无帖子\n马上发布，做第一位发帖达人吧");
		// Keyed by class name plus fid, so each forum id keeps its own cache; fid is already set
		// by onCreate and onCreateView at this point.
		caService = new CacheDataService(getActivity(), getClass().getName()+fid);
		listView = (RefleshListView) vw.findViewById(R.id.listview1);
		list_post = new ArrayList<HomePostBean>();
		adapter = new HomePageAdapter(getActivity(), list_post, fid);
		
		// The header is added to the list before setAdapter and hidden until addHeadView makes it
		// visible.
		header = LayoutInflater.from(getActivity()).inflate(R.layout.local_infor_lists_head, null);
		listView.addHeaderView(header);
		header.setVisibility(View.GONE);
		
		listView.setAdapter(adapter);
		
		listView.setRefresh(true);
		listView.setLoadMoreable(true);
		
		// Refresh sets page to 1, so LoadData clears the list, recaches page 1 and recomputes
		// totalPage.
		listView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				getData();
			}
		});
		
		listView.setOnLoadMoreListener(new OnLoadMoreListener()
		{

			@Override
			public void onLoadMore()
			{
				if (totalPage > page)
				{
					page++;
					getData();
				}else {
					listView.loadCompleted();
					ToastUtil.showToast(getActivity(), "尾页");
				}
			}
		});

		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{//打开帖子详情
				// Positions count header rows too, so with one header a tap at position 1 maps to
				// post 0; taps on the header itself or past the last post are ignored.
				if((position-listView.getHeaderViewsCount())<0||(position-listView.getHeaderViewsCount()) > list_post.size()-1){return;}
				Intent intent = new Intent(getActivity(),PostDetailActivity.class);
				intent.putExtra("isHome", true);
				intent.putExtra("cityname", list_post.get(position-listView.getHeaderViewsCount()).getCityname());
				intent.putExtra("fid", list_post.get(position-listView.getHeaderViewsCount()).getFid());
				intent.putExtra("tid", list_post.get(position-listView.getHeaderViewsCount()).getTid());
				intent.putExtra("sub_name", list_post.get(position-listView.getHeaderViewsCount()).getForumname());
				ManagerUtil.getInstance().goTo(getActivity(), intent);
			}
		});
		sharedpreutil = new SharedPreUtil(getActivity());
		cityName = sharedpreutil.getValue("cityname");
		
		aq = new AQuery(getActivity());
		// page is still 1 here, so this reads the cached first page and shows it before the
		// network request below replaces it.
		CacheBean data = caService.getJsonData(page, getClass().getName()+fid);
		if(data != null)
			LoadData(data.getJson());
		listView.setRefleshHeadVisibility();
		getData();
	}

	/**
	 * fid comes from the arguments when present; otherwise it is restored from the saved state
	 * written by onSaveInstanceState.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args == null){
			if(savedInstanceState != null && fid == null){
				fid = savedInstanceState.getString("fid");
			}
		} else {
			fid = args.getString("fid");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vw = inflater.inflate(R.layout.activity_local, container, false);
		fid = getArguments().getString("fid");
		return vw;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore fid when the fragment is recreated without arguments.
		outState.putString("fid", fid);
	}

}
