/*
 * Shows every phone-number row, sorted by display name, in a two-line list, and a tap sends that
 * row's number back and closes the screen.
 */
package com.velneria.box.ui.friend;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * 手机通讯录：列出联系人的电话号码，选中的号码以"phone"返回给AddFriendsActivity
 */
public class ContactsActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading this provider needs the contacts read permission; the cursor goes to the
		// adapter, which keeps it for the list's lifetime.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI, null, null, null, Phone.DISPLAY_NAME);
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Cursor cursor = (Cursor) l.getItemAtPosition(position);
		// The tapped item is the adapter's cursor, already moved to that row, so the number column
		// is read from it directly.
		setResult(RESULT_OK, new Intent().putExtra("phone", cursor.getString(cursor.getColumnIndex(Phone.NUMBER))));
		finish();
	}
}
