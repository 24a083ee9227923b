/*
 * Serializable picture entry built from a JSON object, holding thumbnail, middle and original
 * image addresses plus file metadata.
 */
package ru.truba.touchgallery.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Picture  implements Serializable{
	public String thumbnail_pic;
    public String bmiddle_pic;
    public String original_pic;
    public String contentType;
    public String fileId;
    public String fileName;

    public Picture(){}

    public Picture(JSONObject jsonObject){

        // optString returns an empty string for absent keys, so no field read here is left null.
        this.thumbnail_pic = jsonObject.optString("thumbnail_pic");
        this.original_pic = jsonObject.optString("original_pic");
        this.bmiddle_pic = jsonObject.optString("bmiddle_pic");
        this.contentType = jsonObject.optString("contentType");
        this.fileId = jsonObject.optString("fileId");
        this.fileName = jsonObject.optString("fileName");
        // For names ending in ".gif" (case-sensitive), the original address is replaced by the
        // middle one.
        if(fileName!=null && fileName.endsWith(".gif")){
        	  this.original_pic = jsonObject.optString("bmiddle_pic");
        }
    }
}
