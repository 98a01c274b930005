/*
 * Lists groups, each row showing a name, an optional member count, a logo and a divider, and opens
 * a group's member list when a row is tapped. The constructor registers the adapter as the list's
 * item click listener, so onItemClick maps the tapped position straight into the same groupList
 * that getView draws. setData swaps that list and redraws.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.group.GroupPersonnelListActivity;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;
import com.valnetec.yunpian.app.entity.GroupListInfoEntity;
import com.valnetec.yunpian.app.information.YYNewsListActivity;
import com.valnetec.yunpian.app.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{

    private List<GroupListInfoEntity> groupList;
    private Context context;
    /**
     * Compared with "G_TA_TAG" and "G_MINE_TAG" to decide whether the count field is hidden or
     * filled.
     */
    private String listType;                            //列表数据标识
    private PullToRefreshListView listView;

    public GroupListAdapter(List<GroupListInfoEntity> newsList, Context context, PullToRefreshListView myListView, String listType)
    {
        this.groupList = newsList;
        this.context = context;
        this.listView = myListView;
        this.listType = listType;

        // Registering here means that creating the adapter is enough to route row taps to
        // onItemClick.
        listView.setOnItemClickListener(this);
    }

    @Override
    public int getCount()
    {
        // A null list shows as empty rather than failing.
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_group_list, null);
            holder.title = (TextView)convertView.findViewById(R.id.group_list_title);
            holder.num = (TextView)convertView.findViewById(R.id.group_list_num);
            holder.icon = (RoundImageView)convertView.findViewById(R.id.group_list_img);
            holder.divider_nmg = convertView.findViewById(R.id.group_list_divider_no_margin);
            holder.divider_mg = convertView.findViewById(R.id.group_list_divider_margin);

            // The count is hidden only when a row is first inflated; since listType is fixed per
            // adapter, recycled rows keep the same state.
            if(listType.equals("G_TA_TAG")){
                holder.num.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        final GroupListInfoEntity groupData = groupList.get(position);
        holder.title.setText(groupData.name);

        // Only the "G_MINE_TAG" list fills the count, e.g. a member_cnt of 12 gives "12个群友".
        if("G_MINE_TAG".equals(listType))
        {
            holder.num.setText(groupData.member_cnt+"个群友");
        }

        // A null or empty logo falls back to the bundled group icon; otherwise ImageLoader fetches
        // the logo using the news list display options.
        if (TextUtils.isEmpty(groupData.logo))
        {
            holder.icon.setImageResource(R.drawable.icon_group_list);
        }
        else
        {
            ImageLoader.getInstance().displayImage(groupData.logo,
                    holder.icon,
                    YYNewsListActivity.newsOptions);
        }

        // The last row gets the divider without margin and every other row gets the one with
        // margin, e.g. with 5 groups only position 4 does.
        if (position == groupList.size() - 1)
        {
            holder.divider_nmg.setVisibility(View.VISIBLE);
            holder.divider_mg.setVisibility(View.GONE);
        }
        else
        {
            holder.divider_nmg.setVisibility(View.GONE);
            holder.divider_mg.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public void setData(ArrayList<GroupListInfoEntity> articlePageList)
    {
        this.groupList = articlePageList;
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position is used directly as an index into groupList, and the group's id goes in the
        // "GROUP_ID" extra.
        GroupListInfoEntity groupData = groupList.get(position);
        Intent intent = new Intent(context, GroupPersonnelListActivity.class);
        intent.putExtra("GROUP_ID", groupData.id);
        context.startActivity(intent);
    }

    public static class ViewHolder
    {
        TextView title;
        TextView num;
        RoundImageView icon;
        View divider_nmg;
        View divider_mg;
    }
}
