/*
 * Builds and shows the share dialogs for feed items. Callers go through shareByType, or through
 * showShareDialogWrapBean, which first copies a DynamicDetailsBean into a DynamicBean; type 8 gets
 * the activity dialog and every other type the general one. Both dialogs come from initDialog, and
 * each button forwards to IShareBtnClick, sends through ShareUtil to the wx or weibo paths, or
 * just dismisses. Card (6) and news (7) payloads go through shareToWxWeibo, and cached thumbnails
 * are read from the image loader's disk cache. showShareYunMoFangDialog is a separate entry that
 * returns typed text to the listener.
 */
package com.valnetec.yunpian.app.dynamic.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.dynamic.http.bean.BaseBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCardShareBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicDetailsBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicNewsShareBean;
import com.valnetec.yunpian.app.dynamic.http.utils.DeviceUtil;
import com.valnetec.yunpian.app.share.IShareBtnClick;
import com.valnetec.yunpian.app.share.ShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class DynamicShareUtil {
	/**
	 * Copies only the fields the share dialogs read. fedid comes from the argument, not the
	 * details bean, and bitmap starts null so the dialogs either fill it in or go without it.
	 */
	public static void showShareDialogWrapBean(DynamicDetailsBean dynamicBean, final Context context,
								   final IShareBtnClick clickListener, int fedid) {

		DynamicBean bean = new DynamicBean();
		bean.type = dynamicBean.type;
		bean.avatar = dynamicBean.avatar;
		bean.extraObj = dynamicBean.extraObj;
		bean.feedinfo = dynamicBean.feedinfo;
		bean.fedid = fedid;
		bean.name = dynamicBean.name;
		bean.text = dynamicBean.text;
		bean.activity = dynamicBean.activity;
		bean.bitmap = null;
		shareByType(bean, context, clickListener);
	}

	public static void shareByType(DynamicBean bean, Context context, IShareBtnClick clickListener){
		// The activity dialog reads the activity's title, content and primary image, so type 8
		// takes its own path.
		if (bean.type == 8) {
			showHdShareDialog(bean, context, clickListener);
		} else {
			showShareDialog(bean, context, clickListener);
		}
	}

	/**
	 * Each share dialog uses this layout: pinned to the bottom, stretched to full width and as
	 * tall as its content. The caller attaches the button listeners after this returns.
	 */
	private static Dialog initDialog( Context context) {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dynamic_dialog_share_layout);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	/**
	 * 活动类型的分享弹窗
	 * @param context
	 */
	private static void showHdShareDialog(final DynamicBean dynamicBean, final Context context,
										  final IShareBtnClick clickListener) {
		// With no activity attached, no dialog is shown at all.
		if (dynamicBean.activity != null) {

			final Dialog dialog = initDialog(context);

			dialog.findViewById(R.id.share_yunmofang_tv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							clickListener.onShareBtnClick(arg0, dynamicBean);
							dialog.dismiss();
						}

					});

			final int fedId = dynamicBean.fedid;
			final String title = dynamicBean.activity.title;
			final String content = dynamicBean.activity.content;

			// The thumbnail bytes are read once, when the dialog is built, and both wx buttons
			// reuse them; the decoded bitmap is stored on the bean for the weibo button, which
			// reads dynamicBean.bitmap at click time. If the image is not in the disk cache,
			// bitmapByte is null and bean.bitmap keeps its previous value.
			final byte[] bitmapByte = getBitmapByteByCache(context, dynamicBean.activity.primary_image);
			if (bitmapByte != null) {
				dynamicBean.bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
			}
			dialog.findViewById(R.id.share_wx_friend_circle_tv).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Same link and payload as the next button; only the wxType argument
							// differs, 1 here and 0 there.
							ShareUtil.sendWxShareByType("http://www.share-site.example/app/?c=activity&m=index&feedid="
									+ fedId, title, content, bitmapByte, 1,
									context, 7);
							dialog.dismiss();
						}

					});

			dialog.findViewById(R.id.share_wx_friend_tv).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

							ShareUtil.sendWxShareByType("http://www.share-site.example/app/?c=activity&m=index&feedid="
									+ fedId, title, content, bitmapByte, 0,
									context, 7);
							dialog.dismiss();
						}

					});

			dialog.findViewById(R.id.share_sina_tv).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The weibo text is title:content;link with the feed id, and the image
							// is the bitmap decoded above, if any.
							ShareUtil
									.startWeiboShare(
											context,
											title
													+ ":"
													+ content
													+ ";http://www.share-site.example/app/?c=activity&m=index&feedid="
													+ dynamicBean.fedid,
											dynamicBean.bitmap);
							dialog.dismiss();
						}
					});

			dialog.findViewById(R.id.cancel_btn).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							dialog.dismiss();
						}
					});

			dialog.show();
		}

	}

	private static void showShareDialog(final DynamicBean dynamicBean, final Context context,
										final IShareBtnClick clickListener) {
		// Looks for a card (6) or news (7) payload, either on the item itself or, for type 4, on
		// the wrapped feedinfo; type stays -1 and baseBean null when neither exists.
		BaseBean baseBean = null;
		int type = -1;
		if ((dynamicBean.type == 6 || dynamicBean.type == 7) && dynamicBean.extraObj != null) {
			type = dynamicBean.type;
			baseBean = dynamicBean.extraObj;
		} else if (dynamicBean.type == 4 && dynamicBean.feedinfo != null
				&& (dynamicBean.feedinfo.type == 6 || dynamicBean.feedinfo.type == 7)
				&& dynamicBean.feedinfo.extraObj != null) {
			type = dynamicBean.feedinfo.type;
			baseBean = dynamicBean.feedinfo.extraObj;
		}
		final BaseBean final_Bean = baseBean;
		final int final_type = type;
		// Strips the red font markup from the item's own text, so <font color='red'>Hi</font> all
		// becomes Hi all. Only the top-level fallback uses it; the feedinfo branches use
		// feedinfo.textCharSequence as is.
		final String replaceText = dynamicBean.text.replace("<font color='red'>", "").replace("</font>", "");
		final Dialog dialog = initDialog(context);

		dialog.findViewById(R.id.share_yunmofang_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						clickListener.onShareBtnClick(arg0, dynamicBean);
						dialog.dismiss();
					}
				});

		dialog.findViewById(R.id.share_wx_friend_circle_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// Every platform button repeats this three-way choice: a found payload
						// goes to shareToWxWeibo, otherwise a type 4 item shares its wrapped feed,
						// otherwise the item itself is shared as name:text with no thumbnail.
						if (final_Bean != null && final_type != -1) {
							shareToWxWeibo(context, final_Bean, final_type, 1, "wx");
						} else if (dynamicBean.type == 4
								&& dynamicBean.feedinfo != null) {
							ShareUtil.sendWxShare("http://www.share-site.example/app/?c=activity&m=index&feedid="
									+ dynamicBean.feedinfo.fedid,
									dynamicBean.feedinfo.name + ":"
											+ dynamicBean.feedinfo.textCharSequence, null, 1, context);
						} else {
							ShareUtil.sendWxShare("http://www.share-site.example/app/?c=activity&m=index&feedid="
									+ dynamicBean.fedid,
									dynamicBean.name + ":"
											+ replaceText, null, 1, context);
						}
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.share_wx_friend_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						if (final_Bean != null && final_type != -1) {
							shareToWxWeibo(context, final_Bean, final_type, 0, "wx");
						} else if (dynamicBean.type == 4
								&& dynamicBean.feedinfo != null) {
							ShareUtil.sendWxShare("http://www.share-site.example/app/?c=activity&m=index&feedid="
									+ dynamicBean.feedinfo.fedid,
									dynamicBean.feedinfo.name + ":"
											+ dynamicBean.feedinfo.textCharSequence, null, 0, context);
						} else {
							ShareUtil.sendWxShare("http://www.share-site.example/app/?c=activity&m=index&feedid="
									+ dynamicBean.fedid,
									dynamicBean.name + ":"
											+ replaceText, null, 0, context);
						}
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.share_sina_tv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						if (final_Bean != null && final_type != -1) {
							// Weibo also passes wxType 0, but shareToWxWeibo uses wxType only for
							// the wx tag.
							shareToWxWeibo(context, final_Bean, final_type, 0, "weibo");
						} else if (dynamicBean.type == 4
								&& dynamicBean.feedinfo != null) {
							// Weibo text is name:text;link with that feed's id, and the image is
							// the matching bean's bitmap field, which may be null.
							ShareUtil.startWeiboShare(context,
									dynamicBean.feedinfo.name
											+ ":"
											+ dynamicBean.feedinfo.textCharSequence
											+ ";http://www.share-site.example/app/?c=activity&m=index&feedid="
											+ dynamicBean.feedinfo.fedid,
									dynamicBean.feedinfo.bitmap);
						} else {
							ShareUtil.startWeiboShare(context,
									dynamicBean.name
											+ ":"
											+ replaceText
											+ ";http://www.share-site.example/app/?c=activity&m=index&feedid="
											+ dynamicBean.fedid,
									dynamicBean.bitmap);
						}
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dialog.dismiss();
					}
				});

		dialog.show();
	}



	/**
	 * Takes either a DynamicBean or, for anything else, casts to DynamicDetailsBean. It shows a
	 * dialog that previews the item next to a text box, and the confirm button hands the typed
	 * text and the target feed id to the listener.
	 */
	public static void showShareYunMoFangDialog(Object dynamicBean,
												final Context context,
												final IShareBtnClick clickListener,
												int fedid) {
		if (dynamicBean != null) {
			// Slots hold 0 the type, 1 the name, 2 the description, 3 the avatar, 4 the feed id as
			// text; a type 4 item fills slots 1 to 4 from its wrapped feedinfo. Only slots 1 to 4
			// are read below.
			final String[] shareArray = new String[5];
			if (dynamicBean instanceof DynamicBean) {
				DynamicBean bean = (DynamicBean) dynamicBean;
				if (bean.type == 4 && bean.feedinfo != null) {
					shareArray[0] = "" + bean.type;
					shareArray[1] = bean.feedinfo.name;
					// Activity items (type 8) describe themselves with activity.content instead of
					// text; in this branch both have the red font markup stripped.
					if (bean.feedinfo.type == 8) {
						shareArray[2] = bean.feedinfo.activity.content
								.replace("<font color='red'>", "").replace(
										"</font>", "");
					} else {
						shareArray[2] = bean.feedinfo.text.replace(
								"<font color='red'>", "")
								.replace("</font>", "");
					}
					shareArray[3] = bean.feedinfo.avatar;
					shareArray[4] = bean.feedinfo.fedid + "";
				} else {
					shareArray[0] = "" + bean.type;
					shareArray[1] = bean.name;
					if (bean.type == 8) {
						shareArray[2] = bean.activity.content.replace(
								"<font color='red'>", "").replace("</font>", "");
					} else {

						shareArray[2] = bean.text.replace("<font color='red'>",
								"").replace("</font>", "");
					}
					shareArray[3] = bean.avatar;
					shareArray[4] = bean.fedid + "";
				}
			} else {
				// Unlike the DynamicBean branch, text here is used without stripping the font
				// markup, and a non-type-4 item takes its feed id from the fedid argument.
				DynamicDetailsBean bean = (DynamicDetailsBean) dynamicBean;
				if (bean.type == 4) {
					shareArray[0] = "" + bean.type;
					shareArray[1] = bean.feedinfo.name;
					if (bean.feedinfo.type == 8) {
						shareArray[2] = bean.feedinfo.activity.content;
					} else {
						shareArray[2] = bean.feedinfo.text;
					}
					shareArray[3] = bean.feedinfo.avatar;
					shareArray[4] = bean.feedinfo.fedid + "";
				} else {
					shareArray[0] = "" + bean.type;
					shareArray[1] = bean.name;
					if (bean.type == 8) {
						shareArray[2] = bean.activity.content;
					} else {
						shareArray[2] = bean.text;
					}
					shareArray[3] = bean.avatar;
					shareArray[4] = fedid + "";
				}
			}
			final AlertDialog alertDialog = new AlertDialog.Builder(context)
					.create();
			alertDialog.setCanceledOnTouchOutside(true);
			// The dialog is shown first; its window is then resized and given the content view, so
			// the layout is applied to the already-shown window rather than through the builder.
			alertDialog.show();
			Window window = alertDialog.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			// Offsets the window by y = -100 and sets the width to the first value of
			// getScreenSize divided by 1.1, truncated: 1080 gives 981.
			layoutParams.y = -100;
			layoutParams.width = (int) (DeviceUtil.getScreenSize(context)[0] / 1.1);

			window.setAttributes(layoutParams);
			window.setContentView(R.layout.dynamic_share_yunmofang_dialog);
			// 清除这两个标志，弹窗中的输入框才能弹出软键盘
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			((TextView) window.findViewById(R.id.dynamic_share_name_tv))
					.setText(shareArray[1]);
			((TextView) window.findViewById(R.id.dynamic_share_description_tv))
					.setText(shareArray[2]);

			ImageLoader.getInstance().displayImage(shareArray[3], (ImageView)window.findViewById(R.id.dynamic_share_avatar_iv));

			final EditText dynamicShareTextEt = (EditText) window.findViewById(R.id.dynamic_share_text_et);

			window.findViewById(R.id.dialog_share_button1).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});

			window.findViewById(R.id.dialog_share_button2).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The three-argument onShareBtnClick receives the typed text, which
							// may be empty, and slot 4, the feed id chosen above.
							clickListener.onShareBtnClick(v, dynamicShareTextEt
									.getText().toString(), shareArray[4]);
							alertDialog.dismiss();

						}

					});
		}
	}

	/**
	 * Sends a card or news payload to wx or weibo depending on tag; a null payload or any type
	 * other than 6 or 7 does nothing. wxType reaches only the wx calls.
	 */
	private static void shareToWxWeibo(Context context, BaseBean baseBean, int type, int wxType, String tag) {
		if (baseBean != null) {
			final byte[] bitmapByte;
			if (type == 7) {
				// 新闻类型
				DynamicNewsShareBean newsBean = (DynamicNewsShareBean) baseBean;
				// Built the same way as getBitmapByteByCache, but the unscaled shareBitmap is kept
				// because the weibo branch sends it instead of the 150x150 bytes.
				File shareFile = ImageLoader.getInstance().getDiscCache().get(newsBean.newsImageURL);
				Bitmap shareBitmap = null;
				if (shareFile.exists()) {
					shareBitmap = ShareUtil.extractThumbNail(shareFile.getAbsolutePath());
				}
				if (shareBitmap != null) {
					Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap,
							150, 150, true);
					bitmapByte = ShareUtil.bmpToByteArray(thumbBmp, true);

				} else {
					bitmapByte = null;
				}
				if ("wx".equals(tag)) {
					ShareUtil.sendWxShareByType(newsBean.newsURL,
							newsBean.newsTitle, bitmapByte, wxType, context, 6);
				} else if ("weibo".equals(tag)) {
					ShareUtil.startWeiboShare(context, newsBean.newsTitle + ";" + newsBean.newsURL, shareBitmap);
				}
			} else if (type == 6) {
				// 名片类型
				DynamicCardShareBean cardBean = (DynamicCardShareBean) baseBean;
				bitmapByte = getBitmapByteByCache(context, cardBean.cardImageURL);
				int myId = YunPianApplication.getApplication().getAccount().getUserId();
				// A missing job or company becomes an empty string, so a job X with no company
				// gives des as X followed by a newline.
				String company = cardBean.cardCompany == null ? "" : cardBean.cardCompany;
				String position = cardBean.cardJob == null ? "" : cardBean.cardJob;
				String des = position + "\n" + company;
				// The current user's own card and someone else's card take different wx arguments
				// (cardName, an empty string and 4, versus the sharer's primary-card name,
				// cardName and 5) and different weibo text.
				if (myId == cardBean.cardOwnerID) {
					if ("wx".equals(tag)) {
						ShareUtil.startWxShare(context,
								ShareUtil.getCardShareUrl(cardBean.cardID), cardBean.cardName,
								"", des, 4, wxType, bitmapByte);
					} else if ("weibo".equals(tag)) {
						// Weibo gets the app launcher icon instead of the card thumbnail, and the
						// bitmap is recycled as soon as the call returns.
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
						ShareUtil.startWeiboShare(context, ShareUtil.getShareContent(cardBean.cardID),bitmap);
						bitmap.recycle();
					}
				} else {
					if ("wx".equals(tag)) {
						Card card = YunPianApplication.getApplication().getAccount().getPrimaryCard(YunPianApplication.getApplication());
						// Falls back to an empty name when the account has no primary card.
						String myName = "";
						if (card != null) {
							myName = card.getName();
						}
						ShareUtil.startWxShare(context,
										ShareUtil.getCardShareUrl(cardBean.cardID), myName,
										cardBean.cardName, des, 5, wxType, bitmapByte);
					} else if ("weibo".equals(tag)) {
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher);
						ShareUtil.startWeiboShare(context,
								ShareUtil.getOtherShareContent(context, cardBean.cardID, cardBean.cardName),bitmap);
						bitmap.recycle();
					}
				}
			}
		}
	}

	/**
	 * Returns the disk-cached image for url as a 150x150 thumbnail byte array. It returns null
	 * when url is null or empty, when the cache file does not exist, or when extractThumbNail
	 * gives null. The intermediate bitmap is recycled once the bytes are made.
	 */
	public static byte[] getBitmapByteByCache(Context context, String url) {
		byte[] bitmapByte = null;
		Bitmap shareBitmap = null;
		if (!TextUtils.isEmpty(url)) {
			File shareFile = ImageLoader.getInstance().getDiscCache().get(url);
			if (shareFile.exists()) {
				shareBitmap = ShareUtil.extractThumbNail(shareFile.getAbsolutePath());
			}
			if (shareBitmap != null) {
				Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 150,
						150, true);
				bitmapByte = ShareUtil.bmpToByteArray(thumbBmp, true);
				shareBitmap.recycle();
			}

		}
		return bitmapByte;
	}

}
