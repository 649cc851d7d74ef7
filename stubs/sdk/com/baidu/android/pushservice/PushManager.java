/* Stand-in for the Baidu push SDK (not served): keeps the member's push tags in memory, where a test can read them. */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

	public static final Set<String> tags = new LinkedHashSet<String>();

	public static void setTags(Context context, List<String> list) {
		// Tags change at once here, while the real SDK reports back asynchronously.
		tags.addAll(list);
	}

	public static void delTags(Context context, List<String> list) {
		tags.removeAll(list);
	}
}
