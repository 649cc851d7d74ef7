/*
 * Reuses TradeChildListAdapter unchanged, passing the activity and row layout straight through, so
 * parent and child lists render alike.
 */
package com.velneria.box.adapter;

import android.app.Activity;

/**
 * The parent trades of the sale tab's category popup: the same rows and highlight as the child
 * list.
 */
public class TradeParentListAdapter extends TradeChildListAdapter {

	public TradeParentListAdapter(Activity context, int resource) {
		super(context, resource);
	}
}
