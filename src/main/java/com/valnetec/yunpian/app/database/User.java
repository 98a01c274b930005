/*
 * Holds one cached user profile and converts it between three forms: a cursor row, ContentValues
 * for UserProvider, and a map sent to the server. Reflection over the instance fields drives these
 * conversions, so each field's name must match its column and its JSON key, and a new field joins
 * every read and write. persist, bulkInsert and deleteFromDb address rows by the logged-in
 * account's id (holder) together with uid. save and uploadAvatar make network calls and report
 * their results on the EventBus under the caller's tag.
 */
package com.valnetec.yunpian.app.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.UserProvider;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.ResponseCode;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.simple.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;

/**
 * A row of yy_user (UserTable): a user profile cached for the account in holder. Field names are
 * the column names and the server's JSON keys.
 */
public class User {
	/**
	 * Filled from the cursor only; it is never written back, because getContentValues and save
	 * both remove it.
	 */
	private int _id = 0;
	/**
	 * Overwritten with the logged-in account's id each time getContentValues runs, and removed
	 * from what save sends.
	 */
	private int holder = 0;
	private int uid = 0;
	/**
	 * String fields start as "", so fields that were never set still go out as "" in toMap and
	 * getContentValues.
	 */
	private String eid = "";
	private int sex = 0;
	private int friend_num = 0;
	private int fan_num = 0;
	/**
	 * Updated from the server's reply in save, just before persist stores it.
	 */
	private long last_modified = 0L;
	private String avatar = "";
	private String name = "";
	private String sort_key = "";
	private String mobile = "";
	private String mobile1 = "";
	private String phone = "";
	private String email = "";
	private String company = "";
	private String position = "";
	private String company1 = "";
	private String position1 = "";
	private String region = "";
	private String region1 = "";
	private String address = "";
	private String address1 = "";
	private String supply = "";
	private String demand = "";
	private String cover = "";
	private String web = "";
	private String fax = "";
	private String qq = "";
	private String weixin = "";
	private String weibo = "";
	private String birth = "";
	private String school = "";
	private String native_place = "";
	/**
	 * Read from the cursor, but removed before any database write or upload.
	 */
	private String create_time = "";

	public User() {
	}

