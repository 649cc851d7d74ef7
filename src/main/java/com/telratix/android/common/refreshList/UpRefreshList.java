/*
 * Activity showing a list that grows by ten text rows whenever the user scrolls to its footer and
 * stops. onCreate fills the first ten rows. The scroll listener tracks the last visible position,
 * and when that reaches the footer at rest it shows the footer and queues a delayed message. The
 * handler for that message appends the next ten rows, refreshes the adapter and hides the footer
 * again. count and listData are shared by all these steps, all running on the main thread.
 */
package com.telratix.android.common.refreshList;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.telratix.android.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上拉刷新List<br>
 * 
 */
public class UpRefreshList extends Activity {

	// ListView对象
	private ListView listView;

	// ListView底部View
	private View moreView;

	// Adapter
	private SimpleAdapter adapter;

	// 存放ListView数据
	private List<Map<String, String>> listData;

	// 计算ListView的数据个数
	private int count = 0;

	// 计算最后一个可见的item
	private int lastItem;

	// 声明Handler
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {

				// Resyncs count with the list size so loadData continues numbering after the last
				// row.
				count = listData.size();
				UpRefreshList.this.loadData();
				// 刷新listview中的数据
				adapter.notifyDataSetChanged();
				// 刷新完数据后隐藏listview底部显示的文字
				moreView.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.up_refresh_list_main);

		// 引入ListView与加载文件的View
		listView = (ListView) findViewById(R.id.testList);
		moreView = getLayoutInflater().inflate(
				R.layout.up_refresh_list_more_data, null);

		listData = new ArrayList<Map<String, String>>();

		// The footer is added before setAdapter, which older platform versions require for a
		// footer to appear.
		listView.addFooterView(moreView);
		loadData();

		// 创建适配器
		adapter = new SimpleAdapter(this, listData,
				R.layout.up_refresh_list_item, new String[] { "itemData" },
				new int[] { R.id.itemText });

		// 给listView赋适配器
		listView.setAdapter(adapter);

		// 给listview加滚动事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 判断当滑到最后面的时候开始加载
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer sits right after the data rows, so its position equals count: with 10
				// rows, first=3 and visible=8 give lastItem 10, which starts a load.
				if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& !handler.hasMessages(0)) {
					// 显示"正在加载"的那个view
					moreView.setVisibility(View.VISIBLE);
					// 开始刷新数据 in 2s, the main thread staying free meanwhile; once until then
					handler.sendEmptyMessageDelayed(0, 2000);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
		});

	}

	/**
	 * 加载数据<br>
	 */
	private void loadData() {
		// Appends rows count to count+9, e.g. rows 10 to 19 when count is 10, after which count
		// becomes 20.
		for (int i = count; i < count + 10; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("itemData", "这是第 " + i + " 条数据！");
			listData.add(map);
		}
		count = listData.size();
	}

}
