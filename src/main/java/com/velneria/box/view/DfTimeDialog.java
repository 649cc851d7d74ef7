/*
 * A DatePickerDialog that adds nothing. monthOfYear is zero-based, as in DatePickerDialog.
 */
package com.velneria.box.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框
 */
public class DfTimeDialog extends DatePickerDialog {

	public DfTimeDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}

}
