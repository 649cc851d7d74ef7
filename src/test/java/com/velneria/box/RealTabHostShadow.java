/*
 * Shadows TabHost and TabSpec without replacing any method, so their real framework code runs
 * under Robolectric.
 */
package com.velneria.box;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their real code: Robolectric's own shadow keeps the tab indicators out of the
 * TabWidget, where the tab host looks for them.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	/**
	 * Having no methods, it leaves TabSpec's own behaviour in place.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}
}
