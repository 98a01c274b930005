/*
 * Downloads each channel's article JSON in turn, keeps every channel's parsed list in a map keyed
 * by channel pk, and after the last channel hands one merged list to a callback. For news channels
 * the merged list holds every article, sorted newest first. For other channels it holds at most
 * five articles, taken round-robin across channels, keeping only those with a thumbnail and
 * dropping titles already present in the stored news list. Each run rewrites the channel items'
 * URLs, so a later run fetches the next page.
 */
package com.valnetec.yunpian.app.information;

import android.text.TextUtils;
import android.util.SparseArray;

import com.valnetec.yunpian.app.entity.NewsCategoryChildEntity;
import com.valnetec.yunpian.app.entity.NewsDataEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class RepeatRunnable implements Runnable {

    /**
     * Receives the merged list, on the thread that calls run().
     */
    private RunnableCallBack callback;
    //每一个频道的数据
    //key是频道的pk，value 是该频道的数据
    private SparseArray<ArrayList<InfoInterface.ArticleCategory.ArticleInfo>> myData = new SparseArray<ArrayList<InfoInterface.ArticleCategory.ArticleInfo>>();
    private ArrayList<NewsCategoryChildEntity.Channel_items> channel_items;
    private ArrayList<NewsDataEntity> dbData;
    /**
     * When true, every article from every channel is kept and sorted by date; when false,
     * get_5_Data picks at most five.
     */
    private boolean newsTag = false;

    /**
     * Counts channels reached in the current run; once it equals the channel count, the final list
     * is built.
     */
    int processedCount = 0;
    private boolean refreshTag = false;

    public RepeatRunnable(RunnableCallBack callback, ArrayList<NewsCategoryChildEntity.Channel_items> channel_items, boolean refreshTag, boolean newsTag) {
        this.callback = callback;
        this.channel_items = channel_items;
        this.refreshTag = refreshTag;
        this.newsTag = newsTag;
        // Snapshot of the stored news, taken once when the object is built; get_5_Data compares
        // titles against it.
        this.dbData = YYNewSManager.getNewsList(false);
    }

    /**
     * Largest per-channel list size, filled by get_5_Data only while it is still zero, and it
     * bounds that method's recursion.
     */
    private int maxDataSize = 0;

    public interface RunnableCallBack {
        public void setData(ArrayList<InfoInterface.ArticleCategory.ArticleInfo> data);
    }

    @Override
    public void run() {
        myData.clear();
        processedCount = 0;
        // With no channels the callback is never called.
        if (channel_items == null || channel_items.isEmpty()) {
            return;
        }
        for (NewsCategoryChildEntity.Channel_items item : channel_items) {
            // Counted before the fetch, so the last channel still triggers the final assembly even
            // if its own download fails.
            processedCount++;
            //新闻频道若没有缓存url，则使用api_url作为缓存url
            if (newsTag && TextUtils.isEmpty(item.cache_url)) {
                item.cache_url = item.api_url;
            }
            synchronized (this) {
                try {
                    String url = item.api_url;
                    // A refresh reads the cached URL; otherwise api_url, which a successful
                    // earlier run has moved on to the next page.
                    if (refreshTag) {
                        url = item.cache_url;
                    }
                    InputStream inputStream = new URL(url).openStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    try {
                    String lin = "";
                    StringBuffer buffer = new StringBuffer();
                    // Lines are joined without separators, which is enough for the JSON parser.
                    while ((lin = bufferedReader.readLine()) != null) {
                        buffer.append(lin);
                    }
                    InfoInterface.ArticleCategory articleCategory = YYNewSManager.getArticles(buffer.toString());
                    if (articleCategory != null) {
                        if (articleCategory.data != null) {
                            if (articleCategory.data.list != null) {

                                //保存下一页的URL
                                item.api_url = articleCategory.data.next_url;
                                for(InfoInterface.ArticleCategory.ArticleInfo info : articleCategory.data.list){
                                    info.parent_ID = "" + item.parentId;
                                    info.parent_PK = "" + item.pk;
                                }
                                // A channel whose download or parse fails leaves no entry, and
                                // later steps skip it.
                                myData.put(item.pk, articleCategory.data.list);
                            }
                        }
                    }
                    } finally {
                        inputStream.close();
                        bufferedReader.close();
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Only the pass for the last channel builds and delivers the result, using
                    // whatever myData holds by then.
                    if (processedCount == channel_items.size()) {
                        ArrayList<InfoInterface.ArticleCategory.ArticleInfo> data = new ArrayList<>();
                        //新闻版块不用去重，多多益善，按时间排序即可
                        if (newsTag) {
                            for (NewsCategoryChildEntity.Channel_items last_item : channel_items) {
                                ArrayList<InfoInterface.ArticleCategory.ArticleInfo> lastData = myData.get(last_item.pk);
                                if(lastData!=null && !lastData.isEmpty()){
                                    data.addAll(lastData);
                                }
                            }
                            if (!data.isEmpty()) {
                                //按时间排序,降序
                                Collections.sort(data, new Comparator<InfoInterface.ArticleCategory.ArticleInfo>() {

                                    @Override
                                    public int compare(InfoInterface.ArticleCategory.ArticleInfo lhs, InfoInterface.ArticleCategory.ArticleInfo rhs) {
                                        // Compares rhs with lhs to get descending order, so the
                                        // latest date comes first.
                                        return rhs.date.compareTo(lhs.date);
                                    }
                                });
                                // An empty news result is never delivered, but the non-news branch
                                // below always calls back, even with an empty list.
                                if (callback != null)
                                    callback.setData(data);
                            }
                        } else {
                            get_5_Data(data, 0);
                            if (callback != null)
                                callback.setData(data);
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the entry at currentIndex from each channel in order, then recurses with the next
     * index until five are chosen or the index passes maxDataSize. For example, with channel sizes
     * 2, 4 and 1 and nothing filtered out, index 0 gives three items and index 1 adds two more, so
     * it stops at five.
     */
    private void get_5_Data(ArrayList<InfoInterface.ArticleCategory.ArticleInfo> data, int currentIndex) {
        int max = channel_items.size();
        if(maxDataSize == 0){
            //获取各频道list中的最大容量
            for (int i = 0; i < max; i++) {
                if(myData.get(channel_items.get(i).pk) != null){
                    int tempSize = myData.get(channel_items.get(i).pk).size();
                    if(maxDataSize < tempSize){
                        maxDataSize = tempSize;
                    }
                }
            }
        }

        for (int i = 0; i < max; i++) {
            // Checked before each channel, so the list never grows beyond five.
            if (data.size() == 5)
                return;
            ArrayList<InfoInterface.ArticleCategory.ArticleInfo> lastData = myData.get(channel_items.get(i).pk);
            if (lastData == null || lastData.isEmpty()) {
                continue;
            }
            if (currentIndex >= lastData.size()) {
                continue;
            }
            InfoInterface.ArticleCategory.ArticleInfo temp = lastData.get(currentIndex);
            boolean hasrepeat = false;
            // Items without a small thumbnail are never chosen, because the card layout shows an
            // image.
            if (TextUtils.isEmpty(temp.thumbnail_pic_s))
                continue;
            if (dbData != null && !dbData.isEmpty()) {
                for (NewsDataEntity dbentity : dbData) {
                    for (InfoInterface.ArticleCategory.ArticleInfo dbtemp : dbentity.newsList) {
                        // Titles are compared exactly; one match anywhere in the stored news lists
                        // is enough to skip the item.
                        if (dbtemp.title.equals(temp.title)) {
                            hasrepeat = true;
                            break;
                        }
                    }
                    if (hasrepeat)
                        break;
                }
            }
            if (!hasrepeat)
                data.add(temp);
        }
        if (data.size() < 5) {
            int index = currentIndex + 1;
            if(index <= maxDataSize)
                get_5_Data(data, index);
        }
    }

}
