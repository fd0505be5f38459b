package com.mirotra.android.core.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.mirotra.qzuser.AppHost;
import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.UserInfo;
import com.mirotra.qzuser.data.dao.AccountDAO;
import com.mirotra.qzuser.data.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Log in by phone code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void loginByCodeFillsSavesAndLogsIntoChat() {
		// AppHost.login returns only once the activity is finishing, so every value checked below
		// is already settled.
		LoginActivity login = AppHost.login("13800000000");

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		UserInfo user = UserInfo.getInstance();
		assertTrue(user.isLogin());
		assertEquals("7", user.getUser_id());
		assertEquals("小雨", user.getUserName());
		assertNotNull(user.getSessionKey());
		// The first saved row is expected to be this login's account, with the same session key as
		// the in-memory user.
		List<Account> saved = AccountDAO.getAccountInfo();
		assertEquals("7", saved.get(0).getUserId());
		assertEquals(user.getSessionKey(), saved.get(0).getSessionKey());
		// The chat client must be signed in under the user's IM name, not the user id.
		assertEquals(user.getImName(), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void wrongCodeIsRefused() {
		// Called only for its side effect: the server address must be set before LoginActivity is
		// built.
		AppHost.server();
		String phone = "13500000024";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(phone);
		// The check view opens a confirmation dialog, and the code is requested only once its
		// confirm button is clicked.
		login.findViewById(R.id.check_view).performClick();
		AppHost.clickDialogButton(R.id.dialog_confirm);
		AppHost.idleUntil(() -> AppHost.server().smsCode(phone) != null, 5000);
		// Turns the real code into one that surely differs by adding one, wrapping at 10000 and
		// padding to four digits, so 0420 gives 0421 and 9999 gives 0000.
		String wrong = String.format("%04d", (Integer.parseInt(AppHost.server().smsCode(phone)) + 1) % 10000);

		((EditText) login.findViewById(R.id.password)).setText(wrong);
		login.findViewById(R.id.login_button).performClick();
		AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null, 5000);

		// The toast carries a custom view, so its text is read from the view's message field
		// rather than from the toast's own text.
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message);
		assertTrue(message.getText().toString().startsWith("登录失败"));
		// A refused code leaves the screen open, with no session and no chat user.
		assertFalse(login.isFinishing());
		assertFalse(UserInfo.getInstance().isLogin());
		assertNull(EMChatManager.getInstance().getCurrentUser());
	}
}
