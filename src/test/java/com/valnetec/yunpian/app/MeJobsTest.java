package com.valnetec.yunpian.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valnetec.yunpian.app.activity.cardexchange.QrScanActivity;
import com.valnetec.yunpian.app.activity.cardexchange.RadarExchangeActivity;
import com.valnetec.yunpian.app.activity.mine.AddFriendsActivity;
import com.valnetec.yunpian.app.activity.mine.MyFriendsActivity;
import com.valnetec.yunpian.app.activity.mine.MyQrCodeActivity;
import com.valnetec.yunpian.app.activity.userprofile.EditActivity;
import com.valnetec.yunpian.app.activity.userprofile.SelectAreaActivity;
import com.valnetec.yunpian.app.editor.CropBackImageActivity;
import com.valnetec.yunpian.app.editor.CropImageActivity;
import com.valnetec.yunpian.app.entity.AreaEntity;
import com.valnetec.yunpian.app.fragment.MyFragment;
import com.valnetec.yunpian.app.tim.ui.ConversationFragment;
import com.valnetec.yunpian.app.share.SendToWXActivity;
import com.valnetec.yunpian.app.share.WeiboShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.Consumer;

import localserver.AppServer;

import static com.valnetec.yunpian.app.StartApp.click;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's profile, QR code, share and add-friend jobs against the server replacement, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

	/** A new user logs in from the program's start; returns home. */
	private static Activity home(String mobile) throws Exception {
		AppServer.start().addUser(mobile, "pass1234", "张三", "云片科技");
		return StartApp.logIn(StartApp.toLogin(), mobile);
	}

	private static Activity open(Activity from, Class<?> screen) throws Exception {
		Activity top = StartApp.follow(from);
		assertEquals(screen, top.getClass());
		return top;
	}

	/** Taps a view of the home page given, as the user sees it (pages share ids). */
	private static Activity tap(Activity main, Class<?> page, int id) {
		page(main, page).findViewById(id).performClick();
		return main;
	}

	private static View page(Activity main, Class<?> page) {
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	/** A new start of the program: what it held in memory (the account and its profile) is gone, what it stored stays. */
	private static Activity restart() throws Exception {
		Field account = YunPianApplication.class.getDeclaredField("mAccount");
		account.setAccessible(true);
		account.set(YunPianApplication.getApplication(), null);
		return StartApp.launch();
	}

	/** Waits until the image view shows a picture of the width given: the one cropped, not a placeholder. */
	private static void waitForImage(ImageView v, int width) throws Exception {
		waitFor(() -> v.getDrawable() != null && v.getDrawable().getIntrinsicWidth() == width);
	}

	/** The dialog shown last, once shown. */
	private static Dialog dialog() {
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** The popup shown last: taps its entry. */
	private static void popup(int entry) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	private static String decodeQr(ImageView v) throws Exception {
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	/** Opens the screen started for a result, lets the user act on it, and hands its result back. */
	private static void forResult(Activity from, Class<?> screen, Consumer<Activity> user) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), i).setup().get();
		user.accept(a);
		assertTrue(a.isFinishing());
		shadowOf(from).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** Picks an image from the gallery for the picker the profile started, then crops it on the screen given. */
	private static void pickAndCrop(Activity profile, Class<?> crop) throws Exception {
		File png = new File(profile.getCacheDir(), "pick.png");
		try (FileOutputStream o = new FileOutputStream(png)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		forResult(profile, crop, a -> click(a, R.id.tvRightBtn));
	}

	/** Edits a field of the profile in its edit screen and saves it. */
	private static void edit(Activity profile, int row, String value) throws Exception {
		Activity edit = open(click(profile, row), EditActivity.class);
		((EditText) edit.findViewById(R.id.etEditName)).setText(value);
		click(edit, R.id.tvRightBtn);
		waitFor(edit::isFinishing);
	}

	/** Each profile tab's fields, the pickers, the avatar and the cover are saved and shown after a new start. */
	@Test
	public void editProfileIsSavedAndShownAgain() throws Exception {
		String mobile = "13800000111";
		AppServer server = AppServer.start();
		Activity profile = open(tap(click(home(mobile), R.id.rlMyself), MyFragment.class, R.id.ivUserPhoto), UserProfileActivity.class);
		edit(profile, R.id.llCollege, "清华大学");
		click(profile, R.id.llBirthday);
		dialog().findViewById(R.id.wheel_btn).performClick();
		waitFor(() -> !server.userField(mobile, "birth").isEmpty());
		String birth = server.userField(mobile, "birth");
		click(profile, R.id.llNativePlace);
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "北京 北京".equals(server.userField(mobile, "native_place")));
		((ViewGroup) profile.findViewById(R.id.llUserPhotoContainer)).getChildAt(0).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickAndCrop(profile, CropImageActivity.class);
		waitFor(() -> "头像保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		click(profile, R.id.ivEditCover);
		dialog().findViewById(R.id.multi_edit_cover_gallery).performClick();
		pickAndCrop(profile, CropBackImageActivity.class);
		waitFor(() -> !server.userField(mobile, "cover").isEmpty());
		((ViewPager) profile.findViewById(R.id.profile_pager)).setCurrentItem(1);
		Activity edit = open(click(profile, R.id.llMobile2), EditActivity.class);
		click(edit, R.id.tvAreaCode);
		forResult(edit, SelectAreaActivity.class, a -> {
			ListView areas = (ListView) a.findViewById(R.id.lvArea);
			for (int i = 0; i < areas.getCount(); i++) {
				if (((AreaEntity) areas.getItemAtPosition(i)).subTitle.equals("中国香港")) {
					areas.getAdapter().getView(i, null, areas).performClick();
				}
			}
		});
		((EditText) edit.findViewById(R.id.etEditName)).setText("13900000000");
		click(edit, R.id.tvRightBtn);
		waitFor(edit::isFinishing);
		assertEquals("+852 13900000000", server.userField(mobile, "mobile1"));

		Activity main = click(restart(), R.id.rlMyself);
		waitForImage((ImageView) page(main, MyFragment.class).findViewById(R.id.ivUserPhoto), 300);
		profile = open(tap(main, MyFragment.class, R.id.ivUserPhoto), UserProfileActivity.class);
		waitForImage((ImageView) profile.findViewById(R.id.ivEditCover), 750);
		assertTrue(StartApp.texts(profile.getWindow().getDecorView()).containsAll(Arrays.asList("清华大学", birth, "北京")));
		((ViewPager) profile.findViewById(R.id.profile_pager)).setCurrentItem(1);
		assertTrue(StartApp.texts(profile.getWindow().getDecorView()).contains("+852 13900000000"));
		((ViewPager) profile.findViewById(R.id.profile_pager)).setCurrentItem(2);
		assertTrue(StartApp.texts(profile.getWindow().getDecorView()).contains("云片科技"));
	}

	/** My QR code, from the add-friend popup and from add friends, shows the QR of the user's card link. */
	@Test
	public void myQrCodeShowsCardLink() throws Exception {
		Activity main = tap(click(home("13800000141"), R.id.rlMyself), MyFragment.class, R.id.ivAddFriends);
		String link = "http://www.qrcard.example/card/?i=" + AppServer.start().userField("13800000141", "eid") + "&t=q";
		popup(R.id.llAddByQrCode);
		assertEquals(link, decodeQr((ImageView) open(main, MyQrCodeActivity.class).findViewById(R.id.ivQrCode)));
		Activity friends = open(click(main, R.id.rlMyContacts), MyFriendsActivity.class);
		Activity add = open(click(friends, R.id.ivRightBtn), AddFriendsActivity.class);
		assertEquals(link, decodeQr((ImageView) open(click(add, R.id.rlMyQRCodeContainer), MyQrCodeActivity.class).findViewById(R.id.ivQrCode)));
	}

	/** Sharing my card to WeChat reaches its stand-in, which finds no client; Weibo says no client is installed. */
	@Test
	public void shareCardToWechatAndWeibo() throws Exception {
		AppServer server = AppServer.start();
		Activity main = click(click(home("13800000151"), R.id.rlMyself), R.id.rlMyReward);
		String link = "http://www.cards.example/share/?i=" + server.userField("13800000151", "eid") + "&t=e";
		int size = server.log().size();
		for (int choice : new int[] {R.id.share_layout_1, R.id.share_layout_2}) {
			dialog().findViewById(choice).performClick();
			Activity wx = open(main, SendToWXActivity.class);
			assertTrue(wx.isFinishing() && link.equals(wx.getIntent().getStringExtra("wx_share_url")));
			click(main, R.id.rlMyReward);
		}
		waitFor(() -> server.log().subList(size, server.log().size()).contains("statistic/report_oper_event"));
		dialog().findViewById(R.id.share_layout_3).performClick();
		assertTrue(open(main, WeiboShareActivity.class).isFinishing());
		assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
	}

	/** The add-friend popup of the Me tab and of the Message tab opens scan, radar and my QR code. */
	@Test
	public void addFriendPopupOpensItsScreens() throws Exception {
		Activity main = home("13800000211");
		int[] entries = {R.id.llAddByOcr, R.id.llAddByRadar, R.id.llAddByQrCode};
		Class<?>[] screens = {QrScanActivity.class, RadarExchangeActivity.class, MyQrCodeActivity.class};
		for (int tab : new int[] {R.id.rlMyself, R.id.rlMessage}) {
			tap(click(main, tab), tab == R.id.rlMyself ? MyFragment.class : ConversationFragment.class, tab == R.id.rlMyself ? R.id.ivAddFriends : R.id.ll_addFriends);
			for (int i = 0; i < 3; i++) {
				popup(entries[i]);
				assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}
}
