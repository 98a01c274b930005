/*
 * Helpers for a card detail screen. They size a card template view from container or screen
 * dimensions and rescale the margins, image sizes and text sizes of a card's descendant views
 * against fixed reference dimensions. They also fill or hide value/label text view pairs and
 * attach click actions to card fields. addOnClickListener picks a listener by click type; the
 * listener either starts the in-app search or map activity, or hands off to the system through
 * callPhone, sendSMSByOs, exploreWeb or sendEmail. Phone and SMS values holding several
 * space-separated numbers are split by resolveValue and offered in a choice dialog. All state is
 * static, and mCardTemplatePara is filled once when the class loads.
 */
package com.valnetec.yunpian.app.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.activity.detail.GeoMapActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CardDetailUtil {
    private static final String TAG = CardDetailUtil.class.getSimpleName();

    public static final int INVALIDE_RES_ID = -1;

    /**
     * Click types understood by addOnClickListener; CLICK_TYPE_NULL has no case of its own there,
     * so it reaches the default branch and no listener is attached.
     */
    public static final int CLICK_TYPE_NULL = 0;
    public static final int CLICK_TYPE_SEARCH = 1;
    public static final int CLICK_TYPE_MAP = 2;
    public static final int CLICK_TYPE_WEBSITE = 3;
    public static final int CLICK_TYPE_MAIL = 4;
    public static final int CLICK_TYPE_CALL = 5;
    public static final int CLICK_TYPE_SMS = 6;
    public static final int CLICK_TYPE_PHONE = 7;

    /**
     * Maps template names to a factor; LinkedHashMap keeps iteration in the order the static block
     * below inserts them.
     */
    public final static Map <String, Double> mCardTemplatePara = new LinkedHashMap <String, Double>();

    static {
        mCardTemplatePara.put("template_100_001", 0.55);
        mCardTemplatePara.put("template_100_002", 0.55);
        mCardTemplatePara.put("template_100_003", 0.55);
        mCardTemplatePara.put("template_100_004", 0.55);
        mCardTemplatePara.put("template_100_005", 0.55);
    }

    /**
     * Item labels for the CLICK_TYPE_PHONE dialog; the chosen item is matched back with equals
     * against these same fields, so the dialog items and the dispatch always agree.
     */
    private static String SMS_TYPE = "发短信";
    private static String CALL_TYPE = "打电话";

    /**
     * Fits the template into the container height minus its own vertical margins, makes the width
     * 0.618 of that height, and centres it horizontally by splitting the leftover screen width
     * into equal side margins.
     */
    public static void setLayoutParams(RelativeLayout templateView, float contianerHeight,
                                       float screenWidth, float density) {

        // The cast requires templateView to sit directly inside a LinearLayout; any other parent
        // gives a ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) templateView
                .getLayoutParams();
        Log.i(TAG, "contianerHeight=" + contianerHeight);
        // Example: container 1000 with top and bottom margins of 20 each gives height 960, width
        // 593.28 (stored as 593), and on a 1080-wide screen side margins of (1080 - 593.28) / 2 =
        // 243.
        float new_height = contianerHeight - layoutParams.bottomMargin - layoutParams.topMargin;
        float new_width = (float)(new_height * 0.618);
        layoutParams.width = (int) new_width;
        layoutParams.height = (int) new_height;
        Log.i(TAG, "new_width=" + new_width + "--new_height" + new_height + "screenWidth=" + screenWidth);

        // If the computed width exceeds screenWidth, this margin goes negative.
        int horizentalMargin = (int) ((screenWidth - new_width) / 2);
        layoutParams.leftMargin = horizentalMargin;
        layoutParams.rightMargin = horizentalMargin;
        templateView.setLayoutParams(layoutParams);
    }

    public static void setHorizontalLayoutParams(RelativeLayout templateView, float screenWidth, float screenHeight) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) templateView
                .getLayoutParams();
        layoutParams.height = (int) screenHeight;
        // The width is taken from the already truncated int height, so a screen height of 1000.9
        // yields height 1000 and width 618.
        layoutParams.width = (int) (layoutParams.height * 0.618);
        templateView.setLayoutParams(layoutParams);
    }

    /**
     * scale the child views' margins, sizes and text to the card's layout size
     */
    public static void setChildViews(LinearLayout cardView, DisplayMetrics metric) {

        ArrayList <View> allChildViews = null;

        // The view tag marks whether the card has already been through this method; a null tag
        // means first call, and the tag is then set so later calls take the other branch.
        boolean isFirstLoad = false;
        if (null == cardView.getTag()) {
            isFirstLoad = true;
            cardView.setTag(1);
        }

        // On later calls only the subtree under R.id.card_content is rescaled, so views outside it
        // keep the size from the first pass.
        if (!isFirstLoad) {
            LinearLayout contentLayout = (LinearLayout) cardView
                    .findViewById(R.id.card_content);
            allChildViews = getAllChildrenBFS(contentLayout);
        } else {
            allChildViews = getAllChildrenBFS(cardView);
        }

        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();

        // Horizontal and vertical factors are taken against 772 and 466. Example: a card 386 wide
        // and 233 high gives scale 0.5 and verticalScale 0.5.
        float scale = layoutParams.width / 772.0F;
        float verticalScale = layoutParams.height / 466.0F;

        Log.d(TAG, "layoutParams.width" + layoutParams.width + " layoutParams.height" + layoutParams.height);
        Log.d(TAG, "scale=" + scale + " verticalScale" + verticalScale + "screenWidth=" +
                metric.widthPixels);

        // Each value is multiplied in place from its current setting, so on a later call the
        // content views are scaled again on top of the earlier result.
        for (View child : allChildViews) {


            // Only the RelativeLayout itself is skipped; its descendants were already collected by
            // the breadth-first walk and are still processed.
            if (child instanceof RelativeLayout) {
                continue;
            }

            // Every child reached here must carry MarginLayoutParams, otherwise the cast throws.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child
                    .getLayoutParams();

            if (child instanceof LinearLayout) {
                params.bottomMargin = (int) (params.bottomMargin * verticalScale);
                child.setLayoutParams(params);
            } else if (child instanceof ImageView) {
                // Images are kept square: only the height follows verticalScale and the width is
                // copied from it.
                params.height = (int) (params.height * verticalScale);
                params.width = params.height;
                params.leftMargin = (int) (params.leftMargin * scale);
                params.rightMargin = (int) (params.rightMargin * scale);
                params.topMargin = (int) (params.topMargin * verticalScale);
                params.bottomMargin = (int) (params.bottomMargin * verticalScale);
                child.setLayoutParams(params);
            } else if (child instanceof TextView) {
                params.leftMargin = (int) (params.leftMargin * scale);
                params.rightMargin = (int) (params.rightMargin * scale);

                params.topMargin = (int) (params.topMargin * verticalScale);
                params.bottomMargin = (int) (params.bottomMargin * verticalScale);
                child.setLayoutParams(params);

                TextView childTextView = (TextView) child;
                // getTextSize returns pixels; dividing by density and then scaling by
                // verticalScale gives the new sp size. Example: 32 px at density 2 with
                // verticalScale 0.5 becomes 8 sp.
                childTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                        childTextView.getTextSize() / metric.density * verticalScale);
            }

        }

    }

    /**
     * Returns v followed by all of its descendants in level order, parents always before their
     * children; a non-ViewGroup v yields a list holding only v.
     */
    public static ArrayList <View> getAllChildrenBFS(View v) {
        ArrayList <View> visited = new ArrayList <View>();
        ArrayList <View> unvisited = new ArrayList <View>();
        unvisited.add(v);

        while (!unvisited.isEmpty()) {
            // Taking from the front and appending children at the back makes the list act as a
            // FIFO queue, which gives the breadth-first order.
            View child = unvisited.remove(0);
            visited.add(child);
            if (!(child instanceof ViewGroup)) continue;
            ViewGroup group = (ViewGroup) child;
            final int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) unvisited.add(group.getChildAt(i));
        }

        return visited;
    }

    /**
     * unused; adds v once again for every child
     */
    @SuppressWarnings("unused")
    private static ArrayList <View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList <View> viewArrayList = new ArrayList <View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList <View> result = new ArrayList <View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {

            View child = vg.getChildAt(i);

            ArrayList <View> viewArrayList = new ArrayList <View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * Shows value in the text view and its label when value has non-whitespace content, and hides
     * both otherwise. The label is optional, and if textViewID is not found in cardView nothing is
     * changed at all.
     */
    public static void bindDataToTextView(FrameLayout cardView, int textViewID, int labelID,
                                          String value, int color) {
        TextView target = (TextView) cardView.findViewById(textViewID);
        if (null != target) {

            target.setTextColor(color);

            TextView label = (TextView) cardView.findViewById(labelID);

            // A null, empty or whitespace-only value counts as absent, so "   " hides the pair.
            if (null != value && value.trim().length() != 0) {

                if (null != label) {
                    label.setVisibility(View.VISIBLE);
                    label.setTextColor(color);
                }

                target.setVisibility(View.VISIBLE);
                target.setText(value);
            } else {
                // The hidden label is still recoloured so it already matches if a later call shows
                // it.
                if (null != label) {
                    label.setVisibility(View.GONE);
                    label.setTextColor(color);
                }
                target.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits on single spaces and always returns at least one entry. "a b" gives [a, b].
     * Consecutive or trailing spaces yield no empty strings.
     */
    private static ArrayList<String> resolveValue(final String value){
        ArrayList<String> list = new ArrayList<String>();
        String subString = value;
        int index = 0;
        int start = subString.indexOf(" ");
        // Trace for "12  34": the first cut gives "12"; the next cut is empty and skipped; the
        // loop ends with "34" left over, which is added after the loop, giving [12, 34].
        while (-1 != start ) {
            String resolve = subString.substring(0, start);
            Log.d(TAG, "resolveValue: resolve:" + resolve + ";");
            if (!resolve.isEmpty()) {
                list.add(index++, resolve);
            }
            subString = subString.substring(start + 1, subString.length());
            start = subString.indexOf(" ");
        }
        Log.d(TAG, "resolveValue: subString:" + subString + ";");
        // The remainder is added when non-empty, or when nothing was collected so that the result
        // has an entry.
        if (!subString.isEmpty() || list.isEmpty()) {
            list.add(index++, subString);
        }
        return list;
    }

    /**
     * Attaches one click action to target according to clickType and makes target visible only
     * when a listener was actually set. In every early return and in the default branch, target's
     * visibility and listener stay as they were.
     */
    public static void addOnClickListener(final Context context, final Card cardData,
                                          final View target, final int clickType,
                                          final String value) {

        // When getHolder() and getOwner() compare equal with ==, no action is attached.
        if(cardData.getHolder() == cardData.getOwner())
        {
            return;
        }

        // A blank value or a null target also attaches nothing.
        if (null == value || value.trim().length() == 0 || target == null ) {
            return;
        }

        View.OnClickListener clickListener = null;
        switch (clickType) {
            case CLICK_TYPE_SEARCH:
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "OnClickListener:" + value);
                        Intent webViewIntent = new Intent();
                        webViewIntent.setClass(context, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(WebViewActivity.SEARCH_CONTENT, value);
                        webViewIntent.putExtras(bundle);
                        context.startActivity(webViewIntent);
                    }
                };
                break;
            case CLICK_TYPE_MAP:
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "CLICK_TYPE_MAP");
                        Intent mapIntent = new Intent();
                        mapIntent.setClass(context, GeoMapActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(GeoMapActivity.ADDR_INFO, value);
                        mapIntent.putExtras(bundle);
                        context.startActivity(mapIntent);
                    }
                };
                break;
            case CLICK_TYPE_WEBSITE:
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exploreWeb(context, value);
                    }
                };
                break;
            case CLICK_TYPE_MAIL:
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendEmail(context, value);
                    }
                };
                break;
            case CLICK_TYPE_CALL: {
                final ArrayList<String> phones = resolveValue(value);
                // resolveValue always returns at least one entry, so this branch means two or more
                // numbers, and the user picks one from a dialog.
                if (1 != phones.size()) {
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(context).setTitle("亲，请您选择电话号码").setItems(phones.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callPhone(context, phones.get(which));
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", null).show();
                        }
                    };
                } else {
                    // With a single entry the whole original value is dialled, not the split
                    // token. So " 123" is passed with its leading space.
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callPhone(context, value);
                        }
                    };
                }
                break;
            }
            case CLICK_TYPE_SMS: {
                // Same split as the call case: two or more numbers open a chooser, a single one
                // sends to the whole value.
                final ArrayList<String> mobiles = resolveValue(value);
                if (1 != mobiles.size()) {
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(context).setTitle("亲，请您选择电话号码").setItems(mobiles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendSMSByOs(context, mobiles.get(which));
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("取消", null).show();
                        }
                    };
                } else {
                    clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendSMSByOs(context, value);
                        }
                    };
                }
                break;
            }
            case CLICK_TYPE_PHONE: {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The user chooses between SMS and call for the same value; the value is
                        // not split here.
                        final String[] types = {SMS_TYPE, CALL_TYPE};
                        new AlertDialog.Builder(context).setTitle("亲，请您选择操作方式")
                                .setItems(types
                                        , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (types[which].equals(SMS_TYPE)) {
                                            sendSMSByOs(context, value);
                                        } else if (types[which].equals(CALL_TYPE)) {
                                            callPhone(context, value);
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                };
                break;
            }
            default:
                Log.d(TAG, "addOnClickListener: clickType ERROR " + clickType);
                break;
        }

        // The default branch leaves clickListener null, so unknown click types leave target
        // untouched.
        if (null != clickListener) {
            target.setVisibility(View.VISIBLE);
            target.setOnClickListener(clickListener);
        }
    }

    public static void callPhone(Context context, final String mobile) {
        if (null != mobile) {
            // ACTION_CALL places the call directly instead of opening the dialer, which Android
            // permits only when the app holds the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
            context.startActivity(intent);
        }
    }

    public static void sendSMSByOs(Context context, final String mobile) {
        if (null != mobile) {
            // The smsto scheme opens an SMS composer addressed to mobile without sending anything
            // by itself.
            Uri uri = Uri.parse("smsto:" + mobile);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            context.startActivity(intent);
        }
    }

    public static void exploreWeb(Context context, final String url) {
        if (null != url) {
            String header = "http://";
            String s = url;
            // prefix a scheme only when the address has none
            if (!url.startsWith(header) && !url.startsWith("https://")) {
                s = header + url;
            }
            Intent intent = new Intent();
            // This action string is the same value as Intent.ACTION_VIEW, so the system picks a
            // handler for the URI, normally a browser.
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(s);
            intent.setData(content_url);
            context.startActivity(intent);
        }
    }

    public static void sendEmail(Context context, final String to) {
        if (null != to) {
            Intent email = new Intent(Intent.ACTION_SEND);

            // The message/rfc822 type limits the handlers to mail apps. EXTRA_EMAIL expects a
            // String array of recipients, and createChooser shows the app picker on every call.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
            context.startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
        }
    }
}
