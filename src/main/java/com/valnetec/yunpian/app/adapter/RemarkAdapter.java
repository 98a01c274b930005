/*
 * Shows remarks as rows of date and content, marking the last row with an end marker. A long press
 * on a row opens a dialog that hands the remark's id, and its content for an edit, to the
 * EditRemarkInter callback and then rebinds. The adapter reads the caller's list directly, so the
 * callback must change that list for a deletion to show.
 */
package com.valnetec.yunpian.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.cardholder.CardRemark.RemarkInfo;

import java.util.ArrayList;

/**
 * 备注适配器类
 */
public class RemarkAdapter extends BaseAdapter {
    private String TAG = RemarkAdapter.class.getName();

    private int OVERVIEW_LEN = 20;

    private Context mContext; //上下文

    /**
     * Supplied by the owner and called from the edit dialog: editRemark with id and current
     * content, deleteRemark with id.
     */
    public interface EditRemarkInter {
        public void editRemark(String id, String content);

        public void deleteRemark(String id);
    }

    private EditRemarkInter mEditRemarkFunc;
    private LayoutInflater mInflate;
    /**
     * The caller's list, held by reference; a null list counts as empty.
     */
    private ArrayList<RemarkInfo> mRemarkArray;

    /**
     * 构造
     *
     * @param context
     * @param remarkInfoArray
     */
    public RemarkAdapter(Context context, ArrayList<RemarkInfo> remarkInfoArray, EditRemarkInter editRemarkfunc) {
        mContext = context;
        mInflate = LayoutInflater.from(mContext);
        mRemarkArray = remarkInfoArray;
        mEditRemarkFunc = editRemarkfunc;
    }

    @Override
    public int getCount() {
        return (mRemarkArray == null) ? 0 : mRemarkArray.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the RemarkInfo.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RelativeLayout layout;

        // A new row is inflated on every call and convertView is ignored. That matters because
        // end_point is only ever made visible, so a reused row could show a stale marker.
        layout = (RelativeLayout) mInflate.inflate(R.layout.remark_layout, viewGroup, false);
        TextView text_date = (TextView) layout.findViewById(R.id.iv_date);
        TextView text_content = (TextView) layout.findViewById(R.id.iv_content);
        final RemarkInfo remarkInfo = mRemarkArray.get(i);
        text_date.setText(remarkInfo.getDate());
        String text = remarkInfo.getContent();
        text_content.setText(text);
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showEditDialog(remarkInfo);
                return true;
            }
        });
        // Only the last row shows end_point, e.g. with 3 remarks the row at i == 2.
        if ((i + 1) == getCount()) {
            ImageView end_point = (ImageView) layout.findViewById(R.id.end_point);
            end_point.setVisibility(View.VISIBLE);
        }
        return layout;
    }


    /**
     * The positive button edits and the negative button deletes. notifyDataSetChanged runs right
     * after each callback returns.
     */
    private void showEditDialog(final RemarkInfo remarkInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.remark_edit_type);
        builder.setTitle(R.string.remark_edit_title);
        builder.setPositiveButton(R.string.remark_edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditRemarkFunc.editRemark(remarkInfo.getId(), remarkInfo.getContent());
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.remark_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditRemarkFunc.deleteRemark(remarkInfo.getId());
                notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
