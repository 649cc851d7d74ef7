/*
 * Lets the user pick one gift from server-provided gift types and passes it to
 * GiftPresentActivity. initData creates the Volley queue and progress dialog, then posts the
 * stored authId. parseData inflates one titled grid per gift type, each with its own adapter and
 * click listener. A single selection is shared across all grids through the gift and viewTag
 * fields, and the confirm button forwards it in an Intent; an expired session opens login instead.
 */
package com.velneria.box.ui.gift;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.adapter.ChooseGiftAdapter;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Gift;
import com.velneria.box.model.GiftType;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.parser.ChooseGiftParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.view.MyGridView;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftChooseActivity extends BaseActivity {
	
	/**
	 * The Intent that started this screen; only its give_bace flag is read from it.
	 */
	private Intent backIntent;//传递回来的值
	private Button sure;//确定按钮
	private Gift gift;//礼品
	/**
	 * Cell last marked as selected across every grid, so a click in one type's grid clears the
	 * mark left in another.
	 */
	private View viewTag = null;//点击事件的View
	// ——————公共部分——————
	//导航条
	private NavigationView navigationView;
	// 礼品种类
	private LinearLayout addGiftList;
	
	//volley请求
	private RequestQueue queue;
	//String请求URL
	private String url = API.server + API.CHOOSE_GIFT;
	//对话框
	private ProcessDialog dialog;
	
	// 礼品种类集合
	private List<GiftType> allGiftList;
	
	// ---------------------------------------------------
	
	@Override
	public int getContentView() {

		return R.layout.activity_choose_gift;
	}

	@Override
	public void initView() {
		backIntent = getIntent();
		navigationView = (NavigationView)findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back);
		navigationView.setNavigateItemText(
				1002,
				getResources().getString(R.string.GC_choose_gift));
		navigationView.setNavigateItemOnClickListener(1000,
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 礼品种类
		addGiftList = (LinearLayout)findViewById(R.id.addGiftList);
		sure = (Button)findViewById(R.id.submit);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否选择礼品
				if(gift == null){
					prompt(getString(R.string.GC_choose_warn));
				}else{
					Intent intent = new Intent();
					intent.putExtra("giftName", gift.getGiftName());
					intent.putExtra("giftId", gift.getGiftId());
					intent.putExtra("giftPath", gift.getGiftPath());
					// 判断是否赠送好友
					if(backIntent.getBooleanExtra("give_bace", false)){
						intent.putExtra("give_bace", true);
					}
					intent.setClass(context, GiftPresentActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
		// 添加内容
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(){
		dialog.show();
		// 将String用于网络请求-POST方式
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 解析请求回来的JSON数据
						parseData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the dialog closes, but no grids are added and nothing
						// is shown to the user.
						Log.i("devlog", error.toString());
						// 销毁对话框
						dialog.dismiss();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				//一定要传递认证ID
				Map<String, String> map = new HashMap<String, String>();
				// An empty string is sent when no authId is stored; getParams supplies the POST
				// form body.
				map.put("authId", preferences().
						getString("authId", ""));
				return map;
			}
		};
		// 把请求对象加入请求队列；
		queue.add(request);
	}
	
	/**
	 * 解析数据
	 * @param str
	 */
	private void parseData(String str) {
		BaseParser<GiftType> chooseGiftParser = new ChooseGiftParser();
		Bean<GiftType> bean = chooseGiftParser.doParser(str);
		if("A".equals(bean.getLevel())){
			// Loops to bean.getTotal(), not the list's size, so the parsed total must not exceed
			// the list length or get(i) throws. Example: two types produce two inflated gift_list
			// blocks, with listeners carrying indexes 0 and 1.
			for (int i = 0; i < bean.getTotal(); i++) {
				// 现金券种类的名字
				String giftTypeName = bean.getList().get(i).getGiftTypeName();
				// 将现金券种类分别放到集合里
				allGiftList = bean.getList();
				// 将现金券种类布置到布局中
				View view = LayoutInflater.from(context).
						inflate(R.layout.gift_list, null);
				// 显示现金券种类的名字
				TextView typeName = (TextView)view.findViewById(R.id.giftTypeName);
				// 设置现金券种类
				typeName.setText(giftTypeName);
				// 获取现金券种类对应的礼品
				MyGridView giftList = (MyGridView)view.findViewById(R.id.giftList);
				// 给GridView制定适配器
				final ChooseGiftAdapter adapter = 
						new ChooseGiftAdapter(this,
								R.layout.gift_choose_item, queue);
				//绑定适配器
				giftList.setAdapter(adapter);
				// 设置现金券对应的礼品
				adapter.getDataList().clear();
				// Each grid gets a fresh adapter that shares the activity's queue and holds only
				// its own type's gifts.
				adapter.getDataList().addAll(allGiftList.get(i).getGiftList());
				adapter.notifyDataSetChanged();
				// 添加到页面上
				addGiftList.addView(view);
				// 设置选择
				ItemClickListener itemClickListener =new ItemClickListener(i);
				giftList.setOnItemClickListener(itemClickListener);
			}
			// 销毁对话框
			dialog.dismiss();
		}else{
			// 销毁对话框
			dialog.dismiss();
			// A non-A level whose sessionTimeout is not Y just closes the dialog and leaves the
			// page without grids.
			if("Y".equals(bean.getSessionTimeout())){
				// sessionTimeout:会话是否过期；Y：是，N：否
				// 打开新的活动
				prompt("会话已过期，请重新登录!");
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
			}
		}
	}
	
	@Override
	public void onStop() {
		// cancelAll(this) cancels only the queued requests whose tag is this activity.
		super.onStop();
		// 取消所有运行的请求
		queue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue also loads the gift grids' images; stopping it ends its threads.
		queue.stop();
	}
	
	/**
	 * 礼品列表的点击监听
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener{

		/**
		 * Type index of the grid this listener was built for.
		 */
		private int index;
		
		public ItemClickListener(int index){
			this.index = index;
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			
			//（多个view只能有一个句柄指向）
			view.findViewById(R.id.tag).setVisibility(View.VISIBLE);
			// Marks the clicked cell first, then clears the previous mark only when it belongs to
			// a different cell, so tapping the same gift twice keeps it marked.
			if(viewTag != null && viewTag != view){
				viewTag.findViewById(R.id.tag).setVisibility(View.GONE);
			}
			viewTag = view;
			
			// The adapter argument is the grid that was clicked, so position indexes into that
			// type's gift list.
			gift = (Gift)adapter.getItemAtPosition(position);
		}
		
	}
}
