/*
 * Drives the login screen against the test server and checks what a login stores: the member id,
 * the login flag, the IM user, the avatar path and, only when remembered, the password. Refusals
 * are checked by their toast and by nothing being stored, finished or started. Starting the screen
 * also compares the app version with the server's and offers the download, with a dialog that
 * cannot be cancelled when the update is required.
 */
package com.velneria.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import com.easemob.chat.EMChatManager;
import com.velneria.box.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A1 login and the start's version check (S1). */
public class LoginTest extends AppTest {

	@Test
	public void loginStoresTheMemberAndSignsIntoIm() throws Exception {
		login("13800000001", "abc123");
		assertEquals("1", prefs().getString("memberId", ""));
		assertTrue(prefs().getBoolean("hasLogin", false));
		assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void passwordIsKeptOnlyWhenRememberedAndTheAvatarPathOnceSaved() throws Exception {
		login("13800000001", "abc123");
		// The avatar path is written after the login returns, so the test waits for it instead of
		// reading it at once.
		waitFor(() -> prefs().contains("photoPath"));
		assertEquals(prefs().getString("photoPath", ""), prefs().getString("HEADIMG_SERVICE", ""));
		// After this first login neither spelling of the password key holds a value, so no
		// password is kept yet.
		assertFalse(prefs().contains("passWord"));
		assertEquals("", prefs().getString("password", ""));
		LoginActivity again = start(LoginActivity.class, null);
		assertTrue(((CheckBox) again.findViewById(R.id.remberPwd)).isChecked());
		submit(again, "13800000001", "abc123");
		waitFor(() -> again.isFinishing());
		// The third screen shows the password only because the second login ran with the remember
		// box checked.
		assertEquals("abc123", text(start(LoginActivity.class, null), R.id.passWord));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		submit(login, "13800000001", "wrong1");
		toast("帐号或密码错误");
		// a server that knows the account but not as a member
		ShadowToast.reset();
		server.find("members", "id", "1").put("isMember", "N");
		submit(login, "13800000001", "abc123");
		toast("帐号或密码错误");
		// On refusal there is no login flag, the screen stays open and no next screen is started.
		assertFalse(prefs().getBoolean("hasLogin", false));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void malformedPhoneIsRefusedBeforeAnyRequest() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		submit(login, "12345", "abc123");
		// The toast is read at once with no wait, so the format check runs before any request.
		assertEquals("手机格式错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckShowsTheUpdateDialogWhenTheServerHasAnother() throws Exception {
		server.db.getJSONObject("version").put("versionNumber", "2.0").put("downLoadPath", "https://example.com/box.apk");
		LoginActivity login = start(LoginActivity.class, null);
		// A server version that differs from the app's makes the start show the update dialog once
		// the check's reply arrives.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's handler is queued, so the main looper must idle before the download intent
		// is started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://example.com/box.apk", shadowOf(login).getNextStartedActivity().getDataString());

		// an update the server requires: its dialog cannot be cancelled
		server.db.getJSONObject("version").put("isUpdate", "Y");
		start(LoginActivity.class, null);
		// Waiting for a dialog other than the first makes sure the required-update dialog comes
		// from the second start.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
	}
}
