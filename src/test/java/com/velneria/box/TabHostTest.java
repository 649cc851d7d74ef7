/*
 * Exercises MainActivity's tab host after a login: launched with the start-tab extra set to 4, it
 * must open on the fifth of five tabs, which holds a MineFragment, and every tab's fragment must
 * end up added. A back press must only start a home-category intent and leave the activity
 * running, while the FINISH_HOME_TAB broadcast must finish it.
 */
package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.velneria.box.base.BaseTabFramework;
import com.velneria.box.ui.MainActivity;
import com.velneria.box.ui.MineFragment;
import com.velneria.box.util.SharedConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** S2: the five tabs, the opening tab, back, and closing on FINISH_HOME_TAB. */
public class TabHostTest extends AppTest {

	@Test
	public void tabsOpenOnTheGivenTabAndEachTabOpens() throws Exception {
		login("13800000001", "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(SharedConfig.BROADCAST_START_HOME_IDENDIFY, 4);
		MainActivity main = start(MainActivity.class, intent);
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		// Tab indices start at zero, so the extra 4 selects the last of the five tabs.
		assertEquals(4, tabs.getCurrentTab());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("我的") instanceof MineFragment);
		for (int i = 0; i < 5; i++) {
			assertTrue(tab(main, i).isAdded());
		}
	}

	@Test
	public void backGoesHomeAndLogoutBroadcastClosesTheTabs() throws Exception {
		MainActivity main = login("13800000001", "abc123");
		main.onBackPressed();
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(!main.isFinishing());
		main.sendBroadcast(new Intent(BaseTabFramework.FINISH_HOME_TAB));
		// Polled rather than asserted at once, which gives the broadcast time to reach the
		// activity before the check fails.
		waitFor(() -> main.isFinishing());
	}
}
