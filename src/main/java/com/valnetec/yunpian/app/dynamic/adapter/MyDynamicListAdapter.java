/*
 * Flattens grouped feed entries into one row per entry and binds each row of a ListView, picking
 * the sub-layout (plain text, single image, repost, shared card, shared news) from the entry's
 * type code. setData or addData pass the flat list through handlerData. getView then runs
 * parseBean to cache the decoded extra_info on the bean, updatePublicUI for the shared header,
 * text and counters, and one of updateDiffusion, setCardShareUI or setNewsShareUI for the
 * type-specific block. Because rows are recycled, each branch resets the visibility of the blocks
 * it does not use. For the user's own feed, rows also show a delete control whose clicks go to the
 * hosting Context.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCardShareBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicNewsShareBean;
import com.valnetec.yunpian.app.dynamic.http.utils.UniversalUtils;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ViewUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyDynamicListAdapter extends BaseAdapter {

    /**
     * Used only to route delete clicks, and only when it implements View.OnClickListener.
     */
    private Context mContext;

    /**
     * Flat list of child entries built by handlerData; getCount, getItem and getView all read from
     * it.
     */
    private List<DynamicBean> mHandlerList = new ArrayList<DynamicBean>();

    /**
     * When true, each inflated row shows its delete control and binds it to the entry's fedid.
     */
    private boolean isMineAdapter = true;

    /**
     * Screen width in pixels, read once at construction; a value of 0 skips the image sizing in
     * getView.
     */
    private int screenWidth;

    public MyDynamicListAdapter(boolean isMineAdapter, Context context) {
        this.mContext = context;
        this.isMineAdapter = isMineAdapter;
        DisplayMetrics metrics = YunPianApplication.getApplication().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it appear only after
     * notifyDataSetChanged.
     */
    public List<DynamicBean> getmHandlerList() {
        return mHandlerList;
    }

    /**
     * Replaces the rows. Unlike addData, this does not call notifyDataSetChanged, so the list
     * redraws only when the caller asks. A null list is ignored and the old rows stay.
     */
    public void setData(List<DynamicBean> list) {
        if (list != null) {
            handlerData(false, list);
        }
    }

    /**
     * 到达底部后，添加数据
     *
     * @param list
     */
    public void addData(List<DynamicBean> list) {
        // Appends and refreshes in one step, so new rows appear without a separate call.
        if (list != null) {
            handlerData(true, list);
            notifyDataSetChanged();
        }
    }

    /**
     * Each outer bean is a group whose childlist holds the real rows, and the children are
     * appended in order. The first child of each group is marked to show the group's time. For
     * example, groups of 3 and 2 children give 5 rows, and rows 0 and 3 carry their group's time.
     * The passed beans are changed in place, and the old rows are dropped first only when isAdd is
     * false.
     */
    private void handlerData(boolean isAdd, List<DynamicBean> list) {
        if (!isAdd) {
            mHandlerList.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).childlist.size(); j++) {
                // Only the first child gets visibilityTime; later children keep whatever value
                // they already hold.
                if (j == 0) {
                    list.get(i).childlist.get(j).isVisibilityTime = true;
                    list.get(i).childlist.get(j).visibilityTime = list.get(i).time;
                }
                mHandlerList.add(list.get(i).childlist.get(j));
            }
        }
    }

    @Override
    public int getCount() {
        // Counts flattened child rows, not groups.
        return mHandlerList.size();
    }

    @Override
    public DynamicBean getItem(int position) {
        return mHandlerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Uses the holder pattern: views are inflated and sized once, then rebound for each position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyDynamicListHolder holder;
        // A new view is inflated and its children are looked up once. The holder is stored as the
        // row's tag, so recycled rows skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_my_listview_item, parent, false);
            holder = new MyDynamicListHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.ivUserPhoto);
            holder.userName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.position = (TextView) convertView.findViewById(R.id.tvUserJob);
            holder.company = (TextView) convertView.findViewById(R.id.tvCompanyName);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.title = (TextView) convertView.findViewById(R.id.dynamic_title_tv);
            holder.dynamicTextTv = (TextView) convertView.findViewById(R.id.dynamic_text_tv);
            holder.dynamicSpreadTv = (TextView) convertView.findViewById(R.id.dynamic_spread_tv);
            holder.dynamic_image = (ImageView) convertView.findViewById(R.id.dynamic_image);
            holder.dynamic_extra = (RelativeLayout) convertView.findViewById(R.id.dynamic_extra);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_bg_rl);
            holder.dynamicImageTextTv = (TextView) convertView.findViewById(R.id.dynamic_image_text_tv);
            holder.dynamicDiffusionSpread = (TextView) convertView.findViewById(R.id.dynamic_diffusion_spread_tv);
            holder.dynamicImageIv = (ImageView) convertView.findViewById(R.id.dynamic_image_iv);
            holder.dynamicImageCountTv = (TextView) convertView.findViewById(R.id.dymaic_image_count_tv);

            holder.cardShareRl = (RelativeLayout) convertView.findViewById(R.id.dynamic_my_card_share_rl);
            holder.cardShareIv = (ImageView) convertView.findViewById(R.id.dynamic_my_card_share_img);
            holder.cardShareNameTv = (TextView) convertView.findViewById(R.id.dynamic_my_card_share_name_tv);
            holder.cardSharePositionTv = (TextView) convertView.findViewById(R.id.dynamic_my_card_share_position_tv);
            holder.cardShareCompanyTv = (TextView) convertView.findViewById(R.id.dynamic_my_card_share_company_tv);

            holder.newsShareRl = (RelativeLayout) convertView.findViewById(R.id.dynamic_my_news_rl);
            holder.newsShareIv = (ImageView) convertView.findViewById(R.id.dynamic_my_news_img);
            holder.newsShareTv = (TextView) convertView.findViewById(R.id.dynamic_my_news_description);

            holder.deleteTv = (TextView) convertView.findViewById(R.id.dynamic_delete);
            holder.dsTv = (TextView) convertView.findViewById(R.id.dynamic_ds);
            holder.ksTv = (TextView) convertView.findViewById(R.id.dynamic_ks);
            holder.plTv = (TextView) convertView.findViewById(R.id.dynamic_pl);

            // Sizes are fixed per inflated view. The main image takes the screen width minus 24dp
            // at a 309:351 height ratio, and the repost image is 20dp narrower at 340:331. On a
            // 1080px screen where 24dp is 72px, diWidth is 1008 and the main image is 1008*309/351
            // = 887px tall. With 20dp as 60px, the repost width is 948 and its height is
            // 948*340/331 = 973px.
            if (screenWidth != 0) {
                int diWidth = screenWidth - DisplayUtil.dip2px(YunPianApplication.getApplication(), 24);
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, diWidth * 309 / 351);
                holder.dynamic_image.setLayoutParams(imgParams);

                diWidth = diWidth - DisplayUtil.dip2px(YunPianApplication.getApplication(), 20);
                LinearLayout.LayoutParams diffusionImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, diWidth * 340 / 331);
                holder.dynamicImageIv.setLayoutParams(diffusionImageParams);
            }

            // Set only at inflation, since isMineAdapter is assigned only in the constructor and
            // so holds for every recycled row.
            if (isMineAdapter) {
                holder.deleteTv.setVisibility(View.VISIBLE);
            }

            convertView.setTag(holder);
        } else {
            holder = (MyDynamicListHolder) convertView.getTag();
        }
        // bind
        final DynamicBean dynamicBean = mHandlerList.get(position);
        // parse extra info
        parseBean(dynamicBean);
        // parseBean has already filled extraObj from extra_info, and the card and news branches
        // below read that cached object.
        updatePublicUI(holder, dynamicBean);
        // Overwrites the raw time that updatePublicUI just wrote, so only the first row of each
        // group shows its group's time.
        holder.timeTv.setText(dynamicBean.visibilityTime);
        // 1 文本 2 图片 4 转发 6 名片 7 资讯
        if (dynamicBean.type == 1) {
            // Plain text needs no attachment, so the whole extra area is hidden.
            holder.dynamic_extra.setVisibility(View.GONE);
        } else if (dynamicBean.type == 2) {
            // A single image: only the first URL in images is shown. The card, news and share
            // blocks are hidden in case this row was recycled from another type.
            holder.dynamic_extra.setVisibility(View.VISIBLE);
            holder.dynamic_image.setVisibility(View.VISIBLE);
            holder.cardShareRl.setVisibility(View.GONE);
            holder.newsShareRl.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
            // 负载图片
            ImageLoader.getInstance().displayImage(dynamicBean.images.get(0), holder.dynamic_image);
        } else if (dynamicBean.type == 6) {
            // card share
            setCardShareUI(holder, dynamicBean);
        } else if (dynamicBean.type == 7) {
            // news share
            setNewsShareUI(holder, dynamicBean);
        } else if (dynamicBean.type == 4) {
            // Repost: the outer image is hidden, and the block's content comes from feedinfo, the
            // reposted entry.
            holder.dynamic_image.setVisibility(View.GONE);
            holder.dynamic_extra.setVisibility(View.VISIBLE);
            if (dynamicBean.feedinfo != null) {
                // 先处理顶部更新
                updateDiffusion(holder, dynamicBean);

                // A reposted text entry shows the share panel without its image.
                if (dynamicBean.feedinfo.type == 1) {
                    holder.shareLayout.setVisibility(View.VISIBLE);
                    holder.cardShareRl.setVisibility(View.GONE);
                    holder.newsShareRl.setVisibility(View.GONE);
                    holder.dynamic_image.setVisibility(View.GONE);
                    holder.dynamicImageIv.setVisibility(View.GONE);
                } else if (dynamicBean.feedinfo.type == 2) {
                    // A reposted image entry shows the share panel with the first URL of the
                    // reposted images.
                    holder.shareLayout.setVisibility(View.VISIBLE);
                    holder.cardShareRl.setVisibility(View.GONE);
                    holder.newsShareRl.setVisibility(View.GONE);
                    holder.dynamic_image.setVisibility(View.GONE);
                    holder.dynamicImageIv.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(dynamicBean.feedinfo.images.get(0), holder.dynamicImageIv);
                } else if (dynamicBean.feedinfo.type == 6) {
                    // The helpers see outer type 4 here and read extraObj from feedinfo, which
                    // parseBean filled using feedinfo.type.
                    setCardShareUI(holder, dynamicBean);
                } else if (dynamicBean.feedinfo.type == 7) {
                    setNewsShareUI(holder, dynamicBean);
                } else {
                    // Any other reposted type falls back to the share panel with text only.
                    holder.cardShareRl.setVisibility(View.GONE);
                    holder.newsShareRl.setVisibility(View.GONE);
                    holder.dynamicImageIv.setVisibility(View.GONE);
                    holder.shareLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // A repost without feedinfo shows no attachment.
                holder.dynamic_extra.setVisibility(View.GONE);
            }
        } else {
            // Unknown type codes are shown like plain text.
            holder.dynamic_extra.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Binds the parts shared by every type: avatar, name, main text with its collapse toggle,
     * time, the three counters and, for the own feed, the delete control.
     */
    private void updatePublicUI(final MyDynamicListHolder holder, DynamicBean dynamicBean) {
        // Setting the default first keeps a recycled row from showing the previous avatar while
        // the new one loads.
        holder.avatar.setImageResource(R.drawable.dynamic_default_avatar);
        ImageLoader.getInstance().displayImage(dynamicBean.avatar, holder.avatar);

        holder.userName.setText(dynamicBean.name);
        holder.position.setText("");

        // 文本
        holder.dynamicTextTv.setText(dynamicBean.textCharSequence);
        // Visibility follows the raw text field, while the shown content is textCharSequence.
        ViewUtil.setVisibilityByString(dynamicBean.text, holder.dynamicTextTv);

        // The label is reset to "全文" (full text) on every bind, so a recycled row starts
        // collapsed.
        holder.dynamicSpreadTv.setText("全文");
        // Deferred with post because the line count is known only after the TextView is laid out.
        // Text longer than 2 lines is cut to 2 and the toggle is shown. A click switches between
        // the full line count with label "收起" (collapse) and 2 lines with "全文". Text of 2 lines or
        // fewer is shown whole, and the toggle is hidden.
        holder.dynamicTextTv.post(new Runnable() {
            @Override
            public void run() {
                if (holder.dynamicTextTv.getLineCount() > 2) {
                    if (holder.dynamicSpreadTv.getText().toString().equals("全文")) {
                        holder.dynamicTextTv.setLines(2);
                    }
                    holder.dynamicSpreadTv.setVisibility(View.VISIBLE);
                    holder.dynamicSpreadTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.dynamicSpreadTv.getText().toString().equals("全文")) {
                                holder.dynamicTextTv.setLines(holder.dynamicTextTv.getLineCount());
                                holder.dynamicSpreadTv.setText("收起");
                            } else {
                                holder.dynamicTextTv.setLines(2);
                                holder.dynamicSpreadTv.setText("全文");
                            }
                        }
                    });
                } else {
                    holder.dynamicTextTv.setLines(holder.dynamicTextTv.getLineCount());
                    holder.dynamicSpreadTv.setVisibility(View.GONE);
                }
            }
        });

        holder.timeTv.setText(dynamicBean.time);

        holder.avatar.setTag(dynamicBean);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        setString(dynamicBean.award, holder.dsTv, "打赏");
        setString(dynamicBean.repost, holder.ksTv, "扩散");
        setString(dynamicBean.comment, holder.plTv, "评论");

        if (isMineAdapter) {
            // The entry id rides on the tag so one shared listener can tell which entry was
            // tapped. No click handler is set here unless the Context implements
            // View.OnClickListener.
            holder.deleteTv.setTag(dynamicBean.fedid);
            if (mContext instanceof View.OnClickListener) {
                holder.deleteTv.setOnClickListener((View.OnClickListener) mContext);
            }
        }
    }

    /**
     * Shows the label s when k is 0 and the number otherwise: an award count of 0 reads "打赏", and
     * a count of 5 reads "5".
     */
    private void setString(int k, TextView v, String s) {
        if (k == 0) {
            v.setText(s);
        } else {
            v.setText(String.valueOf(k));
        }
    }

    /**
     * Binds the reposted entry's text with the same two-line collapse toggle as the main text,
     * using the repost's own text and label views. The caller must have checked that feedinfo is
     * non-null.
     */
    private void updateDiffusion(final MyDynamicListHolder holder, DynamicBean dynamicBean) {
        // 添加转发内容
        holder.dynamicImageTextTv.setText(dynamicBean.feedinfo.textCharSequence);
        // 转发的文本

        holder.dynamicDiffusionSpread.setText("全文");
        // Same post-layout line check as in updatePublicUI, applied to the repost text and its
        // label.
        holder.dynamicImageTextTv.post(new Runnable() {
            @Override
            public void run() {
                if (holder.dynamicImageTextTv.getLineCount() > 2) {
                    if (holder.dynamicDiffusionSpread.getText().toString().equals("全文")) {
                        holder.dynamicImageTextTv.setLines(2);
                    }
                    holder.dynamicDiffusionSpread.setVisibility(View.VISIBLE);
                    holder.dynamicDiffusionSpread.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.dynamicDiffusionSpread.getText().toString().equals("全文")) {
                                holder.dynamicImageTextTv.setLines(holder.dynamicImageTextTv.getLineCount());
                                holder.dynamicDiffusionSpread.setText("收起");
                            } else {
                                holder.dynamicImageTextTv.setLines(2);
                                holder.dynamicDiffusionSpread.setText("全文");
                            }
                        }
                    });
                } else {
                    holder.dynamicImageTextTv.setLines(holder.dynamicImageTextTv.getLineCount());
                    holder.dynamicDiffusionSpread.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows the card block and hides the others. A repost (type 4) reads the card from feedinfo,
     * so the caller must have checked feedinfo is non-null. Other types read the entry's own card.
     * If parsing produced nothing, the block stays visible with its fields untouched. Empty card
     * fields are cleared.
     */
    private void setCardShareUI(MyDynamicListHolder holder, DynamicBean dynamicBean) {
        holder.dynamic_extra.setVisibility(View.VISIBLE);
        holder.cardShareRl.setVisibility(View.VISIBLE);
        holder.newsShareRl.setVisibility(View.GONE);
        holder.shareLayout.setVisibility(View.GONE);
        holder.dynamic_image.setVisibility(View.GONE);

        DynamicCardShareBean card = null;
        if (dynamicBean.type == 4) {
            // 转发类型的数据
            if (dynamicBean.feedinfo.extraObj == null) return;
            card = (DynamicCardShareBean) dynamicBean.feedinfo.extraObj;
        } else {
            if (dynamicBean.extraObj == null) return;
            card = (DynamicCardShareBean) dynamicBean.extraObj;
        }

        if (card != null) {
            String url = card.cardImageURL;
            if (!TextUtils.isEmpty(url))
                ImageLoader.getInstance().displayImage(url, holder.cardShareIv);
            else
                holder.cardShareIv.setImageDrawable(null);
            String name = card.cardName;
            if (!TextUtils.isEmpty(name))
                holder.cardShareNameTv.setText(name);
            else
                holder.cardShareNameTv.setText("");
            String position = card.cardJob;
            if (!TextUtils.isEmpty(position))
                holder.cardSharePositionTv.setText(position);
            else
                holder.cardSharePositionTv.setText("");
            String company = card.cardCompany;
            if (!TextUtils.isEmpty(company))
                holder.cardShareCompanyTv.setText(company);
            else
                holder.cardShareCompanyTv.setText("");
        }
    }

    /**
     * Shows the news block and hides the others. The news object comes from feedinfo for a repost
     * (type 4) and from the entry itself otherwise. A missing object returns with the block still
     * visible. Unlike the card view, an empty image URL or title leaves whatever the views already
     * display.
     */
    private void setNewsShareUI(MyDynamicListHolder holder, DynamicBean dynamicBean) {
        holder.dynamic_extra.setVisibility(View.VISIBLE);
        holder.newsShareRl.setVisibility(View.VISIBLE);
        holder.cardShareRl.setVisibility(View.GONE);
        holder.shareLayout.setVisibility(View.GONE);
        holder.dynamic_image.setVisibility(View.GONE);

        DynamicNewsShareBean news = null;
        if (dynamicBean.type == 4) {
            // 转发类型的数据
            if (dynamicBean.feedinfo.extraObj == null) return;
            news = (DynamicNewsShareBean) dynamicBean.feedinfo.extraObj;
        } else {
            if (dynamicBean.extraObj == null) return;
            news = (DynamicNewsShareBean) dynamicBean.extraObj;
        }

        if (news != null) {
            String url = news.newsImageURL;
            if (!TextUtils.isEmpty(url))
                ImageLoader.getInstance().displayImage(url, holder.newsShareIv);
            String text = news.newsTitle;
            if (!TextUtils.isEmpty(text))
                holder.newsShareTv.setText(text);
        }
    }

    /**
     * Decodes extra_info as UTF-8 and parses it into a card bean (type 6) or a news bean (type 7),
     * storing the result in extraObj so later binds of the same bean skip the work. For a repost,
     * the nested feedinfo is checked against its own type. Other types, empty extra_info or an
     * already-set extraObj leave the bean unchanged. A null parse result leaves extraObj null, so
     * parsing is tried again on the next bind.
     */
    private void parseBean(DynamicBean dynamicBean) {
        if (dynamicBean.type == 4) {
            if (dynamicBean.feedinfo != null && !TextUtils.isEmpty(dynamicBean.feedinfo.extra_info)) {
                if (dynamicBean.feedinfo.extraObj == null) {
                    if (dynamicBean.feedinfo.type == 6) {
                        dynamicBean.feedinfo.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(dynamicBean.feedinfo.extra_info), DynamicCardShareBean.class);
                    } else if (dynamicBean.feedinfo.type == 7) {
                        dynamicBean.feedinfo.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(dynamicBean.feedinfo.extra_info), DynamicNewsShareBean.class);
                    }
                }
            }
        } else {
            if (dynamicBean.extraObj == null && !TextUtils.isEmpty(dynamicBean.extra_info)) {
                if (dynamicBean.type == 6) {
                    dynamicBean.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(dynamicBean.extra_info), DynamicCardShareBean.class);
                } else if (dynamicBean.type == 7) {
                    dynamicBean.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(dynamicBean.extra_info), DynamicNewsShareBean.class);
                }
            }
        }
    }

    private void setViewState(MyDynamicListHolder holder, DynamicBean dynamicBean) {
        int finalType = 0;
        if (dynamicBean.type == 6) {
            finalType = 6;
        } else if (dynamicBean.type == 7) {
            finalType = 7;
        } else if (dynamicBean.type == 4 && dynamicBean.feedinfo != null) {
            // 转发的类型
            if (dynamicBean.feedinfo.type == 6) {
                finalType = 6;
            } else if (dynamicBean.feedinfo.type == 7) {
                finalType = 7;
            }
        }

        if (finalType == 6) {
            holder.cardShareRl.setVisibility(View.VISIBLE);
            holder.newsShareRl.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
        } else if (finalType == 7) {
            holder.newsShareRl.setVisibility(View.VISIBLE);
            holder.cardShareRl.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
        } else {
            holder.newsShareRl.setVisibility(View.GONE);
            holder.cardShareRl.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches a row's child views; one instance is attached as the tag of each inflated row.
     */
    static class MyDynamicListHolder {
        ImageView avatar;                    // 员工头像
        TextView userName;                   // 员工姓名
        TextView position;                   // 员工职位
        TextView company;                    // 所在单位名称
        TextView timeTv;                     // 发表时间
        TextView title;                      // 标题内容
        TextView dynamicTextTv;              // 文本内容
        TextView dynamicSpreadTv;            // 展开成长文本
        ImageView dynamic_image;             // 动态图片
        RelativeLayout dynamic_extra;        // 动态转发内容
        LinearLayout shareLayout;            // 白色背景
        TextView dynamicImageTextTv;         // 动态转发文本内容
        TextView dynamicDiffusionSpread;     // 动态转发展开收起
        ImageView dynamicImageIv;            // 动态转发图片
        TextView dynamicImageCountTv;        // 动态图片张数

        RelativeLayout cardShareRl;          // 名片分享
        ImageView cardShareIv;               // 名片头像
        TextView cardShareNameTv;            // 名片分享文本
        TextView cardSharePositionTv;        // 名片分享文本
        TextView cardShareCompanyTv;         // 名片分享文本

        RelativeLayout newsShareRl;          // 资讯分享
        ImageView newsShareIv;               // 资讯图片
        TextView newsShareTv;                // 资讯描述

        TextView deleteTv;                   // 删除
        TextView dsTv;                       // 打赏
        TextView ksTv;                       // 扩散
        TextView plTv;                       // 评论
    }
}
