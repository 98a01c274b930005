/*
 * Stores introductions for the logged-in user in a content provider table. Each is a triple of
 * original, agency and aimed user and card ids with a numeric state and a valid flag. Building
 * from an IntroElement finds the matching valid row or inserts one with state 0. updateState and
 * delete then address that row by URI, while updateFsmState and queryExcId match it by the full id
 * triple. Static helpers invalidate competing introductions and list or count those whose agency
 * user id is 0. Rows are never removed; delete and setOthersInvalid only clear valid.
 */
package com.valnetec.yunpian.app.database.recommend_relation;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;
import com.valnetec.yunpian.app.contentprovider.RecommendRelationContentProvider;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendRelation {
    private final String TAG = RecommendRelation.class.getName();
    /**
     * URI of this object's row. addNewRelation sets it from insert(); otherwise updateState and
     * delete build it from _id.
     */
    private Uri mTodoUri = null;
    private int _id, state, originalUserId;
    private String originalCardId;
    private int agencyUserId;
    private String agencyCardId;
    private int finalUserId;
    private String finalCardId;
    private String updateTime;
    private int valid;

    /**
     * Values of the valid column. VALID is 1 here, whereas NewFriendsDb uses 0 for its own VALID.
     */
    public  static int INVALID = 0;
    public static int VALID = 1;

    /**
     * Columns read by the Cursor constructor. It leaves out myself_user_id and exchange_id, which
     * only appear in where clauses or in queryExcId.
     */
    public static String[] mProjection =new String[]{"original_user_id", "original_card_id", "agency_user_id",
            "agency_card_id", "aimed_user_id", "aimed_card_id", "state", "valid", "update_time", "_id"};

    /**
     * Copies the cursor's current row; the caller positions and closes the cursor. mTodoUri stays
     * null on this path.
     */
    public RecommendRelation(Cursor cursor) {
        this._id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.originalUserId = cursor.getInt(cursor.getColumnIndex("original_user_id"));
        this.state = cursor.getInt(cursor.getColumnIndex("state"));
        this.originalCardId = cursor.getString(cursor.getColumnIndex("original_card_id"));
        this.agencyUserId = cursor.getInt(cursor.getColumnIndex("agency_user_id"));
        this.agencyCardId = cursor.getString(cursor.getColumnIndex("agency_card_id"));
        this.finalUserId = cursor.getInt(cursor.getColumnIndex("aimed_user_id"));
        this.finalCardId = cursor.getString(cursor.getColumnIndex("aimed_card_id"));
        this.valid = cursor.getInt(cursor.getColumnIndex("valid"));
        this.updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
    }

    /**
     * Looks up the logged-in user's valid row with exactly this id triple and copies the first
     * match.
     */
    public RecommendRelation(IntroElement introElement) {
        String cluter = "myself_user_id = ? AND original_user_id = ? AND agency_user_id = ? AND aimed_user_id = ?"
                + " AND original_card_id = ? AND agency_card_id = ? AND aimed_card_id = ? AND valid = ?";
        int myUserId = YunPianApplication.getApplication().getUser_2().getUserId();
        String[] args = new String[]{"" +myUserId,
                "" + introElement.getOriginalUserId(), "" + introElement.getAgencyUserId(),
                "" + introElement.getAimedUserId(), introElement.getOriginalCardId(),
                introElement.getAgencyCardId(), introElement.getAimedCardId(), "" + VALID};
        Cursor cursor = YunPianApplication.getApplication().getContentResolver().
                query(RecommendRelationContentProvider.CONTENT_URI, mProjection, cluter, args, null);
        // A null cursor and an empty result both lead to the insert branch.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            this._id = cursor.getInt(cursor.getColumnIndex("_id"));
            this.originalUserId = cursor.getInt(cursor.getColumnIndex("original_user_id"));
            this.state = cursor.getInt(cursor.getColumnIndex("state"));
            this.originalCardId = cursor.getString(cursor.getColumnIndex("original_card_id"));
            this.agencyUserId = cursor.getInt(cursor.getColumnIndex("agency_user_id"));
            this.agencyCardId = cursor.getString(cursor.getColumnIndex("agency_card_id"));
            this.finalUserId = cursor.getInt(cursor.getColumnIndex("aimed_user_id"));
            this.finalCardId = cursor.getString(cursor.getColumnIndex("aimed_card_id"));
            this.valid = cursor.getInt(cursor.getColumnIndex("valid"));
            this.updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            cursor.close();
        } else {
            // addNewRelation repeats the lookup and inserts a row with state 0, setting mTodoUri
            // from the insert. The fields are then filled from the element. _id stays 0 on this
            // path, so later updates go through mTodoUri.
            this.addNewRelation(introElement, 0);
            this.originalUserId = introElement.getOriginalUserId();
            this.state = 0;
            this.originalCardId = introElement.getOriginalCardId();
            this.agencyUserId = introElement.getAgencyUserId();
            this.agencyCardId = introElement.getAgencyCardId();
            this.finalUserId = introElement.getAimedUserId();
            this.finalCardId = introElement.getAimedCardId();

            this.valid = VALID;
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public int getState() {
        return this.state;
    }
    /**
     * Writes only the state column, addressing the row by its id URI. update_time and the cached
     * state field are left as they are, so getState still returns the earlier value.
     */
    public void updateState(IntroElement mIntroEle ,  int newState){

        if (this.mTodoUri == null) {
            this.mTodoUri = Uri.parse(RecommendRelationContentProvider.CONTENT_URI + "/"
                    + this._id);
        }
        ContentValues values = new ContentValues();
        values.put("state", newState);
        YunPianApplication.getApplication().getContentResolver().update(mTodoUri, values, null, null);

    }

    /**
     * Soft delete of this row by URI. It sets valid to INVALID and does not touch update_time.
     */
    public void delete(){
        Uri todoUri = this.mTodoUri != null ? this.mTodoUri
                : Uri.parse(RecommendRelationContentProvider.CONTENT_URI + "/" + this._id);
        ContentValues values = new ContentValues();
        values.put("valid", INVALID);
        YunPianApplication.getApplication().getContentResolver().update(todoUri, values, null, null);
    }

    /**
     * Inserts a valid row for the logged-in user with the given state, unless an identical valid
     * row exists. On insert, mTodoUri becomes the URI the provider returns. When a match exists,
     * nothing is written and mTodoUri keeps its value.
     */
    public void addNewRelation(IntroElement introElement , int state)
    {
        String cluter = "myself_user_id = ? AND agency_user_id = ? AND agency_card_id = ? AND "
                + "aimed_user_id = ? AND aimed_card_id = ? AND "
                + "original_user_id = ? AND original_card_id = ? AND "
                + "valid = ?";
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        String[] args = new String[]{"" +userId, "" + introElement.getAgencyUserId(), "" + introElement.getAgencyCardId(),
                "" + introElement.getAimedUserId(), "" + introElement.getAimedCardId(), "" + introElement.getOriginalUserId(), introElement.getOriginalCardId(),
                "" + VALID};
        Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(RecommendRelationContentProvider.CONTENT_URI, mProjection, cluter, args, null);
        if ((cursor == null)||(cursor.getCount() == 0)) {
            ContentValues value = new ContentValues();
            value.put("myself_user_id",userId);
            value.put("valid", VALID);
            value.put("update_time",
                    CommonUtil.getCurrentTimeStamp());
            value.put("original_user_id",
                    introElement.getOriginalUserId());
            value.put("original_card_id",
                    introElement.getOriginalCardId());
            value.put("agency_user_id",
                    introElement.getAgencyUserId());
            value.put("agency_card_id",
                    introElement.getAgencyCardId());
            value.put("aimed_user_id",
                    introElement.getAimedUserId());
            value.put("aimed_card_id",
                    introElement.getAimedCardId());
            value.put("state", state);
            mTodoUri = YunPianApplication.getApplication().getContentResolver().insert(RecommendRelationContentProvider.CONTENT_URI, value);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns exchange_id from the first valid row matching the element's triple for the logged-in
     * user. A null element, a null cursor or no match each give 0.
     */
    public int queryExcId(IntroElement element)
    {
        if (element != null)
        {
            String cluter = "myself_user_id = ? AND original_user_id = ?"
                    + " AND agency_user_id = ? AND "
                    + "aimed_user_id = ? AND "
                    + "original_card_id = ? AND "
                    + "agency_card_id = ? AND "
                    + "aimed_card_id = ? AND "
                    + "valid = ?";
            int myUserId = YunPianApplication.getApplication().getUser_2().getUserId();
            String[] args = new String[]{"" +myUserId,
                    "" + element.getOriginalUserId(), "" + element.getAgencyUserId(),
                    "" + element.getAimedUserId(), element.getOriginalCardId(),
                    element.getAgencyCardId(), element.getAimedCardId(), "" + VALID};
            String[] excProject =new String[]{"exchange_id"};
            Cursor cursor = YunPianApplication.getApplication().getContentResolver().
                    query(RecommendRelationContentProvider.CONTENT_URI, excProject, cluter, args, null);
            if(cursor != null)
            {
                if(cursor.getCount() == 0)
                {
                    cursor.close();
                }
                else
                {
                    int exchange_id = 0;

                    cursor.moveToFirst();
                    exchange_id = cursor.getInt(cursor.getColumnIndex("exchange_id"));
                    cursor.close();
                    return exchange_id;
                }
            }

        }
        return 0;

    }

    /**
     * Sets state and update_time on every valid row matching the element's triple. It then caches
     * the new state so getState reflects it; a null element does nothing.
     */
    public void updateFsmState(IntroElement element , int state)
    {
        if (element != null)
        {
            String cluter = "myself_user_id = ? AND original_user_id = ?"
                    + " AND agency_user_id = ? AND "
                    + "aimed_user_id = ? AND "
                    + "original_card_id = ? AND "
                    + "agency_card_id = ? AND "
                    + "aimed_card_id = ? AND "
                    + "valid = ?";
            int myUserId = YunPianApplication.getApplication().getUser_2().getUserId();
            String[] args = new String[]{"" +myUserId,
                    "" + element.getOriginalUserId(), "" + element.getAgencyUserId(),
                    "" + element.getAimedUserId(), element.getOriginalCardId(),
                    element.getAgencyCardId(), element.getAimedCardId(), "" + VALID};
            ContentValues values = new ContentValues();
            values.put("update_time", CommonUtil.getCurrentTimeStamp());
            values.put("state", state);

            YunPianApplication.getApplication().getContentResolver().update(RecommendRelationContentProvider.CONTENT_URI , values, cluter, args);
            this.state = state;
        }
    }



    /**
     * Invalidates valid introductions the logged-in user originated toward the given aimed user
     * and card, skipping rows whose state is 4. The logged-in user id is matched against
     * original_user_id here, not myself_user_id. For aimed user 12 and card "c" the args are {me,
     * "12", "c", "1", "4"}.
     */
    public static void setOthersInvalid(int aimedUserId, String aimedCardId)
    {
        String cluter = "original_user_id = ?"
                + " AND aimed_user_id = ?"
                + " AND aimed_card_id = ?"
                + " AND valid = ? AND "
                + "state != ?";
        int myUserId = YunPianApplication.getApplication().getUser_2().getUserId();
        String[] args = new String[]{"" +myUserId,
                "" + aimedUserId, aimedCardId, "" + VALID, "4"};

        ContentValues values = new ContentValues();
        values.put("update_time", CommonUtil.getCurrentTimeStamp());
        values.put("valid", INVALID);

        YunPianApplication.getApplication().getContentResolver().update(RecommendRelationContentProvider.CONTENT_URI , values, cluter, args);
    }
    /**
     * Counts the logged-in user's valid rows whose agency user id is 0. VALID is written into the
     * clause as "valid = 1". Only _id is projected, since only the row count is used.
     */
    public static int platformIntroNum()
    {
        // introductions made by the platform have agency user id 0
        int platfromUserId = 0;
        int num = 0;
        String cluter = "myself_user_id = ? AND agency_user_id = ?"
                + " AND valid = " + VALID;
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        String[] args = new String[]{"" +userId, "" + platfromUserId};
        String[] countProject = new String[] {"_id"};
        Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(RecommendRelationContentProvider.CONTENT_URI, countProject, cluter, args, null);
        if(cursor != null)
        {
            num = cursor.getCount();
            cursor.close();
        }
        return num;
    }


    /**
     * Returns one RecommendRelation for each valid platform introduction of the logged-in user, in
     * provider order. The list is empty when the cursor is null or has no rows.
     */
    public static List<RecommendRelation> queryPaltformIntro()
    {

        List<RecommendRelation> list = new ArrayList<RecommendRelation>();
        int platfromUserId = 0;
        String cluter = "myself_user_id = ? AND agency_user_id = ?"
                + " AND valid = " + VALID;
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        String[] args = new String[]{"" +userId, "" + platfromUserId};
        Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(RecommendRelationContentProvider.CONTENT_URI, mProjection, cluter, args, null);
        if(cursor != null)
        {
            if(cursor.getCount() == 0)
            {
                cursor.close();
            }
            else
            {
                // Rewinds to before the first row so the moveToNext loop starts with row 0.
                cursor.moveToPosition(-1);

                while (cursor.moveToNext())
                {
                    RecommendRelation recommendRelation = new RecommendRelation(cursor);
                    list.add(recommendRelation);
                }
                cursor.close();
            }
        }
        return list;
    }
}
