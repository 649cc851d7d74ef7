/*
 * Activity subclass whose BaseActivity hooks are empty and whose getContentView returns 0.
 */
package com.velneria.box.huanxin.ui;

import com.velneria.box.base.BaseActivity;

public class AlertDialog extends BaseActivity {

	@Override
	public int getContentView() {
		return 0;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initData() {
	}
}
