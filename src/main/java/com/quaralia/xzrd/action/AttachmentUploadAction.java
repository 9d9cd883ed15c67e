/*
 * Helpers for the attachment screen that sort files by extension and shrink and recompress picked
 * photos into the upload folder. They also turn attachment lists into and out of the JSON that the
 * H5 page exchanges. Incoming data passes through getH5, which unwraps it and maps each list entry
 * through jsonToList, and goes back out through setH5 as a result intent. The string constants are
 * the extra names and operation modes that the activity checks.
 */
package com.quaralia.xzrd.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.date.DateUtils;
import com.quaralia.xzrd.model.Attachments;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能:附件上传
 */

public class AttachmentUploadAction {

    //我发起的增加方法
    public static final String Operate_Type_Add = "add";
    //intent获取
    public static final String Attach_INTENT = "attach_key"; 
    //标识
    public static final String Attach_ImageTAG = "attach_tag";
    // 直接查看
    public static final String Operate_Type_Detail = "detail";
    //网络云附件目录查看
    public static final String Operate_Type_Detail_NET = "NETdetail";
    //直接跳转,传递附件类型
    public static final String Operate_Type_INTENT="attch_opeate";
    //启动对象指定传递查看附件类型的方法（查看某一对象的所有附件）
    public static final String Operate_Type_Cat = "cat";

    /**
     * Takes the text after the last dot and ignores case, so "clip.MP4" gives "2" and "song.amr"
     * gives "1". A name with no dot is compared as a whole and, like any unlisted extension,
     * yields "0", the same code as an image.
     */
    public String getFileType(File file) { //图片 0 声音 1 视频 2 其他 0
        String fileName=file.getName();
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (suffix.equalsIgnoreCase("png") || suffix.equalsIgnoreCase("jpg")) {
            return "0";
        } else if (suffix.equalsIgnoreCase("wma") ||suffix.equalsIgnoreCase("mp3") || suffix.equalsIgnoreCase("amr")) {
            return "1";
        } else if (suffix.equalsIgnoreCase("mp4")) {
            return "2";
        } else {
            return "0";
        }
    }
	
	public String decodeFile(String path){
    	Log.i("wyf", "图片压缩");
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只读取图片尺寸
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(path,options);  
        // Integer division against a 720-pixel target. A 3000-pixel-wide photo gives 4, so it is
        // decoded at about a quarter of each side. Anything narrower than 1440 pixels gives 0 or 1
        // and is decoded at full size.
        int ratio = options.outWidth/720;
        System.out.println(options.outWidth);
        System.out.println(options.outHeight);
    	int sampleSize = ratio>0?ratio:1;
    	options.inJustDecodeBounds=false;
    	options.inSampleSize=sampleSize;
    	Bitmap photo = BitmapFactory.decodeFile(path,options);
    	// The output is a new JPEG at quality 80 in the upload folder under the storage path,
    	// named from the current time. The source file is left untouched.
    	String file_name = DateUtils.formatDate(new Date(), "yyyyMMddHHmss") +".jpg";
    	String outPath = AppUtil.getStoragePath() + "/upload/" + file_name;
    	File outFile = new File(outPath);
    	FileOutputStream fos = null;
    	boolean saved = false;
        try {
            fos = new FileOutputStream(outFile);
            saved = photo.compress(Bitmap.CompressFormat.JPEG,80, fos);
            if(saved){
            	fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            saved = false;
            e.printStackTrace();
        }
    	// A failed write (an undecodable image gives no bitmap) closes and removes the output
    	// file, so addAttachFile, which checks that the file exists, lists nothing.
    	if (!saved) {
    		try {
    			if (fos != null) fos.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		outFile.delete();
    	}
    	return outPath;
    }
    
    
    /**
     * 给H5返回的Intent赋值
     * 
     * @param attachmentsList
     * @return
     */
    public Intent setH5(List<Attachments> attachmentsList) {
        // Puts the extra "resultData", a JSON string of the form {"size": n, "list": [...]}, where
        // each entry carries the path, file name, type code and date. An empty list gives size 0
        // and an empty array.
        Intent backIntent = new Intent();
        JsonObject result = new JsonObject();
        JsonArray list=new JsonArray();
        for (Attachments attachment : attachmentsList) {
            JsonObject item = new JsonObject();
            item.addProperty("AttachPath", attachment.AttachPath);
            item.addProperty("AttFileName",  attachment.AttFileName);
            item.addProperty("AttachType", attachment.AttachType);
            item.addProperty("FileDate",  attachment.FileDate);
            list.add(item);
        }
        result.addProperty("size", attachmentsList.size());
        result.add("list", list);
        backIntent.putExtra("resultData", result.toString());
        return backIntent;
    }

    /**
     *H5传递过来的数据转换成 List<Attachments>
     */
    public List<Attachments> getH5(String str) {
        // Expects an outer object whose "result" object holds a "resultData" string, which is
        // itself JSON containing the "list" array. Any exception while parsing is logged and the
        // empty list is returned.
        List<Attachments> alist = new ArrayList<Attachments>();
        try {
            JSONObject json = new JSONObject(str);
            json = new JSONObject(json.getJSONObject("result").getString("resultData"));
            alist = (List<Attachments>) jsonToList(json.getJSONArray("list"), Attachments.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alist;
    }

    /**
     * JSONObject-->对象集合
     */
    @SuppressWarnings("unused")
    public ArrayList jsonToList(JSONArray jsonArray, Class<?> itemClass) throws JSONException {
        // Each element must be a JSON object. Its text is given to Gson for the runtime class of a
        // new itemClass instance, so the class needs an accessible no-argument constructor. If
        // creating that instance fails, the element is logged and skipped while the rest are still
        // converted. A non-object element throws out of the method.
        ArrayList list = new ArrayList();
        Gson gson = new Gson();
        JSONObject item = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            item = (JSONObject) jsonArray.get(i);
            String itemJson = item.toString();
            try {
                list.add(gson.fromJson(itemJson, itemClass.newInstance().getClass()));
            } catch (InstantiationException e) {
                e.printStackTrace();
                Log.w("Erroc", "解析错误!");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Log.w("Erroc", "解析错误!");
            }
        }
        return list;
    }
}
