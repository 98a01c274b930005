package com.valnetec.yunpian.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnetec.yunpian.app.activity.cardexchange.AddFriendRequestActivity;
import com.valnetec.yunpian.app.activity.cardexchange.QrScanActivity;
import com.valnetec.yunpian.app.activity.cardexchange.RadarExchangeActivity;
import com.valnetec.yunpian.app.activity.cardexchange.RadarExchangeDetailActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.dao.UserBehaviorCountDao;
import com.valnetec.yunpian.app.fragment.MyFragment;
import com.valnetec.yunpian.app.map.RptLocation;
import com.valnetec.yunpian.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;
import java.util.Arrays;

import localserver.AppServer;
import localserver.FriendCalls;

import static com.valnetec.yunpian.app.StartApp.call;
import static com.valnetec.yunpian.app.StartApp.open;
import static com.valnetec.yunpian.app.StartApp.click;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card exchange, push and background jobs against the server replacement, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeJobsTest {

	/** Me (张三) and the other user (王五, 云片物流); logs me in; returns Home. */
	private static Activity home(String mobile, String other) throws Exception {
		AppServer server = AppServer.start();
		server.addUser(mobile, "pass1234", "张三", "云片科技");
		server.addUser(other, "pass1234", "王五", "云片物流");
		return StartApp.logIn(StartApp.toLogin(), mobile);
	}

	/** Me tab, add-friend popup, the entry given. */
	private static Activity addFriend(Activity main, int entry) {
		click(main, R.id.rlMyself);
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof MyFragment) {
				f.getView().findViewById(R.id.ivAddFriends).performClick();
			}
		}
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return main;
	}

	/** An NV21 preview frame of the camera's size: white, with the QR of the text in it when given. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] f = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(f, (byte) 0xff);
		int side = Math.min(size.width, size.height) - 20;
		BitMatrix qr = text == null ? new BitMatrix(side) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				f[(y + 10) * size.width + x + 10] = qr.get(x, y) ? 0 : f[0];
			}
		}
		return f;
	}

	/** A frame without a code keeps scanning; the QR of another user's card link opens that user's card. */
	@Test
	public void scanQrOpensCard() throws Exception {
		AppServer server = AppServer.start();
		Activity scan = open(addFriend(home("13719000011", "13719000012"), R.id.llAddByOcr), QrScanActivity.class);
		// the camera's surface gets ready, as the system tells the preview; it goes and comes back when the screen
		// goes to the background and returns
		SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(R.id.flCameraPreview)).getChildAt(0);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
			c.surfaceDestroyed(preview.getHolder());
			c.surfaceCreated(preview.getHolder());
		}
		Field f = preview.getClass().getDeclaredField("mCamera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(preview);
		int size = server.log().size();
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertFalse(shadowOf(camera).isReleased());
		String link = "http://www.qrcard.example/card/?i=" + server.userField("13719000012", "eid") + "&t=q";
		shadowOf(camera).invokePreviewCallback(frame(camera, link));
		Activity card = open(scan, CardDetailActivity.class);
		assertTrue(server.log().subList(size, server.log().size()).contains("exchange/get_qr_scan_result"));
		TextView b = (TextView) card.findViewById(R.id.btnOper);
		waitFor(() -> StartApp.texts(card.getWindow().getDecorView()).contains("云片物流") && b.isShown());
		assertEquals("递送名片", b.getText().toString());
	}

	/** Two phones 100 m apart run the radar at the same time and find each other; the list sends a friend request. */
	@Test
	public void radarFindsUserNearby() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity main = home("13719000021", "13719000022");
		JsonObject login = call("c=auth&m=login&username=13719000022&password=" + AppServer.md5("pass1234"));
		String ask = "c=exchange&m=get_radar_result&latitude=31.2304&longitude=121.4737&scan_id=1&eid="
				+ login.get("eid").getAsString() + "&token=" + login.get("token").getAsString();
		assertEquals(0, call(ask).getAsJsonArray("discover_items").size());
		// this phone's position, from the location service the system binds the radar screen to
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2313);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		Intent bind = new Intent(app, RptLocation.class);
		shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), Robolectric.buildService(RptLocation.class, bind).create().get().onBind(bind));
		addFriend(main, R.id.llAddByRadar);
		ActivityController<RadarExchangeActivity> radar = Robolectric.buildActivity(RadarExchangeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		TextView found = (TextView) radar.get().findViewById(R.id.tvSearchedInfo);
		// the other phone keeps asking too, and finds me
		waitFor(() -> call(ask).toString().contains("张三") && found.isShown()
				&& found.getText().toString().replace('\u00a0', ' ').equals("已找到 1 个商友"));
		Activity shown = open(StartApp.follow(click(radar.get(), R.id.tvScanResult)), RadarExchangeDetailActivity.class);
		radar.pause().stop().destroy();
		// turning the phone keeps the list
		Activity list = StartApp.recreate(shown);
		ListView rows = (ListView) list.findViewById(R.id.lvResults);
		waitFor(() -> rows.getChildCount() == 1);
		assertTrue(StartApp.texts(rows.getChildAt(0)).containsAll(Arrays.asList("王五", "云片物流")));
		Activity request = open(click(list, R.id.btnRcvCard), AddFriendRequestActivity.class);
		((EditText) request.findViewById(R.id.etEditContent)).setText("雷达上见");
		click(request, R.id.tvRightBtn);
		waitFor(() -> FriendCalls.requestsFrom("13719000021").equals(Arrays.asList("王五:雷达上见")));
	}

	/** A custom push message shows its dialog while the app is in front; opening a push notification opens Home. */
	@Test
	public void pushMessageAndNotification() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity main = home("13719000031", "13719000032");
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "今晚八点商友聚会").putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing() && StartApp.texts(d.getWindow().getDecorView()).contains("今晚八点商友聚会"));
		d.findViewById(R.id.xmv_btn).performClick();
		assertFalse(d.isShowing());
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1}"));
		Activity top = StartApp.follow(main);
		assertTrue(top != main && top instanceof MainActivity);
	}

	/** The launch reports its event to the server and keeps the report time; the behaviour service counts a tab click. */
	@Test
	public void behaviourCounted() throws Exception {
		AppServer server = AppServer.start();
		click(home("13719000041", "13719000042"), R.id.rlMessage);
		int me = YunPianApplication.getApplication().getAccount().getUserId();
		waitFor(() -> new UserBehaviorCountDao().getNeedUploadedUserBehaviors(me) != null && AppUtil.getValueByUIdAndType(me, 14) > 0);
		assertEquals(8, new UserBehaviorCountDao().getNeedUploadedUserBehaviors(me).get(0).getType());
		assertTrue(server.log().contains("statistic/report_oper_event"));
	}
}
