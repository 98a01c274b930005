package com.valnetec.yunpian.app;

import android.app.Activity;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnetec.yunpian.app.activity.cardexchange.QrScanActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.fragment.MyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import localserver.AppServer;

import static com.valnetec.yunpian.app.StartApp.click;
import static com.valnetec.yunpian.app.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card exchange, push and background jobs against the server replacement, each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeJobsTest {

	private static Activity open(Activity top, Class<?> screen) throws Exception {
		top = StartApp.await(top, screen);
		assertEquals(screen, top.getClass());
		return top;
	}

	/** Me (张三) and the other user (王五, 云片物流); logs me in; returns Home. */
	private static Activity home(String mobile, String other) throws Exception {
		AppServer server = AppServer.start();
		server.addUser(mobile, "pass1234", "张三", "云片科技");
		server.addUser(other, "pass1234", "王五", "云片物流");
		Activity login = StartApp.toLogin();
		((EditText) login.findViewById(R.id.etInputUserName)).setText(mobile);
		((EditText) login.findViewById(R.id.etInputUserPwd)).setText("pass1234");
		return open(click(login, R.id.btnLogin), MainActivity.class);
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

	/** J22: a frame without a code keeps scanning; the QR of another user's card link (as J14 shows it) opens that user's card. */
	@Test
	public void scanQrOpensCard() throws Exception {
		AppServer server = AppServer.start();
		Activity scan = open(addFriend(home("13719000011", "13719000012"), R.id.llAddByOcr), QrScanActivity.class);
		// the camera's surface gets ready, as the system tells the preview
		SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(R.id.flCameraPreview)).getChildAt(0);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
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
		assertEquals("exchange/get_qr_scan_result", server.log().get(size));
		TextView b = (TextView) card.findViewById(R.id.btnOper);
		waitFor(() -> StartApp.texts(card.getWindow().getDecorView()).contains("云片物流") && b.isShown());
		assertEquals("递送名片", b.getText().toString());
	}
}
