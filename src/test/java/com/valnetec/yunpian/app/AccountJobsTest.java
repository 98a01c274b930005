package com.valnetec.yunpian.app;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.TIMManager;
import com.valnetec.yunpian.app.activity.loginandregist.ChangePwdActivity;
import com.valnetec.yunpian.app.activity.loginandregist.FillMyInfoActivity;
import com.valnetec.yunpian.app.activity.loginandregist.ForgetPwdFirstStepActivity;
import com.valnetec.yunpian.app.activity.loginandregist.ForgetPwdSecondStepActivity;
import com.valnetec.yunpian.app.activity.loginandregist.LoginActivity;
import com.valnetec.yunpian.app.activity.loginandregist.RegistSecondStepActivity;
import com.valnetec.yunpian.app.activity.loginandregist.RegistThirdStepActivity;
import com.valnetec.yunpian.app.activity.mine.MyAccountActivity;
import com.valnetec.yunpian.app.dialog.TipDialog;
import com.valnetec.yunpian.app.dialog.WarnTipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import localserver.AppServer;

import static com.valnetec.yunpian.app.StartApp.click;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The account jobs against the server replacement, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private static Activity type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		return a;
	}

	private static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Activity login(Activity login, String mobile, String password) {
		return click(type(type(login, R.id.etInputUserName, mobile), R.id.etInputUserPwd, password), R.id.btnLogin);
	}

	/** A user with a complete card logs in from the start and reaches home. */
	private static Activity home(String mobile) throws Exception {
		AppServer.start().addUser(mobile, "pass1234", "张三", "云片科技");
		Activity top = StartApp.await(login(StartApp.toLogin(), mobile, "pass1234"), MainActivity.class);
		assertEquals(MainActivity.class, top.getClass());
		return top;
	}

	/** Me tab, then my account. */
	private static Activity myAccount(Activity main) throws Exception {
		return StartApp.await(click(click(main, R.id.rlMyself), R.id.tvMyAccount), MyAccountActivity.class);
	}

	private static boolean loggedIn() {
		return YunPianApplication.getApplication().getAccount().isLoggedIn();
	}

	/** The login screen is on top and shows one of the logout reasons given. */
	private static void assertAtLoginWithReason(Activity top, String... reasons) throws Exception {
		top = StartApp.await(top, LoginActivity.class);
		assertEquals(LoginActivity.class, top.getClass());
		assertFalse(loggedIn());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WarnTipDialog && dialog.isShowing());
		String shown = ((TextView) dialog.findViewById(R.id.tvDescription)).getText().toString();
		assertTrue(shown, java.util.Arrays.asList(reasons).contains(shown));
	}

	/** A user with a complete card logs in and reaches home; the push id is sent. Started again, home. */
	@Test
	public void logInReachesHome() throws Exception {
		home("13800000002");
		assertNotNull(AppServer.start().pushId("13800000002"));
		assertTrue(loggedIn());
		assertEquals(MainActivity.class, StartApp.launch().getClass());
	}

	/** A user without name and company is sent to fill in the card; started again, there too. */
	@Test
	public void incompleteCardOpensFillMyInfo() throws Exception {
		AppServer.start().addUser("13800000003", "pass1234", "", "");
		Activity top = StartApp.await(login(StartApp.toLogin(), "13800000003", "pass1234"), FillMyInfoActivity.class);
		assertEquals(FillMyInfoActivity.class, top.getClass());
		assertEquals(FillMyInfoActivity.class, StartApp.launch().getClass());
	}

	/** A taken mobile is refused; a new one gets the SMS code, sets a password and is logged in. */
	@Test
	public void registerLogsIn() throws Exception {
		AppServer server = AppServer.start();
		server.addUser("13800000031", "pass1234", "李四", "云片科技");
		Activity top = StartApp.follow(click(StartApp.toLogin(), R.id.tvRegister));
		click(type(top, R.id.etInputMobile, "13800000031"), R.id.btnNext);
		waitForToast("该手机已注册");
		click(type(top, R.id.etInputMobile, "13800000032"), R.id.btnNext);
		top = StartApp.await(top, RegistSecondStepActivity.class);
		top = StartApp.await(click(type(top, R.id.etInputMobile, server.lastCode("13800000032")), R.id.btnSubmitVerifyCode),
				RegistThirdStepActivity.class);
		click(type(type(top, R.id.etInputPwd, "pass5678"), R.id.etInputPwdConf, "pass5678"), R.id.btnSubmit);
		assertEquals(FillMyInfoActivity.class, StartApp.await(top, FillMyInfoActivity.class).getClass());
		assertTrue(loggedIn());
	}

	/** The SMS code sets a new password; back at login the old one fails and the new one logs in. */
	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		AppServer server = AppServer.start();
		server.addUser("13800000041", "pass1234", "王五", "云片科技");
		Activity top = StartApp.await(click(StartApp.toLogin(), R.id.tvForgetPwd), ForgetPwdFirstStepActivity.class);
		top = StartApp.await(click(type(top, R.id.etInputMobile, "13800000041"), R.id.btnNext), ForgetPwdSecondStepActivity.class);
		type(top, R.id.etInputVerifyCode, server.lastCode("13800000041"));
		click(type(type(top, R.id.etInputPwd, "newpass1"), R.id.etInputPwdConf, "newpass1"), R.id.btnSubmit);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.fbConfirm).performClick();
		top = StartApp.await(top, LoginActivity.class);
		assertEquals("13800000041", ((EditText) top.findViewById(R.id.etInputUserName)).getText().toString());
		login(top, "13800000041", "pass1234");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WarnTipDialog);
		assertEquals(MainActivity.class, StartApp.await(login(top, "13800000041", "newpass1"), MainActivity.class).getClass());
	}

	/** Name, company, job and address are saved to the server, then home. */
	@Test
	public void fillMyInfoSavesAndGoesHome() throws Exception {
		AppServer server = AppServer.start();
		server.addUser("13800000051", "pass1234", "", "");
		Activity top = StartApp.await(login(StartApp.toLogin(), "13800000051", "pass1234"), FillMyInfoActivity.class);
		type(type(top, R.id.etInputUserName, "赵六"), R.id.etInputComName, "云片科技");
		click(type(type(top, R.id.etInputJobName, "经理"), R.id.etInputAddrName, "上海"), R.id.fbNextStep);
		assertEquals(MainActivity.class, StartApp.await(top, MainActivity.class).getClass());
		assertEquals("赵六", server.userField("13800000051", "name"));
		assertEquals("上海", server.userField("13800000051", "address"));
	}

	/**
	 * After a login elsewhere the next call gets 40002: back to login with the reason. The splash screen's
	 * delayed start of home still runs after that logout, and home's IM sign-in, now without credentials, may get
	 * 40001 and replace the reason with the account exception one, whichever reply comes last.
	 */
	@Test
	public void loginElsewhereLogsOut() throws Exception {
		home("13800000061");
		AppServer.start().loginElsewhere("13800000061");
		assertAtLoginWithReason(StartApp.launch(), YunPianApplication.getApplication().getString(R.string.double_login),
				YunPianApplication.getApplication().getString(R.string.account_exception));
	}

	/** The IM kick logs out with its reason. */
	@Test
	public void imForceOfflineLogsOut() throws Exception {
		Activity top = home("13800000062");
		TIMManager.getInstance().forceOffline();
		assertAtLoginWithReason(top, top.getString(R.string.kick_logout));
	}

	/** Log out from my account: the push id and the feed session are dropped, the account is cleared, login screen. */
	@Test
	public void logOutReturnsToLogin() throws Exception {
		Activity top = click(myAccount(home("13800000071")), R.id.fbLogout);
		assertEquals(LoginActivity.class, StartApp.await(top, LoginActivity.class).getClass());
		assertFalse(loggedIn());
		waitFor(() -> AppServer.start().pushId("13800000071") == null);
		waitFor(() -> AppServer.start().log().contains("feed/1030"));
	}

	/** A wrong old password is refused; the right one changes it and the new one logs in. */
	@Test
	public void changePassword() throws Exception {
		Activity account = myAccount(home("13800000081"));
		Activity top = StartApp.await(click(account, R.id.rlChangePwdContainer), ChangePwdActivity.class);
		type(type(top, R.id.etInputNewPwd, "newpass1"), R.id.etInputNewPwdConf, "newpass1");
		click(type(top, R.id.etInputOldPwd, "wrong123"), R.id.tvRightBtn);
		waitForToast("原密码不正确");
		click(type(top, R.id.etInputOldPwd, "pass1234"), R.id.tvRightBtn);
		waitForToast("密码修改成功");
		top = StartApp.await(click(account, R.id.fbLogout), LoginActivity.class);
		assertEquals(MainActivity.class, StartApp.await(login(top, "13800000081", "newpass1"), MainActivity.class).getClass());
	}
}
