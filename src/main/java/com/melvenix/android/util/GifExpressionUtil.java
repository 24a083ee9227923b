/*
 * Loads emoticon packages from the app's assets into the shared static list mExpressionPackageList
 * and answers lookups against it. The assets hold one sub-folder per package under
 * "default_emoji", and each folder has a config.xml. initEmoji first clears the external-storage
 * copy when the stored emoji version differs. It then runs initExpressionList on a concurrent
 * task; that method parses each config with parseXML and sorts the packages by index, largest
 * first. The lookup methods walk the sorted list to build asset URIs or external file paths, and
 * setGifExpressionNameAndInfo caches one package's lists in the public static fields. Until
 * loading has filled the list, lookups find nothing.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GifExpressionUtil {
    /**
     * Set only by setGifExpressionNameAndInfo, together with the three per-package lists below it.
     */
    public static ExpressionPackage mCurrentExpressionPackage;
    //当前所选择的表情类别的表情名字的集合
    public static List<String> mNamesList;
    //当前所选择的表情类别的表情info的集合
    public static List<String> mInfosList;
    //当前所选择的表情类别的FileID的集合
    public static List<String> mFileIdsList;
    //所有表情类别的图标集合
    public static List<String> mLogosList;
    //所有表情包
    public static List<ExpressionPackage> mExpressionPackageList = new ArrayList<ExpressionPackage>();
    /**
     * Tag and attribute names that parseXML compares case-insensitively against the config.xml
     * elements.
     */
    private static String kExpressionName = "expression";
    private static String kEntryName = "entry";
    private static String kItemName = "item";
    private static String kNameName = "name";
    private static String kInfoName = "info";
    private static String kPngName = "png";
    private static String kGifName = "gif";
    private static String kFileIdName = "file_id";
    private static String kLogoName = "logo";
    private static String kCountName = "count";
    private static String kIndexName = "index";
    private static final String DEFAULT_CONIF_FILE_NAME = "config.xml";
    private static final String DEFAULT_EMOJI = "default_emoji";
    private static final String ASSETS_PRE = "file:///android_asset/";
    /**
     * initEmoji compares this with the value saved in AppPrefs, so raising it makes the next
     * initEmoji delete the whole tempPath tree once.
     */
    private static int EMOJI_VERSION = 2;
    /**
     * Built once at class load and ending in a separator, so package and file names can be
     * appended directly.
     */
    public static String tempPath = Environment.getExternalStorageDirectory() + File.separator + "sdcic" + File.separator + "10201" + File.separator + "emoji" + File.separator;

    /**
     * 通过fileId获得uri
     *
     * @param fileId
     * @return
     */
    public static String getPathWithFileId(String fileId) {
        // Scans packages in sorted order, then their items, and returns on the first
        // case-insensitive fileId match; returns null when nothing matches.
        String emojiPath = null;
        boolean find = false;
        for (int i = 0; i < mExpressionPackageList.size(); i++) {
            ExpressionPackage ep = mExpressionPackageList.get(i);
            // The inner loop is bounded by the package's count attribute, not by the list size: a
            // count above the number of parsed items makes get(j) throw, and a smaller count hides
            // the trailing items.
            for (int j = 0; j < ep.getCount(); j++) {
                ExpressionItem ei = ep.getmExpressionItemList().get(j);
                // fileId must be non-null; items with no file_id never match.
                if (fileId.equalsIgnoreCase(ei.getFileId())) {
                    emojiPath = ASSETS_PRE + DEFAULT_EMOJI + File.separator + ep.getName() + File.separator + ei.getPng();
                    find = true;
                    break;
                }
            }
            // The inner break only leaves the item loop, so this flag stops the package loop too.
            if (true == find) {
                break;
            }
        }
        return emojiPath;
    }

    /**
     * 通过fileId获得png和gif
     * @param fileId
     * @return
     */
    public static EmojiEntity getEmojiByFileId(String fileId) {
        // Always returns an entity; both fields stay null when no item has the given fileId.
        EmojiEntity emoji = new EmojiEntity();
        boolean find = false;
        for (int i = 0; i < mExpressionPackageList.size(); i++) {
            ExpressionPackage ep = mExpressionPackageList.get(i);
            for (int j = 0; j < ep.getCount(); j++) {
                ExpressionItem ei = ep.getmExpressionItemList().get(j);
                if (fileId.equalsIgnoreCase(ei.getFileId())) {
                    emoji.setPng(ASSETS_PRE + DEFAULT_EMOJI + File.separator + ep.getName() + File.separator + ei.getPng());
                    // Falls back to the png file when the item had no gif element, so the gif
                    // field is never null for a found item.
                    emoji.setGif(ASSETS_PRE + DEFAULT_EMOJI + File.separator + ep.getName() + File.separator + (ei.getGif() != null ? ei.getGif() : ei.getPng()));
                    find = true;
                    break;
                }
            }
            if (true == find) {
                break;
            }
        }
        return emoji;
    }

    /**
     * 通过info获得uri
     *
     * @param info
     * @return
     */
    public static String getPathWithInfo(String info) {
        String emojiPath = null;
        boolean find = false;
        for (int i = 0; i < mExpressionPackageList.size(); i++) {
            ExpressionPackage ep = mExpressionPackageList.get(i);
            for (int j = 0; j < ep.getCount(); j++) {
                ExpressionItem ei = ep.getmExpressionItemList().get(j);
                if (info.equalsIgnoreCase(ei.getInfo())) {
                    emojiPath = "file://" + tempPath + ep.getName() + File.separator + ei.getName();
                    find = true;
                    break;
                }
            }
            if (true == find) {
                break;
            }
        }
        return emojiPath;
    }

    /**
     * 获取info
     *
     * @param content
     * @return
     */
    public static String getInfoFromContent(String content) {
        // Returns the text between the first ':' and the first ']', e.g. "[emoji:smile]" gives
        // "smile". Without ':' the substring starts at 0; without a ']', or with ']' before ':',
        // substring throws StringIndexOutOfBoundsException.
        return content.substring(content.indexOf(':') + 1, content.indexOf(']'));
    }

    /**
     * 用正则表达式从expressionStr中获得第一个非空的表情符号
     *
     * @param expressionStr
     * @return
     */

    public static String findEmojiExpression(String expressionStr, String patternStr) {
        String expression = null;
        // The pattern is compiled on every call and must contain at least one capture group, or
        // group(1) throws.
        Pattern pat = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher mat = pat.matcher(expressionStr);
        // Skips matches whose first group is empty. It returns null when nothing matches, "" when
        // every match is empty, and null when group 1 did not take part in a match, because
        // "".equalsIgnoreCase(null) is false and ends the loop.
        while (mat.find()) {
            expression = mat.group(1);
            if (!"".equalsIgnoreCase(expression)) {
                break;
            }
        }
        return expression;
    }

    /**
     * 返回所有表情的图标
     *
     * @return
     */
    public static List<String> getLogos() {
        // Rebuilds the list in the sorted package order on each call; the returned list is the
        // same object now stored in mLogosList.
        List<String> logos = new ArrayList<String>();
        for (int i = 0; i < mExpressionPackageList.size(); i++) {
            logos.add(mExpressionPackageList.get(i).getLogo());
        }
        mLogosList = logos;
        return mLogosList;
    }

    /**
     * 获取当前表情名字的集合
     *
     * @param position
     * @return
     */
    public static List<String> getNamesFromOneType(int position) {
        List<String> names = new ArrayList<String>();
        // position indexes the sorted package list; an out-of-range value throws
        // IndexOutOfBoundsException.
        ExpressionPackage ep = mExpressionPackageList.get(position);
        for (int i = 0; i < ep.getCount(); i++) {
            names.add(ep.getmExpressionItemList().get(i).getName());
        }
        return names;
    }

    /**
     * 获取当前表情Info的集合
     *
     * @param position
     * @return
     */
    public static List<String> getInfosFromOneType(int position) {
        List<String> infos = new ArrayList<String>();
        ExpressionPackage ep = mExpressionPackageList.get(position);
        for (int i = 0; i < ep.getCount(); i++) {
            infos.add(ep.getmExpressionItemList().get(i).getInfo());
        }
        return infos;
    }

    /**
     * 获取当前表情FildId的集合
     *
     * @param postion
     * @return
     */
    public static List<String> getFileIdFromOneType(int postion) {
        List<String> fileIds = new ArrayList<String>();
        ExpressionPackage ep = mExpressionPackageList.get(postion);
        for (int i = 0; i < ep.getCount(); i++) {
            fileIds.add(ep.getmExpressionItemList().get(i).getFileId());
        }
        return fileIds;
    }

    /**
     * 赋值当前表情的变量
     *
     * @param position
     */
    public static void setGifExpressionNameAndInfo(int position) {
        // All three lists follow the package's item order, so index k in each refers to the same
        // emoticon.
        mNamesList = getNamesFromOneType(position);
        mInfosList = getInfosFromOneType(position);
        mFileIdsList = getFileIdFromOneType(position);
        mCurrentExpressionPackage = mExpressionPackageList.get(position);
    }

    /**
     * 初始化表情包
     */
    public static void initEmoji(Context context) {
        /*==============版本变化时清除旧的表情包文件==========*/
        int emojiVerson = AppPrefs.getEmojiVersion();
        // The version check runs before loading, so stale extracted files are removed before
        // anything can read them.
        if (EMOJI_VERSION != emojiVerson) {
            deleteEmojiFile(new File(tempPath));
            AppPrefs.setEmojiVersion(EMOJI_VERSION);
        }
        // Parsing runs off the calling thread; success and fail are empty, so callers get no
        // signal when the list is ready or loading failed.
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            @Override
            public void success(Object data) {

            }

            @Override
            public void run(Object data) throws AbsException {
                // No-op when the list is already filled, so repeated initEmoji calls do not
                // reload.
                initExpressionList();
            }

            @Override
            public void fail(Object data, AbsException e) {

            }
        });
    }

    /**
     * 查看表情包文件是否存在
     *
     * @return
     */
    public static boolean isEmojiFileExist() {
        // Checks only that the top directory exists, not that any package files are inside it.
        File file = new File(tempPath);
        return file.exists();
    }

    /**
     * 清空表情包文件夹里面的文件
     *
     * @param file
     */
    public static void deleteEmojiFile(File file) {
        // Depth-first: children are deleted before their directory, because File.delete cannot
        // remove a non-empty directory. The results of delete are ignored.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteEmojiFile(files[i]);
                    }
                    file.delete();
                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * 复制assets文件至SD卡中
     *
     * @param context
     * @param assertPath
     * @param SDPath
     */

    public static void copyEmojiToSDard(Context context, String assertPath, String SDPath) {
        try {
            // A path that lists no children is handled as a single file and copied; otherwise it
            // is handled as a folder and each child is copied recursively.
            String[] files = context.getAssets().list(assertPath);
            //判断是文件还是文件夹
            if (files.length <= 0) {   //文件
                InputStream is = context.getAssets().open(assertPath);
                FileOutputStream fos = new FileOutputStream(new File(SDPath));
                byte[] buffer = new byte[1024];
                int count = 0;
                int len;
                // Copies in 1 KB chunks until read returns -1 at end of stream.
                while (-1 != (len = is.read(buffer))) {
                    fos.write(buffer, 0, len);
                }
                is.close();
                fos.close();
            } else {    //文件夹
                File file = new File(SDPath);
                // mkdirs also creates any missing parent directories of SDPath.
                file.mkdirs();     //如果文件夹不存在，则递归
                for (String fileName : files) {
                    // Both paths are extended by the child name for the recursive call and trimmed
                    // back at the last separator afterwards, so each iteration starts from the
                    // parent path again, e.g. "default_emoji" → "default_emoji/face" →
                    // "default_emoji".
                    assertPath = assertPath + File.separator + fileName;
                    SDPath = SDPath + File.separator + fileName;
                    copyEmojiToSDard(context, assertPath, SDPath);
                    assertPath = assertPath.substring(0, assertPath.lastIndexOf(File.separator));
                    SDPath = SDPath.substring(0, SDPath.lastIndexOf(File.separator));
                }
            }
        } catch (IOException e) {
            // An IOException ends the copy at this level, and siblings not yet reached are
            // skipped.
            e.printStackTrace();
        }
    }

    public static void initExpressionList() {
        // Loads once: a non-empty list makes later calls return at once. A fresh list is assigned
        // before it is filled.
        if (mExpressionPackageList == null || mExpressionPackageList.isEmpty()) {
            mExpressionPackageList = new ArrayList<ExpressionPackage>();
            AssetManager assetManager = MelvenixApplication.getContext().getAssets();
            String emojiDir[] = null;
            try {
                // Lists the package folders under default_emoji; if listing fails, emojiDir stays
                // null and the list stays empty.
                emojiDir = assetManager.list(DEFAULT_EMOJI);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (emojiDir != null) {
                for (int i = 0; i < emojiDir.length; i++) {
                    // e.g. "default_emoji/face/config.xml".
                    String fullpath = DEFAULT_EMOJI + File.separator + emojiDir[i] + File.separator + DEFAULT_CONIF_FILE_NAME;
                    InputStream iStream = null;
                    try {
                        iStream = MelvenixApplication.getContext().getAssets()
                                .open(fullpath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Folders without a readable config.xml are skipped. A config with no entry
                    // element makes parseXML return null, and setUri then throws.
                    if (iStream != null) {
                        ExpressionPackage expressionPackageObj = parseXML(iStream);
                        // The stored URI ends with a separator, so file names can be appended
                        // directly.
                        expressionPackageObj.setUri(ASSETS_PRE + DEFAULT_EMOJI + File.separator + emojiDir[i] + File.separator);
                        mExpressionPackageList.add(expressionPackageObj);
                    }
                }
                //根据index的大小从大到小排序
                Collections.sort(mExpressionPackageList, new Comparator<ExpressionPackage>() {
                    @Override
                    public int compare(ExpressionPackage ep1, ExpressionPackage ep2) {
                        // Orders by descending index: indices 3 and 1 give 1 - 3 = -2, so the
                        // package with 3 comes first. Packages without an index attribute have 0.
                        return ep2.getIndex() - ep1.getIndex();
                    }
                });
            }
        }
    }

    /**
     * 使用XmlPullParser来获得表情包配置的信息
     *
     * @param iStream
     * @return
     */
    public static ExpressionPackage parseXML(InputStream iStream) {
        // Expects expression > entry (attributes name, logo, count, index) > item >
        // name/png/gif/info/file_id. It returns the package of the last entry. When the XML cannot
        // be read, it prints the error and returns what was built so far, possibly null.
        ExpressionPackage expressionObj = null;
        ExpressionItem expressionItemObj = null;
        XmlPullParser pullParser;
        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory
                    .newInstance();
            pullParser = pullFactory.newPullParser();
            pullParser.setInput(iStream, "UTF-8");
            int eventType1 = pullParser.getEventType();
            while (eventType1 != XmlPullParser.END_DOCUMENT) {
                switch (eventType1) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String localName = pullParser.getName();
                        if (kExpressionName.equalsIgnoreCase(localName)) {
                            // Do nothing
                        } else if (kEntryName.equalsIgnoreCase(localName)) {
                            // Each entry start tag creates a new package, so only the last entry
                            // in a file is returned.
                            expressionObj = new ExpressionPackage();

                            for (int i = 0; i < pullParser.getAttributeCount(); i++) {
                                String attrName = pullParser.getAttributeName(i);
                                String attrValue;
                                if (kNameName.equalsIgnoreCase(attrName)) {
                                    attrValue = pullParser.getAttributeValue(i);
                                    expressionObj.setName(attrValue);

                                } else if (kLogoName.equalsIgnoreCase(attrName)) {
                                    attrValue = pullParser.getAttributeValue(i);
                                    // The logo attribute is stored with ".png" appended, e.g.
                                    // "face_logo" becomes "face_logo.png".
                                    expressionObj.setLogo(attrValue + ".png");

                                } else if (kCountName.equalsIgnoreCase(attrName)) {
                                    // A non-numeric count or index throws NumberFormatException,
                                    // which is not caught here and reaches the caller.
                                    expressionObj.setCount(Integer.parseInt(pullParser
                                            .getAttributeValue(i)));
                                } else if (kIndexName.equalsIgnoreCase(attrName)) {
                                    expressionObj.setIndex(Integer.parseInt(pullParser
                                            .getAttributeValue(i)));
                                }
                            }

                        } else if (kItemName.equalsIgnoreCase(localName)) {
                            // Item fields stay null until their child tags are read.
                            expressionItemObj = new ExpressionItem();

                        } else if (kNameName.equalsIgnoreCase(localName)) {
                            if (expressionItemObj != null) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, which next() then steps past. The "name" tag is stored
                                // only inside an item; outside one it is ignored.
                                expressionItemObj.setName(pullParser.nextText());
                            }
                        } else if (kPngName.equalsIgnoreCase(localName)) {
                            if (expressionItemObj != null) {
                                expressionItemObj.setPng(pullParser.nextText());
                            }
                        } else if (kGifName.equalsIgnoreCase(localName)) {
                            if (expressionItemObj != null) {
                                expressionItemObj.setGif(pullParser.nextText());
                            }
                        } else if (kInfoName.equalsIgnoreCase(localName)) {
                            if (expressionItemObj != null) {
                                expressionItemObj.setInfo(pullParser.nextText());
                            }
                        } else if (kFileIdName.equalsIgnoreCase(localName)) {
                            if (expressionItemObj != null) {
                                expressionItemObj.setFileId(pullParser.nextText());
                            }
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {

                        String localName = pullParser.getName();
                        if (kExpressionName.equalsIgnoreCase(localName)) {
                            // Do nothing
                        } else if (kEntryName.equalsIgnoreCase(localName)) {
                            // Do nothing
                        } else if (kItemName.equalsIgnoreCase(localName)) {
                            // The item is appended when its end tag arrives; an item appearing
                            // before any entry throws NullPointerException here.
                            expressionObj.getmExpressionItemList().add(expressionItemObj);
                        }
                        break;
                    }
                }
                eventType1 = pullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return expressionObj;
    }


    /**
     * 单个表情的封装类
     */
    public static class ExpressionItem {
        private String name;
        private String info;
        private String fileId;
        /**
         * png and gif hold file names relative to the package's asset folder, while name is used
         * by getPathWithInfo under tempPath.
         */
        private String png;
        private String gif;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getPng() {
            return png;
        }

        public void setPng(String png) {
            this.png = png;
        }

        public String getGif() {
            return gif;
        }

        public void setGif(String gif) {
            this.gif = gif;
        }

        public ExpressionItem() {

        }

        public ExpressionItem(String name, String info) {
            this.name = name;
            this.info = info;
        }

        public ExpressionItem(String name, String info, String file_id) {
            this.name = name;
            this.info = info;
            this.fileId = file_id;
        }
    }

    /**
     * 单种表情包的封装类
     */
    public static class ExpressionPackage {

        private String logo;
        private String name;
        private String uri;
        /**
         * The count attribute from config.xml, used as the bound of every loop over the items.
         */
        private int count;
        /**
         * Sort key: packages with larger values come first in mExpressionPackageList.
         */
        private int index;

        private List<ExpressionItem> mExpressionItemList;

        public ExpressionPackage() {
            mExpressionItemList = new ArrayList<ExpressionItem>();
        }

        /**
         * Stores the given list reference as the item list, unlike the no-argument constructor,
         * which creates an empty list.
         */
        public ExpressionPackage( String logo, String name, int count, List<ExpressionItem> expression) {
            this.logo = logo;
            this.name = name;
            this.count = count;
            this.mExpressionItemList = expression;
        }

        public List<ExpressionItem> getmExpressionItemList() {
            return mExpressionItemList;
        }

        public void setmExpressionItemList(List<ExpressionItem> mExpressionItem) {
            this.mExpressionItemList = mExpressionItem;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUri() {
            return uri;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }


    /**
     * Holds the png and gif asset URIs that getEmojiByFileId fills; both stay null when no item
     * was found.
     */
    public static class EmojiEntity {
        private String mPng;
        private String mGif;

        public EmojiEntity() {
        }

        public String getPng() {
            return mPng;
        }

        public void setPng(String mPng) {
            this.mPng = mPng;
        }

        public String getGif() {
            return mGif;
        }

        public void setGif(String mGif) {
            this.mGif = mGif;
        }
    }
}
