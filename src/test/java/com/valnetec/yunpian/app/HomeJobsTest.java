package com.valnetec.yunpian.app;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnetec.yunpian.app.activity.mine.AboutUsActivity;
import com.valnetec.yunpian.app.activity.mine.FeedBackActivity;
import com.valnetec.yunpian.app.activity.mine.GlanceMeActivity;
import com.valnetec.yunpian.app.activity.mine.MyMoneyActivity;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.version_manage.VersionManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import localserver.AppServer;

import static com.valnetec.yunpian.app.StartApp.click;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home and Me jobs against the server replacement, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	private static Activity home(String mobile) throws Exception {
		return StartApp.logIn(StartApp.toLogin(), mobile);
	}

	/** The Me tab's screen opened by the row given. */
	private static Activity openFromMe(Activity main, int row, Class<?> screen) throws Exception {
		Activity top = StartApp.await(click(click(main, R.id.rlMyself), row), screen);
		assertEquals(screen, top.getClass());
		return top;
	}

	/** The viewer opens the viewed user's card (the record the card screen sends), logs out; the viewed one logs in. */
	private static Activity homeViewedBy(String viewed, String viewer) throws Exception {
		AppServer server = AppServer.start();
		int uid = server.addUser(viewed, "pass1234", "张三", "云片科技");
		server.addUser(viewer, "pass1234", "李四", "云片传媒");
		Activity main = home(viewer);
		int size = server.log().size();
		MagicCubeRequest.add_glance_record(uid, YunPianApplication.getApplication().getAccount().getUserId());
		waitFor(() -> server.log().subList(size, server.log().size()).contains("mine/add_glance_record"));
		return StartApp.logIn(StartApp.logOut(main), viewed);
	}

	/** Home asks the server for login status, friends, groups and reports the event; each tab opens its page. */
	@Test
	public void homeTabsSwitch() throws Exception {
		AppServer server = AppServer.start();
		server.addUser("13800000091", "pass1234", "张三", "云片科技");
		int size = server.log().size();
		Activity main = home("13800000091");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog);
		waitFor(() -> !loading.isShowing());
		waitFor(() -> server.log().subList(size, server.log().size()).containsAll(Arrays.asList("main/check_login_status",
				"friend/get_friend_list", "customgroup/get_all_custom_group", "statistic/report_oper_event")));
		ViewPager pager = (ViewPager) main.findViewById(R.id.vpContent);
		int[] tabs = {R.id.rlMyself, R.id.rlDynamic, R.id.rlMessage, R.id.rlCardHolder};
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			assertEquals(3 - i, pager.getCurrentItem());
		}
	}

	/** The Me tab shows the account's name and the "who viewed me" badge once someone viewed the card. */
	@Test
	public void meTabShowsNameAndGlanceBadge() throws Exception {
		Activity main = click(homeViewedBy("13800000101", "13800000102"), R.id.rlMyself);
		assertEquals("张三", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
		waitFor(() -> main.findViewById(R.id.ivNewMsgTip).getVisibility() == View.VISIBLE);
	}

	/** Who viewed me lists the viewer. */
	@Test
	public void glanceMeListsViewers() throws Exception {
		Activity top = openFromMe(homeViewedBy("13800000121", "13800000122"), R.id.rlGlanceMe, GlanceMeActivity.class);
		waitFor(() -> StartApp.texts(top.getWindow().getDecorView()).contains("李四"));
	}

	/** My beans shows the count the server holds. */
	@Test
	public void myMoneyShowsBeans() throws Exception {
		AppServer server = AppServer.start();
		server.addUser("13800000131", "pass1234", "张三", "云片科技");
		server.grantBeans("13800000131", 37);
		Activity top = openFromMe(home("13800000131"), R.id.rlMyOrder, MyMoneyActivity.class);
		waitFor(() -> "37".equals(((TextView) top.findViewById(R.id.tvMoDoNum)).getText().toString()));
	}

	/** About offers the newer version published on the server, and sends feedback. */
	@Test
	public void aboutUsChecksVersionAndSendsFeedback() throws Exception {
		AppServer server = AppServer.start();
		server.addUser("13800000161", "pass1234", "张三", "云片科技");
		server.publishVersion(2, "2.0", "新功能", new byte[] {1, 2, 3});
		Activity about = openFromMe(home("13800000161"), R.id.tvAboutUs, AboutUsActivity.class);
		waitFor(() -> about.findViewById(R.id.ivNewVersionTip).getVisibility() == View.VISIBLE);
		click(about, R.id.rlNewVersionContainer);
		assertTrue(ShadowDialog.getLatestDialog() instanceof YunDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.fbConfirm).performClick();
		assertEquals(VersionManageActivity.class, StartApp.follow(about).getClass());
		Activity top = StartApp.await(click(about, R.id.rlSuggestContainer), FeedBackActivity.class);
		((EditText) top.findViewById(R.id.etInputSuggest)).setText("希望增加夜间模式");
		shadowOf(top).clickMenuItem(R.id.action_commit);
		waitFor(() -> "感谢你的宝贵建议".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("希望增加夜间模式"), server.feedback("13800000161"));
	}
}
