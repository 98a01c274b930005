/*
 * Static helpers for sharing card links and articles, with no state of their own. They build share
 * text ending in a card URL and launch the system chooser, an email chooser, or the Weibo and
 * WeChat share activities. Arguments reach those activities as Bundle extras. The class also
 * prepares image data: it decodes scaled thumbnails, compresses JPEGs to about 30 KB, and
 * downloads raw bytes from a URL. Two share dialogs report taps back through IShareBtnClick.
 */
package com.valnetec.yunpian.app.share;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.dynamic.http.utils.DeviceUtil;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.information.InfoInterface;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ShareUtil {

    /**
     * ARG_TEXT and ARG_BITMAP are the Bundle keys under which startWeiboShare passes the text and
     * the optional bitmap to WeiboShareActivity.
     */
    public static final String ARG_TEXT = "text";

    public static final String ARG_BITMAP = "bitmap";

    /**
     * Sends plain text through the system chooser, so any app that accepts text/plain can take it.
     */
    public static void share(Context context, String content) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * imgPath goes through Uri.parse, so a bare file path becomes a URI with no scheme.
     */
    public static void share(Context context, String content, final String imgPath) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // The same text also goes under "sms_body", the key that messaging apps read for the
        // message body.
        shareIntent.putExtra("sms_body", content);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgPath));
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Returns the name on the account's primary card, or null when the account has no primary
     * card.
     */
    public static String getOwnerName() {
        Card c = YunPianApplication.getApplication().getAccount().getPrimaryCard(YunPianApplication.getApplication());
        return c != null ? c.getName() : null;
    }

    public static String getShareContent(String id) {
        StringBuilder builder = new StringBuilder();
        // If getOwnerName returns null, string concatenation writes the literal text "null" before
        // the phrase.
        builder.append(getOwnerName() + "分享了自己的名片 ");
        builder.append("随我一起云魔方，人脉互动，网聚资本，让商务更简单！").append(getCardShareUrl(id));

        return builder.toString();
    }

    /**
     * 某人为XX分享了名片
     * 
     * @param id
     * @return
     */
    public static String getOtherShareContent(Context context, String id, String companyName) {
        StringBuilder builder = new StringBuilder();
        // card_share_other_title is a format string whose placeholder receives companyName. The
        // owner name comes first, then a space separates the title from the slogan and link.
        builder.append(getOwnerName()+String.format(context.getString(R.string.card_share_other_title), companyName) + " ");
        builder.append("随我一起云魔方，人脉互动，网聚资本，让商务更简单！").append(getCardShareUrl(id));

        return builder.toString();
    }

    /**
     * id is appended as given, with no URL encoding. This URL ends both share texts and the email
     * body.
     */
    public static String getCardShareUrl(String id) {
        return "http://www.cards.example/share/?i=" + id + "&t=e";
    }

    public static void shareByEmail(Context context, String id) {
        Intent data = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to email apps. The subject names the owner,
        // and the body is the slogan followed by the card link.
        data.setType("message/rfc822");
        data.putExtra(Intent.EXTRA_SUBJECT, getOwnerName() + "分享了自己的名片");
        data.putExtra(Intent.EXTRA_TEXT, "随我一起云魔方，人脉互动，网聚资本，让商务更简单！" + getCardShareUrl(id));
        context.startActivity(Intent.createChooser(data, "请选择邮件发送软件"));
    }

    /**
     * Text-only Weibo share, the same as passing a null bitmap.
     */
    public static void startWeiboShare(Context context, String text) {
        startWeiboShare(context, text, null);
    }

    public static void startWeiboShare(Context context, String text, Bitmap bitmap) {
        // Null or empty text starts nothing.
        if (!TextUtils.isEmpty(text)) {
            Intent intent = new Intent(context, WeiboShareActivity.class);
            Bundle args = new Bundle();
            // 超过微博的上限
            int length = DisplayUtil.getStringLength(text) / 2;
            if (length > 140) {
                // The text from the last ';' to the end is kept whole, and only the part before it
                // is shortened. Example: a measured length of 160 with a tail measuring 30 gives
                // keepLength 110, so the head is cut to 110 characters and the tail is appended.
                final int index = text.lastIndexOf(";");
                if (index > 0) {
                    String urlStr = text.substring(index, text.length());
                    int urlLength = DisplayUtil.getStringLength(urlStr) / 2;
                    int keepLength = 140 - urlLength;
                    String contentStr = text.substring(0, index);
                    // When keepLength is 0 or less, the tail alone reaches the limit and the head
                    // is left uncut. The cut uses a character count taken from the halved measure.
                    if (DisplayUtil.getStringLength(contentStr) / 2 > keepLength && keepLength > 0) {
                        contentStr = contentStr.substring(0, keepLength);
                    }
                    text = contentStr + urlStr;
                } else {
                    // With no ';', or one only at index 0, the text is simply cut to its first 140
                    // characters.
                    text = text.substring(0, 140);
                }
            }
            args.putString(ARG_TEXT, text);
            // The bitmap is added as a Parcelable extra only when it is non-null.
            if (bitmap != null) {
                args.putParcelable(ARG_BITMAP, bitmap);
            }
            intent.putExtras(args);
            context.startActivity(intent);
        }
    }

    /**
     * 微信分享
     */
    @Deprecated
    public static void startWxShare(Context context, String id, String name, byte[] bitmap) {
        // Older entry point: it sends empty target name and description, share type 4 and flag 0.
        startWxShare(context, id, name, "", "", 4, 0, bitmap);
    }

    /**
     * Packs every argument into the Bundle keys under which SendToWXActivity receives them. The
     * bitmap key is left out when bitmap is null.
     */
    public static void startWxShare(Context context, String id, String name, String targetName,
            String description, int shareType, int flag, byte[] bitmap) {
        Intent intent = new Intent(context, SendToWXActivity.class);
        Bundle args = new Bundle();
        args.putInt("share_type", shareType);
        args.putString("wx_share_url", id);
        args.putString("wx_share_name", name);
        args.putString("wx_share_target_name", targetName);
        args.putString("wx_share_description", description);
        args.putInt("wx_share_flag", flag);
        if (bitmap != null) {
            args.putByteArray("wx_share_bitmap_byte", bitmap);
        }
        intent.putExtras(args);
        context.startActivity(intent);

    }

    public static void sendWxShare(String url, String description, byte[] bitmap, int flag, Context context) {
        // This shortcut uses share type 3.
        sendWxShareByType(url, description, bitmap, flag, context, 3);
    }

    public static void sendWxShareByType(String url, String description, byte[] bitmap, int flag, Context context, int Type) {
        // Fills in an empty title. Note that this overload takes (url, description, …) while the
        // next one takes (url, title, description, …).
        sendWxShareByType(url, "",description, bitmap, flag, context, Type);
    }

    /**
     * 发送到微信
     * 
     * @param url 链接地址
     * @param description
     * @param bitmap
     * @param flag 分享标志
     */
    public static void sendWxShareByType(String url, String title, String description, byte[] bitmap, int flag,
            Context context, int Type) {
        // Same extras as startWxShare, except a title replaces the name and target-name keys.
        Intent intent = new Intent(context, SendToWXActivity.class);
        Bundle args = new Bundle();
        args.putInt("share_type", Type);
        args.putString("wx_share_url", url);
        args.putString("wx_share_title", title);
        args.putString("wx_share_description", description);
        if (bitmap != null) {
            args.putByteArray("wx_share_bitmap_byte", bitmap);
        }
        args.putInt("wx_share_flag", flag);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Re-encodes as JPEG at 10 points lower quality until the whole-KB size is at most 30, under
     * 31744 bytes, or quality reaches 0. For example, 45 KB at 100 may become 28 KB at 80. bmp is recycled only after
     * the last compress, so it must not be used afterwards if needRecycle is true.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int percent = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, percent, output);
        // Each pass resets the stream, so toByteArray measures only the latest encoding. After the
        // pass at quality 0 the loop stops whatever the size.
        while (output.toByteArray().length / 1024 > 30 && percent > 0) {
            output.reset(); // 清空output
            percent -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, percent, output);// 按percent%压缩，把压缩后的数据存放到output中
        }
        if (needRecycle) {
            bmp.recycle();
        }
        // The bytes are copied from the stream, so they remain valid after bmp is recycled.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            // IO关闭异常
            e.printStackTrace();
        }

        return result;
    }

    public static Bitmap extractThumbNail(final String path) {
        return extractThumbNail(path, 100, 100);
    }

    /**
     * Note the parameter order: height comes before width.
     */
    public static Bitmap extractThumbNail(final String path, final int height, final int width) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap;
        try {
            // This first decode only fills outWidth and outHeight. It returns no pixels, and the
            // recycle check is just a guard.
            options.inJustDecodeBounds = true;

            Bitmap tmp = BitmapFactory.decodeFile(path, options);
            if (tmp != null) {
                tmp.recycle();
            }

            final double beY = options.outHeight * 1.0 / height;
            final double beX = options.outWidth * 1.0 / width;
            // The sample size is the larger of the two ratios, truncated. Example: a 400×300 image
            // asked for 100×100 gives beX 4.0 and beY 3.0, so inSampleSize is 4.
            options.inSampleSize = (int) (beY < beX ? beX : beY);

            // An image smaller than the request gives a ratio below 1, which is raised to 1. The
            // scaling step below may still enlarge it.
            if (options.inSampleSize <= 1) {
                options.inSampleSize = 1;
            }

            int newHeight = height;
            int newWidth = width;

            // The side with the larger ratio gets the requested size, and the other side keeps the
            // aspect ratio. For 400×300 the result is 100 wide and 100×300/400 = 75 high.
            if (beY < beX) {
                // beX > beY;
                newHeight = (int) (newWidth * 1.0 * options.outHeight / options.outWidth);

            } else {
                // beY > beX
                newWidth = (int) (newHeight * 1.0 * options.outWidth / options.outHeight);
            }

            options.inJustDecodeBounds = false;

            // If the full decode fails, null is returned.
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                final Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                if (bitmap2 != null) {
                    // The original is recycled only when a scaled copy exists to replace it.
                    bitmap.recycle();
                    bitmap = bitmap2;
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding yields null instead of an error.
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 获取网页"Bitmap"
     * 
     * @param url
     * @return
     */
    public static byte[] getHtmlByteArray(String url) {
        // Returns the raw response body for the URL, whatever its content type.
        URL htmlUrl = null;
        InputStream inStream = null;
        HttpURLConnection httpConnection = null;
        try {
            htmlUrl = new URL(url);
            URLConnection connection = htmlUrl.openConnection();
            httpConnection = (HttpURLConnection) connection;
            int responseCode = httpConnection.getResponseCode();
            // Any response other than 200 leaves inStream null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // With a null stream, inputStreamToByte catches the resulting NullPointerException and
        // returns null. So a failed request or an error page both come back as null.
        byte[] data = inputStreamToByte(inStream);
        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The connection is disconnected only after the stream has been closed.
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
        return data;
    }

    /**
     * InputStream转byte
     * 
     * @param is
     * @return byte[]
     */

    public static byte[] inputStreamToByte(InputStream is) {
        // Reads one byte at a time until -1. It does not close the stream passed in, and any
        // exception, including a null stream, makes it return null.
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 初始化分享dialog
     * 
     * @param layout
     * @param context
     * @param clickListener
     * @return
     */
    public static Dialog initShareDialog(int layout, Context context, final IShareBtnClick clickListener) {
        // The dialog is returned without being shown; the caller must call show().
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window sits at the bottom of the screen with full width and wraps its content
        // height.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // The layout passed in must contain share_layout_1 to share_layout_4 and btnCancel.
        // Otherwise findViewById returns null and setting the listener throws.
        final View shareLayout1 = dialog.findViewById(R.id.share_layout_1);
        shareLayout1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener gets only the tapped view, with no extra arguments, so it tells the
                // buttons apart by view. clickListener is called without a null check.
                clickListener.onShareBtnClick(shareLayout1);
                dialog.dismiss();
            }
        });

        final View shareLayout2 = dialog.findViewById(R.id.share_layout_2);
        shareLayout2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.onShareBtnClick(shareLayout2);
                dialog.dismiss();
            }
        });

        final View shareLayout3 = dialog.findViewById(R.id.share_layout_3);
        shareLayout3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.onShareBtnClick(shareLayout3);
                dialog.dismiss();
            }
        });

        final View shareLayout4 = dialog.findViewById(R.id.share_layout_4);
        shareLayout4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.onShareBtnClick(shareLayout4);
                dialog.dismiss();
            }
        });

        // Cancel only dismisses the dialog; the listener is not told.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        return dialog;
    }

    /**
     * A Card or an ArticleInfo fills the preview. Any other type leaves the layout's default
     * views, and a null obj shows no dialog.
     */
    public static void showShareYunMoFangDialog(final Object obj, final Context context, final IShareBtnClick clickListener, String tag) {
        if (obj == null) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCanceledOnTouchOutside(true);
        // The dialog is shown first, then its window is sized and given the content view.
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        // The width is the screen width divided by 1.1, so 1080 px gives 981 px.
        layoutParams.width = (int) (DeviceUtil.getScreenSize(context)[0].intValue() / 1.1);
        window.setAttributes(layoutParams);
        window.setContentView(R.layout.card_news_share_yunmofang_dialog);
        // Clearing these flags lets the EditText take focus and open the keyboard, and
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the dialog opens.
        window.clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if (obj instanceof Card) {
            // Null name, position or company fields are shown as empty text.
            Card myCard = (Card) obj;
            ((TextView) window.findViewById(R.id.card_news_share_name_tv)).setText(myCard.getName()==null?"":myCard.getName());
            ((TextView) window.findViewById(R.id.card_news_share_position)).setText(myCard.getPosition()==null?"":myCard.getPosition());
            ((TextView) window.findViewById(R.id.card_news_share_description_tv)).setText(myCard.getCompany()==null?"":myCard.getCompany());
            ImageLoader.getInstance().displayImage(myCard.getHeadImgUrl(),
                    (ImageView) window.findViewById(R.id.card_news_share_avatar_iv));
        } else if (obj instanceof InfoInterface.ArticleCategory.ArticleInfo) {
            InfoInterface.ArticleCategory.ArticleInfo info = (InfoInterface.ArticleCategory.ArticleInfo) obj;
            // For an article, the name and position rows are hidden and the title goes into the
            // description field.
            window.findViewById(R.id.card_news_share_name_tv).setVisibility(View.GONE);
            window.findViewById(R.id.card_news_share_position).setVisibility(View.GONE);
            ((TextView) window.findViewById(R.id.card_news_share_description_tv)).setText(info.title);
            ImageLoader.getInstance().displayImage(info.thumbnail_pic_s,
                    (ImageView) window.findViewById(R.id.card_news_share_avatar_iv));
        }
        // Only the "news" tag changes the dialog title; any other tag keeps the layout's title.
        if ("news".equals(tag)) {
            
            ((TextView) window.findViewById(R.id.card_news_share_title)).setText("新闻分享");
        }
        final EditText dynamicShareTextEt = (EditText) window.findViewById(R.id.card_news_share_text_et);
        // 取消
        window.findViewById(R.id.card_news_dialog_share_button1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // 确定
        window.findViewById(R.id.card_news_dialog_share_button2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String textStr = dynamicShareTextEt.getText().toString().trim();
                // The trimmed text is stored as the button's tag before the empty check, so the
                // tag is set even when the toast appears.
                v.setTag(textStr);
                // Empty input shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(textStr)) {
                    ToastUtil.showToast(context, "说两句吧");
                } else {
                    // A null listener is allowed here: the dialog just closes.
                    if (clickListener != null) {
                        clickListener.onShareBtnClick(v, textStr);
                    }
                    alertDialog.dismiss();
                }
            }
        });
    }
}
