/*
 * Starts the camera, gallery, crop and OCR screens for a result, uploads a local image to the
 * server, and builds file names for card images. The launch methods only fire intents, so each
 * outcome arrives in the caller's onActivityResult under the request code used to start it.
 * uploadImage makes a blocking network call and turns the reply into a server URL, a null, or a
 * marker string. Both name generators read the current account's user id from the application
 * object.
 */
package com.valnetec.yunpian.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.rayin.common.carddeal.CardDealActivity;
import com.valnetec.yunpian.app.DeviceId;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.editor.CropBackImageActivity;
import com.valnetec.yunpian.app.editor.InternalStorageContentProvider;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestInterface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class PhotoUtil {
    private static final String TAG = PhotoUtil.class.getSimpleName();

    /**
     * Callers match these codes in onActivityResult. takePhoto and cropImage always use the fixed
     * codes, while openGallery and startOcrFromGallery use whatever code the caller passes in.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    public static final String TEMP_IMG_FILE = "tempImage.jpg";
    public static final String TEMP_CROPED_IMG_FILE = "tempCropedImage.jpg";

    /**
     * The result goes to the fragment's onActivityResult under REQUEST_CODE_TAKE_PICTURE. Unlike
     * the Activity overload, an exception from starting the camera is not caught here and reaches
     * the caller.
     */
    public static void takePhoto(Fragment fragment, File savePath)
    {
        Intent takePictureFromCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // With external storage mounted, the camera writes straight to savePath. Otherwise
        // savePath is ignored and the picture goes to InternalStorageContentProvider's URI, so the
        // image is to be read from there rather than from savePath.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(savePath));
        } else {
            Log.d(TAG, "InternalStorageContentProvider");
            takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    InternalStorageContentProvider.CONTENT_URI);
        }
        fragment.startActivityForResult(takePictureFromCameraIntent, REQUEST_CODE_TAKE_PICTURE);
    }

    public static void takePhoto(Activity activity, File savePath)
    {
        Intent takePictureFromCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(savePath));
        } else {
            Log.d(TAG, "InternalStorageContentProvider");
            takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    InternalStorageContentProvider.CONTENT_URI);
        }
        // Starting the capture can throw, for example when no app handles ACTION_IMAGE_CAPTURE.
        // The error is printed and a short toast is shown, and since no activity started, no
        // result will come back.
        try {
            activity.startActivityForResult(takePictureFromCameraIntent,REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(activity, "相机故障，无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openGallery(Fragment fragment, int requestCode)
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        fragment.startActivityForResult(photoPickerIntent, requestCode);
    }

    public static void openGallery(Activity activity, int requestCode)
    {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        activity.startActivityForResult(photoPickerIntent, requestCode);
    }

    /** Hands the picture at imgPath to the OCR SDK's screen; the outcome comes back under requestCode. */
    public static void startOcrFromGallery(Activity activity, String imgPath, int requestCode)
    {
        Intent intent = new Intent(activity, CardDealActivity.class);
        intent.putExtra("card_path", imgPath);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void cropImage(Fragment fragment, String oldPath, String newPath)
    {
        // The crop screen gets the source image under "tmp_img_path" and the output path under
        // "img_path". Its result returns under REQUEST_CODE_CROP_IMAGE.
        Intent intent = new Intent(fragment.getActivity(), CropBackImageActivity.class);
        intent.putExtra("tmp_img_path", oldPath);
        intent.putExtra("img_path", newPath);
        fragment.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    public static void cropImage(Activity activity, String oldPath, String newPath)
    {
        Intent intent = new Intent(activity, CropBackImageActivity.class);
        intent.putExtra("tmp_img_path", oldPath);
        intent.putExtra("img_path", newPath);
        activity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Returns "error_path" when no file exists at imgUrl. It returns the server URL when the
     * reply's result_code is 0, and null for any other code, an empty body or a failed call.
     * call.execute() blocks, so this must not run on the main thread.
     */
    public static String uploadImage(String imgUrl) {
        File file = new File(imgUrl);
        if (!file.exists()) {
            Log.e(TAG, "uploadImage: file is not exists");
            return "error_path";
        }

        HashMap<String,RequestBody> partMap = new HashMap<String, RequestBody>();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        // The key appends a quoted filename clause with the file's own name after the part name
        // normal_image. How the key becomes the part header is left to buildMultiBody.
        partMap.put("normal_image\"; filename=\"" + file.getName() + "\"" , fileBody);
        RequestInterface.UploadInterface uploadInterface = RequestBuilder.getInstance().build(RequestInterface.UploadInterface.class);
        Call<ResponseBean.ComIcon> call = uploadInterface.upload_image(
                RequestBuilder.getInstance().buildMultiBody(partMap));

        ResponseBean.ComIcon result = null;
        try {
            result = call.execute().body();
            // A null body makes this line throw. The catch below then leaves result null, and the
            // method returns null.
            LogUtil.i("resultCode : " + result.result_code);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "push: no internet connection!");
        }

        if(result != null && result.result_code == 0)
        {
            Log.i(TAG, "uploadImage success!return imgUrl:" + result.ser_url);
            return result.ser_url;
        }
        else
        {
            Log.i(TAG,"error:上传图片失败，返回码：" + (result != null ? result.result_code : null));
            return null;
        }
    }

    /**
     * The name is one year letter, the month in hex, one day character, the HHmmss clock time, the
     * last five digits of the current millis, and then a hash part. Those first five pieces always
     * total 14 characters.
     */
    public static String generate_card_img_name() {
        String[] year_code = new String[10];

        year_code[0] = "A";
        year_code[1] = "B";
        year_code[2] = "C";
        year_code[3] = "D";
        year_code[4] = "E";
        year_code[5] = "F";
        year_code[6] = "G";
        year_code[7] = "H";
        year_code[8] = "I";
        year_code[9] = "J";

        String[] date_code = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
                "9", "A", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N",
                "O", "P", "Q", "R", "T", "U", "V", "W", "X", "Y" };
        int userId = YunPianApplication.getApplication().getAccount().getUserId();

        Date d = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        String time = formatter.format(d);

        String milltime = Long.toString(System.currentTimeMillis());

        Random rand = new Random();
        String randomNum = String.format("%06d", rand.nextInt(1000000));

        Calendar c = Calendar.getInstance();
        // year_code covers 2014 to 2023 and repeats every ten years after that; a year before
        // 2014 throws ArrayIndexOutOfBoundsException.
        String year = year_code[(c.get(Calendar.YEAR) - 2014) % year_code.length];
        // DAY_OF_MONTH runs 1 to 31, which stays inside date_code's 32 entries. Calendar.MONTH is
        // zero-based, so March becomes "2" and December becomes "b".
        String day = date_code[c.get(Calendar.DAY_OF_MONTH)];
        String month = Integer.toHexString(c.get(Calendar.MONTH));

        // The hash input is the user id, the millis twice and a six-digit zero-padded random
        // number. If CommonUtil.md5 returns null, the fallback is the user id padded to ten digits
        // plus the first eight characters of the device id; a user id of 42 gives "0000000042"
        // followed by those eight.
        String src = userId + milltime + randomNum + milltime;
        String md5 = CommonUtil.md5(src, 18);
        if(md5 == null)
        {
            md5 = String.format("%010d", userId) + DeviceId.id(YunPianApplication.getApplication()).substring(0, 8);
        }

        return year + month + day + time
                + milltime.substring(milltime.length() - 5, milltime.length())
                + md5;
    }

    /**
     * Concatenates the user id with the current millis with no separator. For example, user 42
     * yields "42" followed directly by the millis digits.
     */
    public static String generate_card_temp_img_name() {
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        long nowTime = System.currentTimeMillis();
        return "" + userId + nowTime;
    }
}
