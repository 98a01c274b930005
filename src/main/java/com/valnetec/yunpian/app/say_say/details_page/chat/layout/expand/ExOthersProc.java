/*
 * Sends a gallery or camera picture to the chat peer. The picture is first resolved to a file
 * path, then decoded, compressed and written to app storage on a worker thread. The Handler hands
 * control back to the thread that built this object, and from there it sends the stored file
 * through ChatMsg. The ChatMsg and the Handler exist only if the peer's card lookup in the
 * constructor succeeds. The no-argument Handler binds to the constructing thread's Looper, so
 * construction must happen on a thread that has one, such as the main thread.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.storage.Storage;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;
import com.valnetec.yunpian.app.xmpp.util.Utils;

import java.io.File;

public class ExOthersProc {

    // 拍照
    public static final int TAKEN_PHOTO_CODE = 0x102;

    
    private String TAG = ExOthersProc.class.getName();

    private ChatMsg mChatMsg;

    private Context mContext;

    private Storage mStorage = new Storage();

    
    public ExOthersProc(Context context, String peerCardId) {
        mContext = context;

        // The card's owner id identifies the chat partner for ChatMsg; if no card is found, both
        // mChatMsg and mHandler stay null.
        Card card = Card.getCardInfo(peerCardId);
        if (null != card) {
            int ownerId = card.getOwner();
            mChatMsg = new ChatMsg(context, ownerId);
            
            mHandler = new Handler(){
                public void handleMessage(android.os.Message msg) {
                    
                    switch (msg.what){
                        case COMPRESS_OVER:
                            Bundle bundle = msg.getData();
                            String fileName = bundle.getString(COMPRESS_FILE_NAME);
                            // Rebuilds the full path from the storage directory plus the bare name
                            // sent by the worker thread. For example, a file called img.JPEG
                            // becomes filePath() + "/img.JPEG".
                            String filePath = mStorage.filePath() + "/" + fileName;
                            Log.d(TAG, "handleMessage filePath:" + filePath);
                            boolean bRet = mChatMsg.sendPicture(filePath);
                            if (!bRet) {
                                CommonUtil.showToast(R.string.service_not_connect, Toast.LENGTH_LONG);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. If the resolver
     * returns no cursor, it falls back to the Uri's own path.
     */
    public void sendPicByUrl(Uri selectedImage) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = mContext.getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        String picturePath = "";
        if (cursor == null) {
            picturePath = selectedImage.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }

        // Besides a real null, a literal "null" string is treated as a missing path, and the user
        // is shown a centred toast instead.
        if (picturePath == null || picturePath.equals("null")) {
            Toast toast = Toast.makeText(mContext, "找不到图片", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        } else {
            sendPicture(picturePath);
        }
    }

    /*
     * 取得SD卡文件路径，生成压缩图并发送
     */
    private void sendPicture(String filePath) {
        // 取得SD卡图片
        Bitmap bitmap = null;
        // Decoding happens on the calling thread; only compression and the write to storage are
        // moved off it.
        bitmap = getDiskBitmap(filePath);
        saveImageFile(bitmap, filePath);
    }

    /*
     * 从文件中取得图像
     */
    private Bitmap getDiskBitmap(String pathString) {
        // Returns null when the file does not exist or decoding throws, and the exception is only
        // logged.
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
            Log.d(TAG, "getDiskBitmap: ERROR " + e.getMessage());
        }

        return bitmap;
    }

    /*
     * 保存getBitmap到文件
     */
    private void saveImageFile(final Bitmap bitmap, final String filePath) {
        // Compression and file I/O run on a new thread for each picture. The result comes back
        // through mHandler, so the send happens on the handler's thread and not on this one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = fileName(filePath);
                
                if (null == fileName) {
                    Log.d(TAG, "saveImageFile: imagePath is null. filePath:" + filePath);
                } else {
                    // 生成缩略图
                    Bitmap imageBitmap = Utils.getInstance().comp(bitmap);
                    try {
                        mStorage.writePicture(imageBitmap, fileName);
                        Message sendMsg = new Message();
                        sendMsg.what = COMPRESS_OVER;
                        Bundle bundle = new Bundle();
                        bundle.putString(COMPRESS_FILE_NAME, fileName);
                        sendMsg.setData(bundle);
                        mHandler.sendMessage(sendMsg);
                        Log.d(TAG, "saveImage2File:file is OK."
                                + fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Keeps the last path segment, drops everything from its first dot and appends ".JPEG". For
     * example, "/sd/DCIM/a.b.jpg" gives "a.JPEG" and "/sd/pic" gives "pic.JPEG". A path of only
     * slashes splits to no segments and returns null.
     */
    private String fileName(String filePath) {
        String[] pathStrings = filePath.split("/");
        String fileName = null;
        if (pathStrings.length > 0) {
            fileName = pathStrings[pathStrings.length - 1];
        }
        if (null == fileName) {
            return null;
        } else {
            int index = fileName.indexOf(".");
            // 没有扩展名时使用完整文件名
            String name = index >= 0 ? fileName.substring(0, index) : fileName;
            Log.d(TAG, "image name:" + name);
            
            return name + ".JPEG";
        }
    }
    
    /**
     * Message code matched in the Handler's switch; only this class posts it.
     */
    private final int COMPRESS_OVER = 101;
    private Handler mHandler;
    private String COMPRESS_FILE_NAME = "compress_file_name";
}
