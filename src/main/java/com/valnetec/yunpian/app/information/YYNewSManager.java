/*
 * Keeps a per-user news feed: it fetches news categories and subscriptions with Retrofit calls,
 * caches the subscribed categories as JSON in obscured preferences, and stores article batches
 * through YYNewsProvider, one row per user and time slot. Network results go back to callers
 * through EventBus, posted under the caller's classTag joined with a fixed suffix, so each
 * subscriber only receives its own replies. Time slots are 9:00 and 18:00 in GMT+8 from
 * getCalendarForNews: saveNewsToDb stamps rows with a slot, findLastData decides whether a fetch
 * is due, and alarmManagerTime schedules the next slot. initNewsData ties these together, loading
 * subscriptions when none are cached and otherwise starting YYNewsService when a refresh is due.
 */
package com.valnetec.yunpian.app.information;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.YYNewsProvider;
import com.valnetec.yunpian.app.entity.NewsCategoryChildEntity;
import com.valnetec.yunpian.app.entity.NewsCategoryEntity;
import com.valnetec.yunpian.app.entity.NewsDataEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.sync.InformationAlarmManager;
import com.valnetec.yunpian.app.util.ObscuredSharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class YYNewSManager {
    /**
     * Suffixes appended to a caller's classTag to form EventBus tags; a subscriber must register
     * for the same classTag plus suffix to get the result.
     */
    public static final String SUCCESS_TAG = "success_tag";
    public static final String FAILURE_TAG = "failureTag_tag";
    public static final String REFRESH = "YY_NEWS_REFRESH";

    public static final String CHILD_SUCCESS_TAG = "child_success_tag";
    public static final String CHILD_FAILURE_TAG = "child_failureTag_tag";
    public static final String SUB_SUCCESS_TAG = "sub_success_tag";
    public static final String SUB_FAILURE_TAG = "sub_failureTag_tag";

    /**
     * Suffix of the preferences key under which the subscribed child categories are cached; the
     * full key is the user id followed by this string.
     */
    public static final String YYNEWS_SUBSCRIBE_CHILD = "YYNEWS_SUBSCRIBE_CHILD";

    /**
     * Created when the class loads, so the application object must already exist by then;
     * getObscuredSf rebuilds it if the field has been set to null.
     */
    public static ObscuredSharedPreferences preferences = ObscuredSharedPreferences.getPrefs(YunPianApplication.getApplication(),
            "yunmofang",
            Context.MODE_PRIVATE);

    public static ObscuredSharedPreferences getObscuredSf() {
        if (preferences == null) {
            preferences = ObscuredSharedPreferences.getPrefs(YunPianApplication.getApplication(),
                    "yunmofang",
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Posts the category list under classTag + SUCCESS_TAG, or an empty list when the body or its
     * items are null or empty, so subscribers never receive null on success.
     */
    public static void getAllCategory(final String classTag) {

        RequestCallBack<ResponseBean.GetAllNewsCategoryResult> cb = new RequestCallBack<ResponseBean.GetAllNewsCategoryResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.GetAllNewsCategoryResult> call, Response<ResponseBean.GetAllNewsCategoryResult> response) {
                ResponseBean.GetAllNewsCategoryResult categoryData = response.body();

                if (categoryData != null && categoryData.category_items != null && !categoryData.category_items.isEmpty()) {
                    EventBus.getDefault().post(categoryData.category_items, classTag + SUCCESS_TAG);
                } else {
                    EventBus.getDefault().post(new ArrayList<NewsCategoryEntity>(), classTag + SUCCESS_TAG);
                }
            }

            @Override
            public void onFail(Call<ResponseBean.GetAllNewsCategoryResult> call, Throwable t) {
                // Transport failures post the Throwable itself, so failure subscribers must accept
                // a Throwable.
                EventBus.getDefault().post(t, classTag + FAILURE_TAG);
            }
        };

        RequestInterface.YyNewListInterface yyNewListInterface = RequestBuilder.getInstance().build(RequestInterface.YyNewListInterface.class);
        Call<ResponseBean.GetAllNewsCategoryResult> call = yyNewListInterface.getAllCategory(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);
    }

    /**
     * Sends the given list as the "content" field of the request body; the raw response body,
     * possibly null, is posted on success.
     */
    public static void setSubscribeCategory(ArrayList content, final String classTag) {
        RequestCallBack<ResponseBean.BaseResult> cb = new RequestCallBack<ResponseBean.BaseResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.BaseResult> call, Response<ResponseBean.BaseResult> response) {
                EventBus.getDefault().post(response.body(), classTag + SUB_SUCCESS_TAG);
            }

            @Override
            public void onFail(Call<ResponseBean.BaseResult> call, Throwable t) {
                EventBus.getDefault().post(t, classTag + SUB_FAILURE_TAG);
            }
        };


        RequestInterface.YyNewListInterface yyNewListInterface = RequestBuilder.getInstance().build(RequestInterface.YyNewListInterface.class);

        HashMap<String,Object> paraMap=new HashMap<>();
        paraMap.put("content",content);

        Call<ResponseBean.BaseResult> call = yyNewListInterface.setSubscribeCtegory(RequestBuilder.getInstance().buildBody(paraMap));
        call.enqueue(cb);
    }

    /**
     * A null classTag makes the call silent: the cache is still updated but nothing is posted,
     * which is how initNewsData uses it.
     */
    public static void getSubscribeCategory(final String classTag) {
        RequestCallBack<ResponseBean.GetAllNewsChildCategoryResult> cb = new RequestCallBack<ResponseBean.GetAllNewsChildCategoryResult>() {
            @Override
            public void onSuccess(Call<ResponseBean.GetAllNewsChildCategoryResult> call, Response<ResponseBean.GetAllNewsChildCategoryResult> response) {

                ArrayList<NewsCategoryChildEntity> data = new ArrayList<>();
                ResponseBean.GetAllNewsChildCategoryResult categoryData = response.body();
                if (categoryData != null && categoryData.category_items != null && !categoryData.category_items.isEmpty()) {
                    data.addAll(categoryData.category_items);
                    // Caching before initNewsData matters: initNewsData reads this cache, finds it
                    // non-empty and so does not request the categories again, which avoids a
                    // request loop.
                    toSaveData(categoryData, YYNEWS_SUBSCRIBE_CHILD);
                    initNewsData();
                }
                if(classTag!=null) {
                    EventBus.getDefault().post(data, classTag + CHILD_SUCCESS_TAG);
                }
            }

            @Override
            public void onFail(Call<ResponseBean.GetAllNewsChildCategoryResult> call, Throwable t) {
                if(classTag!=null) {
                    EventBus.getDefault().post(t, classTag + CHILD_FAILURE_TAG);
                }
            }
        };
        RequestInterface.YyNewListInterface yyNewListInterface = RequestBuilder.getInstance().build(RequestInterface.YyNewListInterface.class);
        Call<ResponseBean.GetAllNewsChildCategoryResult> call = yyNewListInterface.getSubscribeCategory(RequestBuilder.getInstance().buildBody(null));
        call.enqueue(cb);

    }

    /**
     * Serializes data with Gson and stores it under the current user id concatenated with type;
     * commit() writes synchronously, so a following read sees the value.
     */
    public static void toSaveData(Object data, String type) {
        Gson gson = new Gson();
        String json = gson.toJson(data);
        getObscuredSf().edit().putString(YunPianApplication.getApplication().getAccount().getUserId() + type, json).commit();
    }

    /**
     * Returns null when nothing is cached for the current user, so callers must check for null as
     * well as empty.
     */
    public static ArrayList<NewsCategoryChildEntity> getChildCategory() {
        ArrayList<NewsCategoryChildEntity> categoryList = null;
        String json = getObscuredSf().getString(YunPianApplication.getApplication().getAccount().getUserId() + YYNEWS_SUBSCRIBE_CHILD, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<ResponseBean.GetAllNewsChildCategoryResult>() {
            }.getType();
            ResponseBean.GetAllNewsChildCategoryResult categoryResult = gson.fromJson(json, type);
            categoryList = categoryResult.category_items;
        }

        return categoryList;
    }

    /**
     * Parse errors are caught and printed, and null is returned, so malformed JSON never
     * propagates an exception from here.
     */
    public static InfoInterface.ArticleCategory getArticles(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken<InfoInterface.ArticleCategory>() {
        }.getType();
        InfoInterface.ArticleCategory category = null;
        try {
            category = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return category;
    }

    public static String NewsToJson(ArrayList<InfoInterface.ArticleCategory.ArticleInfo> cacheList) {
        Gson gson = new Gson();
        String json = gson.toJson(cacheList);
        return json;
    }

    /**
     * Unlike getArticles this does not catch parse errors; a row with malformed json_data makes
     * getNewsList throw.
     */
    public static ArrayList<InfoInterface.ArticleCategory.ArticleInfo> getDbArticles(String json) {
        Gson gson = new Gson();
        Type type = new TypeToken< ArrayList<InfoInterface.ArticleCategory.ArticleInfo>>() {
        }.getType();
        ArrayList<InfoInterface.ArticleCategory.ArticleInfo> articleList = gson.fromJson(json, type);
        return articleList;
    }

    /**
     * Counts matching rows; a null cursor is treated as zero matches.
     */
    public static int getNewsByWhere(String where, String[] paras) {
        int i = 0;
        Cursor cursor = YunPianApplication.getApplication().
                getContentResolver().query(YYNewsProvider.CONTENT_URI,
                null, where, paras, null);
        if (cursor == null) {i =0;} else {
            i = cursor.getCount();
        cursor.close();}

        return i;
    }

    /**
     * Loads the current user's rows from the last 14 days, newest first, keeping only rows whose
     * stored article list holds exactly 5 entries and one row per create_time. When setRead is
     * true, each row still flagged 1 is marked read in the database.
     */
    public static ArrayList<NewsDataEntity> getNewsList( boolean setRead) {
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        ArrayList<NewsDataEntity> jsonList = new ArrayList<>();
        String[] paras = {"" + (userId)};
        // only entries created within the last 14 days
        final String NEW_INCOME_MSG = "user_id = ? and " + System.currentTimeMillis() + " - create_time < 1209600000";
        Cursor cursor = YunPianApplication.getApplication().
                getContentResolver().query(YYNewsProvider.CONTENT_URI,
                null, NEW_INCOME_MSG, paras, null);

        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                NewsDataEntity Data = new NewsDataEntity();
                Data.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
                Data.newsList = YYNewSManager.getDbArticles(cursor.getString(cursor.getColumnIndex("json_data")));
                Data.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                Data.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                Data.id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Rows with any other article count are dropped, so a partially filled batch never
                // reaches the list.
                if (Data.newsList != null && !Data.newsList.isEmpty() && Data.newsList.size() == 5)
                    jsonList.add(Data);
            }
            cursor.close();
        }
        if (!jsonList.isEmpty()) {
            Collections.sort(jsonList, new Comparator<NewsDataEntity>() {
                @Override
                public int compare(NewsDataEntity lhs, NewsDataEntity rhs) {
                    return String.valueOf(rhs.create_time).compareTo(String.valueOf(lhs.create_time));
                }
            });

            if (setRead) {
                for (NewsDataEntity Data : jsonList) {
                    if (Data.flag == 1) {
                        // Only the database row is changed; the entity in the returned list keeps
                        // flag 1.
                        updateNewsToDb(Data);
                    }
                }
            }

            // After sorting, rows with equal create_time sit next to each other, so comparing each
            // row with the last one kept removes duplicates; for times A, A, B only the first A
            // and B remain.
            NewsDataEntity cacheEntity = null;
            ArrayList<NewsDataEntity> realList = new ArrayList<>();
            for (NewsDataEntity each : jsonList) {
                if (cacheEntity == null || cacheEntity.create_time != each.create_time) {
                    cacheEntity = each;
                    realList.add(cacheEntity);
                }
            }
            jsonList = realList;
        }
        return jsonList;
    }


    /**
     * The order string carries "limit 0,1" so at most the newest row is read; returns its
     * create_time, or 0 when the user has no rows, which makes findLastData treat any current time
     * as stale.
     */
    public static long getNewsRefreshTime() {
        long time = 0;
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
         final String NEW_INCOME_MSG = "user_id = ? ";
        String[] paras = {"" + (userId)};
        String order="create_time desc limit 0,1";
        Cursor cursor = YunPianApplication.getApplication().
                getContentResolver().query(YYNewsProvider.CONTENT_URI,
                null, NEW_INCOME_MSG, paras, order);

        if (cursor != null) {
            try {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("create_time"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            cursor.close();
        }
        return time;
    }

    /**
     * True only when the newest row for the user still has flag 1; with no rows it returns false.
     */
    public static boolean getNewsHasNew() {
        boolean hasNew = false;
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        String[] paras = {"" + (userId)};
        final String NEW_INCOME_MSG = "user_id = ? ";
        String order="create_time desc limit 0,1";
        Cursor cursor = YunPianApplication.getApplication().
                getContentResolver().query(YYNewsProvider.CONTENT_URI,
                null, NEW_INCOME_MSG, paras, order);

        if (cursor != null) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {

                if (cursor.getInt(cursor.getColumnIndex("flag")) == 1) {
                    hasNew = true;
                } else {
                    hasNew = false;
                }
            }
            cursor.close();
        }
        return hasNew;
    }

    /**
     * Rounds the current time down to a slot: before 9:00 it becomes yesterday's 18:00, from 9:00
     * up to 18:00 it becomes today's 9:00, and from 18:00 on it becomes today's 18:00. For example
     * 7:30 gives yesterday 18:00 and 12:00 gives today 9:00.
     */
    public static void saveNewsToDb(String json) {

        long curMills = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTimeInMillis();
        long[] mills_9_18 = getCalendarForNews();
        if (mills_9_18[0] - curMills > 0) {
            curMills = mills_9_18[1] - 24 * 3600 * 1000;
        } else if (curMills >= mills_9_18[0] && mills_9_18[1] > curMills) {
            curMills = mills_9_18[0];
        } else {
            curMills = mills_9_18[1];
        }

        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        String[] paras = {"" + (userId), "" + (curMills)};
        final String NEW_INCOME_MSG = "user_id = ? and create_time = ?";
        // At most one row is inserted per user and slot; a second call in the same slot finds the
        // row and does nothing.
        final int total = getNewsByWhere(NEW_INCOME_MSG, paras);
        if (total == 0) {
            ContentValues newIncomes = new ContentValues();
            newIncomes.put("create_time", curMills);
            newIncomes.put("user_id", userId);
            // New rows start with flag 1, which getNewsHasNew reads as unread and
            // getNewsList(true) clears.
            newIncomes.put("flag", 1);
            newIncomes.put("microseconds", curMills);
            newIncomes.put("json_data", json);
            YunPianApplication.getApplication().getContentResolver().insert(YYNewsProvider.CONTENT_URI, newIncomes);
        }
    }

    public static boolean updateNewsToDb(NewsDataEntity Data) {
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        String[] paras = {Data.id + "", userId + ""};
        final String NEW_INCOME_MSG = "_id = ? and user_id = ? ";
        ContentValues values = new ContentValues();
        values.put("flag", 0);
        final int result = YunPianApplication.getApplication().
                getContentResolver().update(YYNewsProvider.CONTENT_URI, values, NEW_INCOME_MSG, paras);
        // Any result other than -1, including zero rows updated, is reported as success.
        if (result == -1) {

            return false;
        }
        return true;
    }

    /**
     * Returns today's 9:00 and 18:00 in GMT+8 as epoch milliseconds, index 0 and 1; callers
     * compare the current time against both.
     */
    public static long[] getCalendarForNews() {


        Calendar instance = Calendar.getInstance(Locale.CHINA);
        Calendar instance2 = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        instance2.set(Calendar.MINUTE, 0);
        instance2.set(Calendar.SECOND, 0);
        instance2.set(Calendar.MILLISECOND, 0);
        // today's 9:00 and 18:00 in GMT+8
        instance2.set(Calendar.HOUR_OF_DAY, 9);
        long[] mills = new long[2];
        mills[0] = instance2.getTimeInMillis();

        instance2.set(Calendar.HOUR_OF_DAY, 18);
        mills[1] = instance2.getTimeInMillis();
        return mills;
    }

    /**
     * Returns true when a new fetch is due. The allowed age of the newest row depends on the
     * current slot: 15 hours before 9:00, 9 hours from 9:00 to 18:00, and 6 hours after 18:00. For
     * example, at 20:00 with a row stamped 18:00 the age is 2 hours, under 6, so it returns false.
     */
    public static boolean findLastData() {
        boolean result = true;
        long curMills = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTimeInMillis();
        long saveMills = getNewsRefreshTime();
        long[] mills_9_18 = getCalendarForNews();
        if (mills_9_18[0] - curMills > 0) {
            if (curMills - saveMills < 15 * 3600 * 1000) {
                result = false;
            }
        } else if (curMills - mills_9_18[0] >= 0 && mills_9_18[1] - curMills >= 0) {
            if (curMills - saveMills < 9 * 3600 * 1000) {
                result = false;
            }
        } else {
            if (curMills - saveMills < 6 * 3600 * 1000) {
                result = false;
            }
        }

        return result;

    }

    /**
     * Returns false only when cached subscriptions exist, no fetch is due and the newest row is
     * already read; in every other path it returns true, even while the subscription request is
     * still pending.
     */
    public static boolean initNewsData() {
        boolean needRefresh = true;
        List childCategory = getChildCategory();
        if (childCategory == null || childCategory.isEmpty()) {
            YYNewSManager.getSubscribeCategory(null);
        } else {
            if (findLastData()) {
                startService();

            } else {
                if (!YYNewSManager.getNewsHasNew()) {
                    needRefresh = false;
                }
            }

        }
        return needRefresh;
    }

    public static void startService() {
        Intent intent = new Intent();
        intent.setClass(YunPianApplication.getApplication(),
                YYNewsService.class);
        YunPianApplication.getApplication().startService(intent);


    }

    /**
     * Starts the service first, then shows the notification without waiting for the fetch.
     */
    public static void startServiceNotifi() {
        startService();
        sendNotification();
    }

    public static void sendNotification() {


        NotificationManager mNotificationManager =
                (NotificationManager) YunPianApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(YunPianApplication.getApplication());
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle("魔方新闻");
        mBuilder.setContentText("有新消息了");

        Intent mIntent = new Intent(YunPianApplication.getApplication(), YYNewsListActivity.class);

        // Request code 0 with FLAG_IMMUTABLE, so repeated calls reuse one pending intent that
        // opens YYNewsListActivity.
        PendingIntent mPendingIntent = PendingIntent.getActivity(YunPianApplication.getApplication(), 0, mIntent, PendingIntent.FLAG_IMMUTABLE);

        mBuilder.setContentIntent(mPendingIntent);
        // The fixed id 1000 makes each new notification replace the previous one instead of
        // stacking.
        mNotificationManager.notify(1000, mBuilder.build());


    }

    /**
     * Computes the delay in milliseconds until the next slot and hands it to
     * InformationAlarmManager. At 7:30 it waits 1.5 hours for 9:00, at 12:00 6 hours for 18:00,
     * and at 20:00 13 hours for tomorrow's 9:00.
     */
    public static void alarmManagerTime() {
        long curMills = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).getTimeInMillis();
        long[] mills_9_18 = getCalendarForNews();
        if (mills_9_18[0] - curMills > 0) {
            curMills = mills_9_18[0] - curMills;
        } else if (curMills - mills_9_18[0] >= 0 && mills_9_18[1] - curMills > 0) {
            curMills = mills_9_18[1] - curMills;
        } else {
            curMills = mills_9_18[0] + 24 * 3600 * 1000 - curMills;
        }

        InformationAlarmManager.startNewsAlarm(curMills);

    }
}
