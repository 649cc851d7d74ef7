/*
 * Order form for one goods item. The label, unit price and stock limit arrive as intent extras,
 * and the receiver phone is the stored account. The plus and minus icons move the quantity between
 * 1 and the stock limit, recompute the total, and swap to greyed icons at the limits. Submitting
 * posts the goods id with the quantity, the business id and the receiver to the order endpoint. On
 * success the confirmation screen gets the label, prices, quantity and order number, and this
 * screen closes.
 */
package com.velneria.box.ui.onSale;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.ui.LoginActivity;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends BaseActivity implements OnClickListener {
	private NavigationView navigationView;
	private TextView lable;
	private TextView price;
	private TextView count;
	private TextView countPrice;
	private EditText userName;
	private TextView userMobile;
	private ImageView add, cut;
	private Button submit;
	private double goodsPrice = 0.00;
	private int goodsCount = 1;
	/**
	 * The stock limit from the goodsNum extra; the plus icon starts greyed when it is below 2.
	 */
	private int goodsNum;

	// 后台需要的数据
	private String url = API.server + API.SAVEINDENT;
	private String mobileString;
	private RequestQueue queue;
	private String lableStr;
	@Override
	public int getContentView() {
		return R.layout.activity_buy;
	}

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(
				1000, R.drawable.back);
		navigationView.setNavigateItemText(
				1002,
				getResources().getString(R.string.P_purchase));
		navigationView.setNavigateItemOnClickListener(
				1000, new OnClickListener() {

					@Override
					public void onClick(View v) {
						PurchaseActivity.this.finish();

					}
				});
		
		lable = (TextView) findViewById(R.id.buyLable);
		price = (TextView) findViewById(R.id.buyPrice);
		count = (TextView) findViewById(R.id.buyCount);
		countPrice = (TextView) findViewById(R.id.buyCountPrice);
		userName = (EditText) findViewById(R.id.userName);
		userMobile = (TextView) findViewById(R.id.userMobile);
		mobileString = preferences().getString("account", "");
		userMobile.setText(mobileString);
		
		lableStr = getIntent().getStringExtra("lable");
		String priceStr = getIntent().getStringExtra("price");
		// The price and goodsNum extras are parsed once here as numbers, and the unit price is
		// reused for every total.
		goodsNum = Integer.valueOf(getIntent().getStringExtra("goodsNum"));
		lable.setText(lableStr);
		price.setText(priceStr + "元");
		countPrice.setText(priceStr + "元");
		goodsPrice = Double.parseDouble(priceStr);
		/*
		 * 数量增减
		 */
		cut = (ImageView) findViewById(R.id.buyCut);
		add = (ImageView) findViewById(R.id.buyAdd);
		submit = (Button) findViewById(R.id.buySubmit);
		if(goodsNum < 2){
			add.setBackgroundResource(R.drawable.un_add);
		}
		cut.setOnClickListener(this);
		add.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buyCut:
			// Each tap starts from the number shown in the count text, not from the field.
			goodsCount = Integer.parseInt(count.getText().toString());
			goodsCount--;
			// The lowest quantity is 1. From 1 a tap gives 0, which is clamped back to 1 and greys
			// the minus icon.
			if (goodsCount <= 1) {
				goodsCount = 1;
				cut.setBackgroundResource(R.drawable.un_cut);
			}
			// Any quantity below the stock limit makes the plus icon active again.
			if(goodsCount < goodsNum){
				add.setBackgroundResource(R.drawable.add_button_selector);
			}
			count.setText(String.valueOf(goodsCount));
			// The total is unit price times quantity with two decimals, e.g. 12.5 × 3 gives
			// "37.50".
			countPrice.setText(formatPrice(goodsPrice * goodsCount) + "元");
			break;
		case R.id.buyAdd:
			goodsCount = Integer.parseInt(count.getText().toString());
			goodsCount++;
			if(goodsCount > 1){
				cut.setBackgroundResource(R.drawable.cut_button_selector);
			}
			// Above the stock limit the step is undone and the text is not changed. With goodsNum
			// 3 and count 3, a tap makes 4, greys the plus icon and goes back to 3.
			if(goodsCount > goodsNum){
				add.setBackgroundResource(R.drawable.un_add);
				goodsCount--;
				break;
			}
			count.setText(String.valueOf(goodsCount));
			countPrice.setText(formatPrice(goodsPrice * goodsCount) + "元");
			break;
		case R.id.buySubmit:
			// one order per tap: the button takes no tap again until a refusal or a failure came (a
			// placed order closes the screen)
			submit.setEnabled(false);
			StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {
				
				@Override
				public void onResponse(String arg0) {
					Log.i("devtag", "arg0 = " + arg0);
					try {
						JSONObject json = new JSONObject(arg0);
						if("A".equals(json.optString("level"))){
							// The order number from the server is passed on as the identification
							// extra.
							String indentNum = json.optString("IndentNum");
							Intent intent = new Intent();
							intent.setClass(context, PurchaseSuccessfullActivity.class);
							intent.putExtra("lable", lableStr);
							// goodsCount holds the quantity of the last step, which matches the
							// shown count because an over-limit step is undone.
							intent.putExtra("price", formatPrice(goodsPrice));
							intent.putExtra("count", String.valueOf(goodsCount));
							intent.putExtra("countPrice", formatPrice(goodsPrice * goodsCount));
							intent.putExtra("identification", indentNum);
							startActivity(intent);
							PurchaseActivity.this.finish();
						}else{
							submit.setEnabled(true);
							// Only an expired session ("Y") leads to login; any other refusal (e.g. out
							// of stock) shows the server's message.
							if("Y".equals(json.optString("sessionTimeout"))){
								prompt("会话已过期，请重新登录!");
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
								PurchaseActivity.this.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
								PurchaseActivity.this.finish();
							}else{
								prompt(json.optString("msgContent"));
							}
						}
					} catch (JSONException e) {
						submit.setEnabled(true);
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError arg0) {
					Log.i("devtag", arg0.toString());
					submit.setEnabled(true);
					prompt("请求服务器失败！");
				}
			}){
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("authId", preferences().getString("authId", ""));
					map.put("memberId", preferences().getString("memberId", ""));
					// goodsInfo joins the id and the quantity as id:count, e.g. "42:3" for three
					// of goods 42.
					map.put("goodsInfo", getIntent().getStringExtra("goodsId") + ":" + goodsCount);
					map.put("businesserId", getIntent().getStringExtra("businesserId"));
					map.put("receiver", userName.getText().toString());
					// The receiver phone is the stored account read in initView, not an editable
					// field.
					map.put("receiverTel", mobileString);
					return map;
				}
			};
			queue.add(request);
			break;
		}
	}
	/**
	 * Formats the value as text with two decimal places; double arguments are autoboxed to Double.
	 */
	private String formatPrice(Double data) {
		return String.format("%.2f", data);
	}
}