	/**
	 * Fills every field whose column is in the cursor. Columns absent from the projection leave
	 * their defaults; for example, a cursor with only uid and name leaves the rest at 0 or "".
	 */
	public User(Cursor cursor) {
		try {
			for (Field field : columns()) {
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0) {
					continue;
				}
				// Fields that are neither int nor long are read as strings, so a NULL column
				// stores null in that field.
				if (field.getType() == int.class) {
					field.setInt(this, cursor.getInt(index));
				} else if (field.getType() == long.class) {
					field.setLong(this, cursor.getLong(index));
				} else {
					field.set(this, cursor.getString(index));
				}
			}
		} catch (IllegalAccessException e) {
			// Rethrown unchecked, so callers of the constructor see no checked exception.
			throw new IllegalStateException(e);
		}
	}

	public String getAddress() {
		return address;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBirth() {
		return birth;
	}

	public String getCompany() {
		return company;
	}

	public String getCompany1() {
		return company1;
	}

	public String getCover() {
		return cover;
	}

	public String getEid() {
		return eid;
	}

	public String getEmail() {
		return email;
	}

	public int getFan_num() {
		return fan_num;
	}

	public int getFriend_num() {
		return friend_num;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMobile1() {
		return mobile1;
	}

	public String getName() {
		return name;
	}

	public String getNative_place() {
		return native_place;
	}

	public String getPhone() {
		return phone;
	}

	public String getPosition() {
		return position;
	}

	public String getPosition1() {
		return position1;
	}

	public String getQq() {
		return qq;
	}

	public String getRegion() {
		return region;
	}

	public String getRegion1() {
		return region1;
	}

	public String getSchool() {
		return school;
	}

	public String getSupply() {
		return supply;
	}

	public String getSort_key() {
		return sort_key;
	}

	public int getUid() {
		return uid;
	}

	public String getWeb() {
		return web;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setCompany1(String company1) {
		this.company1 = company1;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNative_place(String native_place) {
		this.native_place = native_place;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPosition1(String position1) {
		this.position1 = position1;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setRegion1(String region1) {
		this.region1 = region1;
	}

	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}

	/**
	 * Sets the field of the column named (as EditActivity passes it); numbers are parsed.
	 */
	public void setProperty(String column, String value) {
		try {
			// Uses getDeclaredField, not columns(), so any declared field name, including _id or
			// holder, is accepted. An unknown name becomes an IllegalArgumentException carrying
			// the column name.
			Field field = User.class.getDeclaredField(column);
			if (field.getType() == int.class) {
				// Integer.parseInt throws NumberFormatException for text such as "" or "abc". That
				// exception is not caught here and reaches the caller.
				field.setInt(this, Integer.parseInt(value));
			} else if (field.getType() == long.class) {
				field.setLong(this, Long.parseLong(value));
			} else {
				field.set(this, value);
			}
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new IllegalArgumentException(column, e);
		}
	}

	/**
	 * Column values without _id and create_time (the table stamps it); holder is the logged-in
	 * account.
	 */
	private ContentValues getContentValues() {
		// Setting holder here is a side effect that persist relies on: it builds its
		// where-arguments only after calling this method.
		holder = YunPianApplication.getApplication().getAccount().getUserId();
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Object> entry : toMap().entrySet()) {
			Object value = entry.getValue();
			// Integers and longs keep their types. Any other non-null value is put as a String,
			// and null values are skipped, so an update leaves those columns unchanged.
			if (value instanceof Integer) {
				values.put(entry.getKey(), (Integer) value);
			} else if (value instanceof Long) {
				values.put(entry.getKey(), (Long) value);
			} else if (value != null) {
				values.put(entry.getKey(), (String) value);
			}
		}
		values.remove(UserTable.COLUMN_ID);
		values.remove(UserTable.COLUMN_CREATE_TIME);
		return values;
	}

	private HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			for (Field field : columns()) {
				// The map holds the boxed values: Integer for int fields, Long for long fields,
				// and the String itself otherwise.
				map.put(field.getName(), field.get(this));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return map;
	}

	private static List<Field> columns() {
		List<Field> list = new ArrayList<Field>();
		for (Field field : User.class.getDeclaredFields()) {
			// Static and synthetic fields are skipped, so only the profile fields count as
			// columns. setAccessible lets the private fields be read and set.
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	/**
	 * Writes this user for the current holder: updates the row of the same holder and uid, or
	 * inserts one.
	 */
	public void persist() {
		// getContentValues must run before args is built, because it sets holder to the current
		// account.
		ContentValues values = getContentValues();
		String where = "holder = ? AND uid = ?";
		String[] args = {"" + holder, "" + uid};
		// Tries an update first and inserts only when no row matched. For example, with holder 7
		// and uid 42 and no stored row, the update returns 0 and a new row is inserted.
		if (YunPianApplication.getApplication().getContentResolver().update(UserProvider.CONTENT_URI, values, where, args) == 0) {
			YunPianApplication.getApplication().getContentResolver().insert(UserProvider.CONTENT_URI, values);
		}
	}

	/**
	 * Sends the profile to the server (n2 user/update); on success stores it with the server's
	 * last_modified. The UpdateResult is posted under tag either way (404 when the call failed).
	 */
	public void save(final String tag) {
		// The map still carries uid, last_modified and every profile field; only the three columns
		// below are removed before sending.
		HashMap<String, Object> map = toMap();
		map.remove(UserTable.COLUMN_ID);
		map.remove(UserTable.COLUMN_HOLDER);
		map.remove(UserTable.COLUMN_CREATE_TIME);
		RequestInterface.UserInterface userInterface = RequestBuilder.getInstance().build(RequestInterface.UserInterface.class);
		userInterface.update(RequestBuilder.getInstance().buildBody(map)).enqueue(new RequestCallBack<ResponseBean.UpdateResult>() {
			@Override
			public void onSuccess(Call<ResponseBean.UpdateResult> call, Response<ResponseBean.UpdateResult> response) {
				ResponseBean.UpdateResult result = response.body();
				// Only a success code updates last_modified and writes the row. Any other code
				// leaves the stored row as it was, but the result is still posted.
				if (result.result_code == ResponseCode.REQUEST_SUCCESS) {
					last_modified = result.last_modified;
					persist();
				}
				EventBus.getDefault().post(result, tag);
			}

			@Override
			public void onFail(Call<ResponseBean.UpdateResult> call, Throwable t) {
				// The failure result is a new UpdateResult with only result_code set, so
				// subscribers must check the code before reading other fields.
				ResponseBean.UpdateResult result = new ResponseBean.UpdateResult();
				result.result_code = ResponseCode.REQUEST_FAILED;
				EventBus.getDefault().post(result, tag);
			}
		});
	}

	/**
	 * Uploads the image file at path (n2 upload/avatar) and posts the HeadImage reply, whose
	 * ser_url is the avatar's address, under tag (404 when the call failed).
	 */
	public static void uploadAvatar(String path, final String tag) {
		File file = new File(path);
		HashMap<String, RequestBody> partMap = new HashMap<String, RequestBody>();
		// The map key becomes the part's name. Its embedded quotes add a filename to the part
		// header; for example, the path /sdcard/a.jpg gives the key avatar"; filename="a.jpg.
		partMap.put("avatar\"; filename=\"" + file.getName() + "\"", RequestBody.create(MediaType.parse("image/*"), file));
		RequestInterface.UploadInterface uploadInterface = RequestBuilder.getInstance().build(RequestInterface.UploadInterface.class);
		uploadInterface.upload_avatar(RequestBuilder.getInstance().buildMultiBody(partMap)).enqueue(new RequestCallBack<ResponseBean.HeadImage>() {
			@Override
			public void onSuccess(Call<ResponseBean.HeadImage> call, Response<ResponseBean.HeadImage> response) {
				// The reply is posted unchanged; the avatar field of any User is not updated here.
				EventBus.getDefault().post(response.body(), tag);
			}

			@Override
			public void onFail(Call<ResponseBean.HeadImage> call, Throwable t) {
				ResponseBean.HeadImage result = new ResponseBean.HeadImage();
				result.result_code = ResponseCode.REQUEST_FAILED;
				EventBus.getDefault().post(result, tag);
			}
		});
	}

	/**
	 * Inserts the users for the current holder; true when every row went in.
	 */
	public static boolean bulkInsert(List<User> users) {
		ContentValues[] values = new ContentValues[users.size()];
		for (int i = 0; i < values.length; i++) {
			// Each getContentValues call stamps that user's holder with the current account.
			values[i] = users.get(i).getContentValues();
		}
		// An empty list returns true without calling the provider. Otherwise the provider replaces
		// clashing rows, and the result is true only when its count equals the list size; for
		// example, 2 of 3 rows written gives false.
		return values.length == 0 || YunPianApplication.getApplication().getContentResolver()
				.bulkInsert(UserProvider.CONTENT_URI, values) == values.length;
	}

	/**
	 * Removes the current holder's row of this uid.
	 */
	public static void deleteFromDb(int uid) {
		// Looks up the current account's id itself, so only that account's copy of the user is
		// removed.
		int holder = YunPianApplication.getApplication().getAccount().getUserId();
		YunPianApplication.getApplication().getContentResolver().delete(UserProvider.CONTENT_URI,
				"holder = ? AND uid = ?", new String[]{"" + holder, "" + uid});
	}
}
