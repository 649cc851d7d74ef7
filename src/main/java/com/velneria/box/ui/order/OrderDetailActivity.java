/*
 * Loads one order by the indentId extra and fills in the goods image, name, introduction and an
 * order summary. initView wires the views and the refund button. initData then creates the queue,
 * image loader and dialog before the first load, so loadOrderDetail must not run earlier. When the
 * refund screen returns, onActivityResult reloads the order so the refund button's visibility
 * follows the new state. A session-timeout answer opens login and closes this screen.
 */
package com.velneria.box.ui.order;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.model.Bean;
import com.velneria.box.model.Goods;
import com.velneria.box.model.Order;
import com.velneria.box.parser.OrderDetailParser;
import com.velneria.box.ui.LoginActivity;
import com.velneria.box.util.BitmapCache;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情: the order and its goods. A paid order not yet used ("NS") can ask for a refund.
 */
public class OrderDetailActivity extends BaseActivity {

	private ImageView goodsImg;
	private TextView goodsName;
	private TextView goodsIntroduce;
	private TextView orderInfo;
	private Button payBack;
	private ProcessDialog dialog;
	/**
	 * Created in initData and shared by the order request and mImageLoader.
	 */
	private RequestQueue queue;
	private ImageLoader mImageLoader;

	@Override
	public int getContentView() {
		return R.layout.activity_order_detail;
	}

	@Override
	public void initView() {
		NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, "订单详情");
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		goodsImg = (ImageView) findViewById(R.id.goodsImg);
		goodsName = (TextView) findViewById(R.id.goodsName);
		goodsIntroduce = (TextView) findViewById(R.id.goodsIntroduce);
		orderInfo = (TextView) findViewById(R.id.orderInfo);
		payBack = (Button) findViewById(R.id.payBack);
		payBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is the value onActivityResult checks to reload the order.
				Intent intent = new Intent(context, PayBackActivity.class);
				intent.putExtra("indentId", getIntent().getStringExtra("indentId"));
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
		mImageLoader = new ImageLoader(queue, new BitmapCache());
		dialog = new ProcessDialog(context);
		loadOrderDetail();
	}

	/**
	 * Shows the dialog and posts the session and order ids. An answer with level "A" shows the
	 * order. Any other level shows the server's message, and a sessionTimeout of "Y" also opens
	 * login. Both the answer path and the error path dismiss the dialog.
	 */
	private void loadOrderDetail() {
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, API.server + API.INTENTDETAIL,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String json) {
						dialog.dismiss();
						Bean<Order> bean = new OrderDetailParser().doParser(json);
						if ("A".equals(bean.getLevel())) {
							showOrder(bean.getEntry());
						} else {
							prompt(bean.getMsgContent());
							if ("Y".equals(bean.getSessionTimeout())) {
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
								// Lets receivers of FINISH_HOME_TAB close as well before this
								// screen finishes itself.
								sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
								finish();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("order_debug", error.toString());
						dialog.dismiss();
						prompt("请求服务器失败！");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Sent as POST form fields. Missing preferences go out as empty strings, so a
				// missing session reaches the server instead of failing locally.
				Map<String, String> map = new HashMap<String, String>();
				map.put("authId", preferences().getString("authId", ""));
				map.put("memberId", preferences().getString("memberId", ""));
				map.put("indentId", getIntent().getStringExtra("indentId"));
				return map;
			}
		};
		queue.add(request);
	}

	private void showOrder(Order order) {
		Goods goods = order.getGoods();
		// Expects order and goods to be non-null. The URL is the server base plus the logo path,
		// and default_icon shows while loading and on error.
		mImageLoader.get(API.server + goods.getGoodsLogoPath(),
				ImageLoader.getImageListener(goodsImg, R.drawable.default_icon, R.drawable.default_icon));
		goodsName.setText(goods.getGoodsName());
		goodsIntroduce.setText(goods.getGoodsIntroduce());
		orderInfo.setText("订单号：" + order.getOrderNum()
				+ "\n识别码：" + order.getIdentifier()
				+ "\n单价：" + goods.getGoodsSellPrice() + "元"
				+ "\n数量：" + order.getBuyNum()
				+ "\n总价：" + order.getSumPrice() + "元"
				+ "\n手机号：" + order.getBuyMobile()
				+ "\n下单时间：" + order.getOrderTime());
		// Recomputed on every load, so after a reload the button hides once the state is no longer
		// "NS".
		payBack.setVisibility("NS".equals(order.getIndentState()) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the result code, so backing out of the refund screen also sends a fresh
		// request.
		if (requestCode == 1) {
			loadOrderDetail();
		}
	}
}
