/*
 * A collection of independent static helpers for the screens. They cover toasts that are safe from
 * any thread, connectivity checks, image loading through Picasso or Universal Image Loader with an
 * initial drawn from a name as fallback, regex validators and md5, time helpers, blocking Retrofit
 * calls for invite SMS and card upload, and TalkingData wrappers. Most helpers take the
 * application context from YunPianApplication. The image overloads all meet in load(), and both
 * invite-SMS helpers share requestPrivateSms().
 */
package com.valnetec.yunpian.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.RequestCreator;
import com.tendcloud.tenddata.TCAgent;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.SplashActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.cardexchange.ShareCardActivity;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.cardholder.Entry;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.CardBundleObject;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.network.ResponseBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import retrofit.RetrofitError;

/**
 * Helpers shared by the screens: toasts, network state, image loading, validators and statistics.
 */
public class CommonUtil {

	/** Background of the avatars drawn from a name when there is no picture. */
	public static final int COLOR_HEAD_BACKGROUND = 0xFF4FA3E0;

	/**
	 * Resolves the string through the application context, then uses the String overload.
	 */
	public static void showToast(int resId, int duration) {
		showToast(YunPianApplication.getApplication().getString(resId), duration);
	}

	/** Safe from any thread: the toast is shown on the main thread. */
	public static void showToast(final String text, final int duration) {
		// The toast code is wrapped in a Runnable so the same code can either run directly or be
		// posted.
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(YunPianApplication.getApplication(), text, duration).show();
			}
		};
		// On the main thread the toast is shown at once. On any other thread it is posted to a
		// main-looper Handler, because a Toast needs a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	public static boolean isNetworkAvailable() {
		// Passes no tip, so this overload never shows a toast.
		return isNetworkAvailable(YunPianApplication.getApplication(), null);
	}

	/** A non-null tip is toasted when there is no connection. */
	public static boolean isNetworkAvailable(Context context, String tip) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both end up as null info,
		// which means offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean available = info != null && info.isConnected();
		if (!available && tip != null) {
			showToast(tip, Toast.LENGTH_SHORT);
		}
		return available;
	}

	/**
	 * Same result as isNetworkAvailable().
	 */
	public static boolean isOnline() {
		return isNetworkAvailable();
	}

	/** "connect_wifi", "connect_mobile", or null without a connection. */
	public static String getNetworkConnType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		// Every connected type other than Wi-Fi reports "connect_mobile", including ethernet.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "connect_wifi" : "connect_mobile";
	}

	// ---- images ----

	/** Loads url (a web address or a local file path) into the view; with no url, name's initial is drawn. */
	public static void loadImage(ImageView iv, String url, String name) {
		// A width and height of 0 mean no resize in load().
		loadImage(iv, url, name, 0, 0);
	}

	public static void loadImage(ImageView iv, String url, String name, int width, int height) {
		// A rotation of 0 means the image is not rotated.
		load(iv, url, name, width, height, R.drawable.default_image, 0);
	}

	/** Universal-image-loader with the caller's options; resId shows while loading and on failure. */
	public static void loadImage(ImageView iv, String url, int resId, DisplayImageOptions options) {
		// An empty or null url shows resId directly and never reaches ImageLoader.
		if (TextUtils.isEmpty(url)) {
			iv.setImageResource(resId);
			return;
		}
		// The caller's options are copied into a new builder. The three image settings that follow
		// override whatever those options held.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		if (options != null) {
			builder.cloneFrom(options);
		}
		ImageLoader.getInstance().displayImage(url, iv, builder
				.showImageOnLoading(resId).showImageOnFail(resId).showImageForEmptyUri(resId).build());
	}

	/**
	 * Behaves exactly like loadImage with the same arguments.
	 */
	public static void loadImageHasLocal(ImageView iv, String url, int resId, DisplayImageOptions options) {
		loadImage(iv, url, resId, options);
	}

	public static void loadInfoImage(ImageView iv, String url) {
		// No name is passed, so a missing or failed image shows default_image.
		load(iv, url, null, 0, 0, R.drawable.default_image, 0);
	}

	public static void loadAvatar(ImageView iv, String url, String name) {
		loadAvatar(iv, url, name, R.drawable.ic_userphoto_default);
	}

	public static void loadAvatar(ImageView iv, String url, String name, int defaultRes) {
		// With a name, its drawn initial replaces defaultRes as both placeholder and fallback.
		load(iv, url, name, 0, 0, defaultRes, 0);
	}

	public static void setHeadImage(ImageView iv, String url, String name) {
		loadAvatar(iv, url, name);
	}

	public static void setHeadImageFromServer(ImageView iv, String url) {
		// No name is passed, so a missing avatar falls back to ic_userphoto_default.
		loadAvatar(iv, url, null);
	}

	public static void setCardImage(ImageView iv, String url) {
		setCardImage(iv, url, 0f);
	}

	public static void setCardImage(ImageView iv, String url, float rotation) {
		// Card images have no name fallback; rotation is in degrees and applied by Picasso.
		load(iv, url, null, 0, 0, R.drawable.default_image, rotation);
	}

	public static void setComIcon(ImageView iv, String url) {
		setComIcon(iv, url, 0, 0);
	}

	public static void setComIcon(ImageView iv, String url, int width, int height) {
		// A width and height above 0 crop the icon to that size.
		load(iv, url, null, width, height, R.drawable.ic_com_image_default, 0);
	}

	/** Drops the cached copy of url, so the next load fetches it again. */
	public static void clearImgCache(String url) {
		if (!TextUtils.isEmpty(url)) {
			// Uses Picasso's invalidate on the shared client; an empty url is ignored.
			PicassoClient.client().invalidate(url);
		}
	}

	/**
	 * All Picasso loads pass through here. Null views are ignored. The name's initial, when there
	 * is one, takes priority over defaultRes as both placeholder and error image.
	 */
	private static void load(ImageView iv, String url, String name, int width, int height, int defaultRes, float rotation) {
		if (iv == null) {
			return;
		}
		BitmapDrawable nameDrawable = null;
		// Only the last character of the name is drawn; "Alex" gives "x". Names that contain a dot
		// get no drawn initial.
		if (!TextUtils.isEmpty(name) && !name.contains(".")) {
			nameDrawable = new BitmapDrawable(iv.getResources(),
					convertText2Bitmap(100, 100, COLOR_HEAD_BACKGROUND, name.substring(name.length() - 1)));
		}
		// Without a url nothing is requested; the drawn initial or defaultRes is set directly.
		if (TextUtils.isEmpty(url)) {
			if (nameDrawable != null) {
				iv.setImageDrawable(nameDrawable);
			} else {
				iv.setImageResource(defaultRes);
			}
			return;
		}
		// A url starting with "/" is loaded as a local file. Anything else goes to Picasso as a
		// url string.
		RequestCreator request = url.startsWith("/") ? PicassoClient.client().load(new File(url))
				: PicassoClient.client().load(url);
		if (nameDrawable != null) {
			// The same drawable serves as placeholder and error image, so a failed load leaves the
			// placeholder's look.
			request.placeholder(nameDrawable).error(nameDrawable);
		} else {
			request.placeholder(defaultRes).error(defaultRes);
		}
		// Both sizes must be positive. Picasso allows centerCrop only after resize, so the two
		// always go together.
		if (width > 0 && height > 0) {
			request.resize(width, height).centerCrop();
		}
		if (rotation != 0) {
			request.rotate(rotation);
		}
		request.into(iv);
	}

	/** A square-ish bitmap of the given colour with text centred in white. */
	public static Bitmap convertText2Bitmap(int width, int height, int color, String text) {
		// The whole bitmap is filled with color first, so empty text still gives a plain coloured
		// square.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(color);
		if (!TextUtils.isEmpty(text)) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			// The text is half the bitmap height: 50px on a 100px bitmap.
			paint.setTextSize(height / 2f);
			paint.setTextAlign(Paint.Align.CENTER);
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			// CENTER alignment centres x. The baseline is set below the middle by half the glyph
			// height: for height 100 and glyph bounds 36 tall, the baseline sits at 68.
			canvas.drawText(text, width / 2f, height / 2f + bounds.height() / 2f, paint);
		}
		return bitmap;
	}

	/** A file name for a freshly edited avatar. */
	public static String generateTempAvatarName() {
		// The name is unique per millisecond.
		return "avatar_" + System.currentTimeMillis() + ".jpg";
	}

	// ---- navigation ----

	public static void redirectToSplash(Activity activity) {
		redirectToSplash(false, activity);
	}

	/** Restarts the app from the splash screen, closing the screens above it. */
	public static void redirectToSplash(boolean isDelay, Activity activity) {
		// ARG_IS_DELAY tells the splash screen whether to wait.
		Intent intent = new Intent(activity, SplashActivity.class);
		intent.putExtra(SplashActivity.ARG_IS_DELAY, isDelay);
		// CLEAR_TASK with NEW_TASK removes every activity in the task, so Back cannot return to
		// the old screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	// ---- text and validation ----

	public static String md5(String src) {
		return md5(src, 32);
	}

	/** Lower-case hex md5 of src, cut to len characters (at most 32). */
	public static String md5(String src, int len) {
		try {
			// The 16-byte digest is taken over the UTF-8 bytes of src.
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0-255, and %02x pads to two digits:
				// byte 0x0a becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			// len is capped at 32, so md5(s, 16) gives the first 16 hex characters. A negative len
			// makes substring throw, and that throw is wrapped below.
			return sb.substring(0, Math.min(len, 32));
		} catch (Exception e) {
			// Any failure, including a null src, is rethrown as an unchecked
			// IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** Mainland mobile numbers: 11 digits starting with 1 and 3-9. */
	public static boolean isMobile(String str) {
		// The whole string must match. "13800138000" passes, while "12800138000" and
		// "+8613800138000" fail.
		return str != null && str.matches("1[3-9]\\d{9}");
	}

	public static boolean checkPasswordLength(String pwd) {
		// Only the length is checked: at least 6 characters of any kind.
		return pwd != null && pwd.length() >= 6;
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isUrl(String str) {
		// The scheme is optional but the host needs a dot: "example.com:8080/a" passes and
		// "localhost" fails.
		return str != null && Pattern.compile("^(https?://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?$",
				Pattern.CASE_INSENSITIVE).matcher(str).matches();
	}

	public static boolean isNumber(String str) {
		// Only ASCII digits match; an empty string, a sign or a decimal point fails.
		return str != null && str.matches("\\d+");
	}

	public static boolean isUsername(String str) {
		// Accepts letters, digits, underscore and CJK ideographs U+4E00 to U+9FA5; an empty string
		// fails.
		return str != null && str.matches("[a-zA-Z0-9_\\u4e00-\\u9fa5]+");
	}

	public static boolean isLetterOrChinese(String str) {
		return str != null && str.matches("[a-zA-Z\\u4e00-\\u9fa5]+");
	}

	/**
	 * Focusable-in-touch-mode is needed, because in touch mode requestFocus fails without it.
	 */
	public static void requestFocus(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
	}

	/** Shows an edit field's hint only while it has no focus. */
	public static final View.OnFocusChangeListener myOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!(v instanceof EditText)) {
				return;
			}
			EditText et = (EditText) v;
			if (hasFocus) {
				// The hint is saved in the tag before it is cleared, so it can be restored when
				// focus leaves.
				et.setTag(et.getHint());
				et.setHint("");
			} else if (et.getTag() instanceof CharSequence) {
				et.setHint((CharSequence) et.getTag());
			}
		}
	};

	// ---- time ----

	public static String getCurrentTimeStamp() {
		// Locale.CHINA fixes the digit style; the time is in the device's default zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** Epoch seconds of hour:minute, days after today. */
	public static int getTimesnight(int minute, int days, int hour) {
		Calendar cal = Calendar.getInstance();
		// Adding days carries over into the next month or year as needed.
		cal.add(Calendar.DAY_OF_MONTH, days);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return (int) (cal.getTimeInMillis() / 1000);
	}

	// ---- results ----

	/** False for no result or a token code (40001-40003) that logged the user out. */
	public static boolean baseResultProc(ResponseBean.BaseResult result) {
		// The whole check is delegated to AccountManager.checkToken.
		return AccountManager.checkToken(result);
	}

	/** The same check for the replies of the older BaseApiService interfaces. */
	public static boolean baseResultProc(BaseApiService.BaseResult result) {
		// A null reply is false without any token check.
		if (result == null) {
			return false;
		}
		// Only result_code is copied into a new-style bean, so the token check sees the same code.
		ResponseBean.BaseResult r = new ResponseBean.BaseResult();
		r.result_code = result.result_code;
		return baseResultProc(r);
	}

	// ---- SMS ----

	public static String getVerifyCode(String smsBody, int codeLength) {
		// A null body gives null; anything else is searched by SMSUtil for a code of codeLength.
		return smsBody == null ? null : SMSUtil.findVerifyCode(smsBody, codeLength);
	}

	public static String sendSms(String mobile, String content) {
		return SMSUtil.sendSMSDirectly(mobile, content);
	}

	/** Opens the SMS app for the ';'-separated numbers with body filled in. */
	public static void sendSMS(Context context, String mobiles, String body) {
		// The numbers go into the smsto: uri. shareCardSMS passes "", which leaves the recipient
		// empty.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobiles));
		intent.putExtra("sms_body", body);
		// Starting an activity from a non-Activity context needs NEW_TASK on Android.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void shareCardSMS(Context context, String content) {
		sendSMS(context, "", content);
	}

	/** Blocking: asks the server for the invite text of the card and hands it to func. */
	public static void getInviteSmsContent(String cardId, String mobile, ShareCardActivity.InviteSmsFunc func) {
		// requestPrivateSms returns null on a network error, a failed token check or a non-zero
		// code; each of these is reported to func as (false, null).
		BaseApiService.PrivateSmsInfo info = requestPrivateSms(cardId, mobile);
		if (info == null) {
			func.GetSmsContent(false, null);
			return;
		}
		// On success func receives a one-element list holding the server's text.
		ArrayList<String> contents = new ArrayList<String>();
		contents.add(info.content);
		func.GetSmsContent(true, contents);
	}

	/** Blocking: sends the server's invite text for the card to mobile; returns the user id the server holds for mobile, 0 on failure. */
	public static int sendPrivateInvateSms(String cardId, String mobile) {
		BaseApiService.PrivateSmsInfo info = requestPrivateSms(cardId, mobile);
		if (info == null) {
			return 0;
		}
		// The invite_sms_head string goes before the server's text, and the result is sent through
		// SMSUtil.sendSMSDirectly.
		sendSms(mobile, YunPianApplication.getApplication().getString(R.string.invite_sms_head) + info.content);
		return info.user_id;
	}

	private static BaseApiService.PrivateSmsInfo requestPrivateSms(String cardId, String mobile) {
		try {
			// A synchronous Retrofit call, so callers must run it off the main thread.
			BaseApiService.PrivateSmsInfo info = RemoteApiService.getSpreadInterface().send_private_sms(cardId, mobile);
			// The token check runs first, so a null reply is rejected before result_code is read.
			return baseResultProc(info) && info.result_code == 0 ? info : null;
		} catch (RetrofitError e) {
			LogUtil.e("send_private_sms failed: " + e);
			return null;
		}
	}

	// ---- cards ----

	/** The cursor's cards keyed 0..n-1, the primary card first. */
	public static SparseArray<Card> extractMyCard(Cursor cursor) {
		ArrayList<Card> cards = Card.extract_card(cursor);
		for (int i = 0; i < cards.size(); i++) {
			// The first card with primary flag 1 moves to index 0 and the rest keep their order:
			// [A, B, P, C] becomes [P, A, B, C].
			if (1 == cards.get(i).getPrimaryFlag()) {
				cards.add(0, cards.remove(i));
				break;
			}
		}
		// Keys are contiguous from 0, in list order.
		SparseArray<Card> result = new SparseArray<Card>();
		for (int i = 0; i < cards.size(); i++) {
			result.put(i, cards.get(i));
		}
		return result;
	}

	/** Blocking: uploads a card made for someone else (head item and entries) under the logged-in user. */
	public static boolean pushOriginalCard(Card card) {
		// The head item goes first, followed by each entry's item in order.
		ArrayList<CardBundleObject> bundle = new ArrayList<CardBundleObject>();
		bundle.add(new CardBundleObject(card.getHeadCardItem()));
		for (Entry entry : card.getAllEntries()) {
			bundle.add(new CardBundleObject(entry.getCardItem()));
		}
		try {
			int userId = YunPianApplication.getApplication().getAccount().getUserId();
			BaseApiService.BaseResult result = RemoteApiService.getCardInterface().pushOriginalCard(bundle, userId);
			// True only when the token check passes and result_code is 0; a Retrofit error gives
			// false.
			return baseResultProc(result) && result.result_code == 0;
		} catch (RetrofitError e) {
			LogUtil.e("pushOriginalCard failed: " + e);
			return false;
		}
	}

	// ---- misc ----

	/** A failed copy is logged; the callers go on with the destination path. */
	public static void copy(File src, File dest) {
		// Each close runs in its own finally, so out and then in are closed even when the copy
		// throws. Every IOException is logged and swallowed, which can leave a partial dest.
		try {
			FileInputStream in = new FileInputStream(src);
			try {
				FileOutputStream out = new FileOutputStream(dest);
				try {
					FileUtil.copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LogUtil.e("copy " + src + " to " + dest + " failed: " + e);
		}
	}

	/** Logs each card item row the uri points at. */
	public static void printCardItem(Uri uri) {
		if (uri == null) {
			return;
		}
		// All columns are queried with no selection; a null cursor ends the method.
		Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				StringBuilder sb = new StringBuilder(uri.toString());
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Each row becomes one log line of column=value pairs after the uri.
					sb.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
				}
				LogUtil.d(sb.toString());
			}
		} finally {
			// Closed in finally, so a failing read does not leave the cursor open.
			cursor.close();
		}
	}

	@SuppressWarnings("deprecation")
	public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
		view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}

	/** className: the full class name of the service. */
	public static boolean isServiceRun(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. On newer Android versions this list is
		// limited to the app's own services.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			// Only an exact match of the full class name counts.
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	// ---- TalkingData ----

	public static void tcOnEvent(Context context, String eventId) {
		// These methods pass straight through to TCAgent with the same arguments.
		TCAgent.onEvent(context, eventId);
	}

	public static void tcOnEvent(Context context, String eventId, String label) {
		TCAgent.onEvent(context, eventId, label);
	}

	/**
	 * Page start and page end are paired by the page string, so both calls should pass the same
	 * value.
	 */
	public static void tcOnpageStart(Context context, String page) {
		TCAgent.onPageStart(context, page);
	}

	public static void tcOnpageEnd(Context context, String page) {
		TCAgent.onPageEnd(context, page);
	}

	/**
	 * Session timing: call this from an Activity's onResume and tcOnPause from its onPause.
	 */
	public static void tcOnResume(Activity activity) {
		TCAgent.onResume(activity);
	}

	public static void tcOnPause(Activity activity) {
		TCAgent.onPause(activity);
	}
}
