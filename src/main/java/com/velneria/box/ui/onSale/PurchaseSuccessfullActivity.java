/*
 * Shows a read-only summary of an order, built only from string extras of the starting intent. It
 * makes no request, so initData stays empty and the back item just closes the screen.
 */
package com.velneria.box.ui.onSale;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.telratix.android.common.view.NavigationView;

/**
 * 下单成功: the order PurchaseActivity has just placed.
 */
public class PurchaseSuccessfullActivity extends BaseActivity {

	@Override
	public int getContentView() {
		return R.layout.activity_purchase_successfull;
	}

	@Override
	public void initView() {
		NavigationView navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000, R.drawable.back);
		navigationView.setNavigateItemText(1002, "下单成功");
		navigationView.setNavigateItemOnClickListener(1000, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Every value comes from getStringExtra, so a missing extra prints as "null" in the
		// summary. The caller must put each key as a String.
		Intent intent = getIntent();
		((TextView) findViewById(R.id.orderInfo)).setText("商品：" + intent.getStringExtra("lable")
				+ "\n单价：" + intent.getStringExtra("price") + "元"
				+ "\n数量：" + intent.getStringExtra("count")
				+ "\n总价：" + intent.getStringExtra("countPrice") + "元"
				+ "\n订单号：" + intent.getStringExtra("identification"));
	}

	@Override
	public void initData() {
	}
}
