/*
 * Collects a refund request for one order and posts it to the server. initView wires the title
 * bar, the form fields and the reason spinner, and initData creates the request queue and progress
 * dialog. submit checks the form, shows the dialog and sends a form POST whose parameters include
 * the order id taken from the launching intent. The reply is parsed into a Bean whose level
 * decides whether the server's message is shown or the submit button is locked.
 */
package com.velneria.box.ui.order;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velneria.box.API;
import com.velneria.box.R;
import com.velneria.box.base.BaseActivity;
import com.velneria.box.model.Bean;
import com.velneria.box.parser.BaseParser;
import com.velneria.box.view.ProcessDialog;
import com.telratix.android.common.view.NavigationView;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请退款
 * 
 */
public class PayBackActivity extends BaseActivity {

	private Button reason_btn;

	private EditText reason_apily;

	private String[] reasonRefunds;
	private ArrayAdapter<String> reasonRefundsAdapter = null;
	private Spinner reason_refund_view;
	private EditText reason_name;
	private RequestQueue queue;
	private String reasonRefund;
	private ProcessDialog dialog;
	private NavigationView navigationView;
	private String url = API.server + API.RETURNINDENT;

	@Override
	public void initView() {
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		navigationView.setNavigateItemBackground(1000,
				R.drawable.back);
		navigationView.setNavigateItemText(1002, "申请退款");
		navigationView.setNavigateItemOnClickListener(
				1000, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PayBackActivity.this.finish();
					}
				});
		reason_refund_view = (Spinner) findViewById(R.id.reason_refund);
		reason_name = (EditText) findViewById(R.id.reason_name);
		reason_apily = (EditText) findViewById(R.id.reason_apily);
		reason_btn = (Button) findViewById(R.id.reason_btn);
		reason_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Reasons come from a string array resource. Index 0 must exist, since it is read as the
		// default just below.
		reasonRefunds = getResources().getStringArray(R.array.reason_refund);
		reasonRefundsAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, reasonRefunds);
		reason_refund_view.setAdapter(reasonRefundsAdapter);

		// The default reason holds until onItemSelected fires. getParams sends it as refundReason.
		reason_refund_view.setSelection(0, true); // 设置默认值
		reasonRefund = reasonRefunds[0];
		reason_refund_view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Reads the chosen text from the spinner rather than the position, so
						// reasonRefund always matches the visible entry.
						reasonRefund = reason_refund_view.getSelectedItem().toString();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	@Override
	public void initData() {
		queue = Volley.newRequestQueue(context);
		dialog = new ProcessDialog(context);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_pay_back;
	}

	private void submit() {
		// Both fields are read once here and captured as finals, so edits made after tapping do
		// not change what is sent.
		final String name = reason_name.getText().toString();
		final String alipayAccount = reason_apily.getText().toString();
		// TextUtils.isEmpty rejects only null or zero-length text, so an entry of spaces passes.
		// The name is checked before the account, and only the first missing one is reported.
		if (TextUtils.isEmpty(name)) {
			prompt("请输入你的姓名");
			return;
		}
		if (TextUtils.isEmpty(alipayAccount)) {
			prompt("请输入你的支付宝账户");
			return;
		}

		// The dialog is dismissed in both the success and the error listener, so each request
		// closes it once.
		dialog.show();
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						Log.i("box_order", "arg0 = " + arg0);
						dialog.dismiss();
						// A refusal shows the server's message and leaves the form as it is.
						Bean bean = new BaseParser().doParser(arg0);
						if (!"A".equals(bean.getLevel())) {
							prompt(bean.getMsgContent());
							return;
						}
						// On success the button greys out and takes no further tap, so the refund
						// is asked once.
						reason_btn.setEnabled(false);
						reason_btn.setBackgroundColor(getResources().getColor(R.color.introduce_color));
						reason_btn.setFocusable(false);
						reason_btn.setFocusableInTouchMode(false);
						prompt("您已成功申请退款,请耐心等待...");
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// A network failure only closes the dialog: no message is shown and the
						// button stays enabled for another try.
						dialog.dismiss();
					}
				}) {

			// Volley calls this when it builds the request body, so reasonRefund is read at send
			// time while name and account keep their values from submit. authId falls back to an
			// empty string when none is stored.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authId", preferences().getString("authId", ""));
				params.put("indentId", getIntent().getStringExtra("indentId")); // 参数为订单id
				params.put("alipayAccount", alipayAccount);
				params.put("alipayName", name);
				params.put("refundReason", reasonRefund);
				return params;
			}
		};

		queue.add(request);
	}
}
