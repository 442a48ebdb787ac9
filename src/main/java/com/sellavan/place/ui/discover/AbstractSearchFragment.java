/*
 * Base fragment for a keyword search list with pull-to-refresh and paging. On lazy creation it
 * builds the layout, attaches the subclass adapter and listeners, then asks the subclass to load
 * page 1 through geneItems. Subclasses call beforeLoad and afterLoad around each request to set
 * isWorking, record the searched keyword and reset the list's refresh and footer state. onRefresh
 * restarts from page 1, while onLoadMore moves to the next page.
 */
package com.sellavan.place.ui.discover;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellavan.place.R;
import com.sellavan.place.ui.customerview.xlistview.XListView;
import com.sellavan.place.ui.shizhefei.fragment.LazyFragment;
import com.sellavan.place.util.Detect;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSearchFragment extends LazyFragment implements XListView.IXListViewListener{
	protected XListView xlist_search;// xlistview组件
	/***数据内容载体*/
	protected List items = new ArrayList();// 数据内容载体
	protected BaseAdapter adapter;// 适配器
	protected boolean isWorking = false;// 是否正在工作
	protected boolean isRefresh = true;// 是否刷新
	protected EditText edit_search;// 关键字输入框
	protected TextView text_searchlist_hint;// 搜索提示
	protected int page;// 页数
	protected String lastKey;// 上一次搜索关键字
	protected ProgressBar progressBar;// 进度条
	protected String type;// 类别

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		type = getType();
		initUI();
		initEvent();
		page = 1;
		geneItems();// 加载数据
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		this.setContentView(R.layout.fragment_search_entity);
		// The search box is looked up in the hosting activity, not this fragment's layout, so it
		// can be null, which is why initEvent checks it.
		edit_search = (EditText) this.getActivity().findViewById(R.id.edit_search);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		xlist_search = (XListView) this.findViewById(R.id.xlist_search);
		adapter = getAdapter();
		xlist_search.setAdapter(adapter);
		xlist_search.setPullLoadEnable(true);
		xlist_search.setPullRefreshEnable(true);
		// The footer stays hidden until onLoadMore shows it for a paging request.
		xlist_search.getmFooterView().hide();
		text_searchlist_hint = (TextView) this.findViewById(R.id.text_searchlist_hint);
		text_searchlist_hint.setHint(getSearchHint());
	}
	/** 初始化事件 */
	protected void initEvent(){
		//初始化输入框
		if(edit_search!=null){
			// Returning true consumes every editor action, but only the search action starts a
			// refresh.
			edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
					switch (arg1) {
					case EditorInfo.IME_ACTION_SEARCH:
						onRefresh();
						break;
					}
					return true;
				}
			});
		}
		xlist_search.setXListViewListener(this);
	};
	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		initEvent();
		// Skips reloading when the box still holds the keyword last searched, so coming back to
		// the fragment keeps the current results.
		if(Detect.isValid(lastKey)&&lastKey.equals(edit_search.getText().toString().trim())){return;}
		onRefresh();
	}
	/***
	 * 抽象函数 创建获得的entity
	 */
	protected abstract void geneItems();

	/***
	 * 抽象函数 获得适配器
	 * 
	 */
	public abstract BaseAdapter getAdapter();
	/**获得隐含字符*/
	public abstract String getSearchHint();
	/**获得类别*/
	public abstract String getType();

	/***加载数据前*/
	public void beforeLoad() {
		isWorking = true;
		// The searching hint is shown only for refresh loads, since paging shows the footer
		// instead.
		if (isRefresh) {
			text_searchlist_hint.setVisibility(View.VISIBLE);
			text_searchlist_hint.setHint(getString(R.string.INFO_SEARCHING));
		}
		// Saved here so onFragmentStartLazy can compare it with the box later.
		lastKey = edit_search.getText().toString().trim();
	}
	/****加载数据后*/
	public void afterLoad() {
		isWorking = false;
		// Later loads count as paging until onRefresh sets this again.
		isRefresh = false;
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (xlist_search != null) {
			xlist_search.stopRefresh();
			xlist_search.stopLoadMore();
			xlist_search.getmFooterView().hide();// 隐藏加载更多
		}
	}

	/** 刷新 */
	public void onRefresh() {
		isRefresh = true;
		items.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		geneItems();
	}

	/* 上拉加载更多 */
	public void onLoadMore() {
		// Page is advanced before loading; a failed load rolls it back through rollbackPage. A
		// load-more while a request runs is not sent, and the page stays.
		if (isWorking) {
			return;
		}
		page++;
		xlist_search.getmFooterView().show();
		geneItems();
	}

	protected void rollbackPage(int requestedPage) {
		// Example: page goes 2 to 3 and the page-3 request fails, so page becomes 2. If a refresh
		// has already reset page to 1, page no longer equals 3 and is left alone. Page 1 is never
		// rolled back.
		if (requestedPage > 1 && page == requestedPage) {
			page = requestedPage - 1;
		}
	}
}
