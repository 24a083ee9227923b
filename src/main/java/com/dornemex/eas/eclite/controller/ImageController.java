/*
 * Holds image message data, namely ids, a GIF flag, pixel dimensions, an origin code and a time
 * string, along with three fixed square sizes. The thread class itself declares no behaviour
 * beyond these members.
 */
package com.dornemex.eas.eclite.controller;

import android.graphics.Point;

import java.io.Serializable;

public class ImageController extends Thread {
    public static class Image implements Serializable {
        private static final long serialVersionUID = 1L;
        public String file_id;
        public String msgId;
        public String skey;
        public String publicId;
        public int isGif = 0;//是否是gif图
        public int width;
        public int height;
        public int from = 0;
        public String mtime;

        public Image() {}

        public Image(String msgId, int width, int height) {
    		super();
    		this.msgId = msgId;
    		this.width = width;
    		this.height = height;
        }
    }

    private static final String TAG = "ImageController";

    /**
     * Square bounds of 680, 400 and 120 pixels, from largest to smallest.
     */
    public static final Point BigSize = new Point(680, 680);
    public static final Point MiddleSize = new Point(400, 400);
    public static final Point SmallSize = new Point(120, 120);

}
