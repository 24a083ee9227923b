/*
 * Uploads one file as the only part of a strict-mode, UTF-8 multipart POST and stores the id the
 * server returns. getPostEntity chooses which file to send. JPEG and PNG files go through
 * ImageUtils.rotatePicAndSave. Other types are copied to a ".tmp" sibling. If neither step yields
 * a file, the original path is sent. Any file created for the upload is kept in mTempFile, so
 * getPostEntity must run before httpResponse for that file to be deleted. The parsed "result"
 * value lands in mID, which HttpClientPicSignPacket reads from each packet in its chain.
 */
package com.melvenix.android.packet;

import android.content.Context;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;

import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.UtilClass.GJProgressListener;
import com.melvenix.android.network.UtilClass.ProgressHttpEntityWrapper;
import com.melvenix.android.network.base.GJHttpBaseConnection;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import oauth.signpost.http.HttpParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientMultipartUploadPacket extends HttpClientKDBasePostPacket {
    /**
     * Describes the upload: key names the form part, path is the source file, name is the reported
     * filename and fileType is both the part's MIME type and what picks the branch in
     * getPostEntity.
     */
    public HttpParameters.FileParameter mFileParameter;
    /**
     * Taken from the "result" string of the JSON reply; stays null when the reply cannot be
     * decoded or parsed.
     */
    public String mID;
    public String mNetWorkType;

    /**
     * File created only for this upload and deleted in httpResponse; null whenever the file being
     * sent is the caller's own.
     */
    private File mTempFile;

    public HttpClientMultipartUploadPacket(HttpParameters.FileParameter parameter) {
        this(parameter, null);
    }

    public HttpClientMultipartUploadPacket(HttpParameters.FileParameter parameter, String networkType) {
        mFileParameter = parameter;
        mNetWorkType = networkType;
    }

    @Override
    public String getNetWorkType() {
        // A null or empty override falls back to the base class's network type.
        return Utils.isEmptyString(mNetWorkType) ? super.getNetWorkType() : mNetWorkType;
    }

    @Override
    public String getBranchesInterface() {
        return "/multipart/upload.json";
    }

    @Override
    public HttpEntity getPostEntity(Context context, HttpParameters params, GJProgressListener progressListener) throws UnsupportedEncodingException {
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        multipartEntityBuilder.setMode(HttpMultipartMode.STRICT);
        multipartEntityBuilder.setCharset(Charset.forName("UTF-8"));
        boolean partAdded = false;
        // The comparison is exact and case-sensitive, so "image/jpg" or "IMAGE/PNG" takes the copy
        // branch below.
        if ("image/jpeg".equals(mFileParameter.fileType) || "image/png".equals(mFileParameter.fileType)) {
            String rotateFilePath = ImageUtils.rotatePicAndSave(context, new File(mFileParameter.path));
            if (rotateFilePath != null) {
                mTempFile = new File(rotateFilePath);
                File uploadFile = mTempFile;

                // When the helper hands back the original path, mTempFile is cleared so
                // httpResponse will not delete the caller's file. A copy is tried instead, e.g.
                // "/x/a.jpg" becomes "/x/a.jpg.tmp".
                if (rotateFilePath.equals(mFileParameter.path)) {
                    mTempFile = null;
                    File temp = new File(String.format("%s.tmp", rotateFilePath));
                    File source = new File(rotateFilePath);
                    // If the source is not writable or the copy fails, the original file is sent
                    // and mTempFile stays null, so nothing is deleted afterwards.
                    if (source.canWrite() && FileUtils.copyFile(source, temp)) {
                        mTempFile = temp;
                        uploadFile = temp;
                    }
                }
                // An empty name falls back to the source file's own name.
                multipartEntityBuilder.addPart(mFileParameter.key, new FileBody(uploadFile, Utils.isEmptyString(mFileParameter.name) ? new File(mFileParameter.path).getName() : mFileParameter.name, mFileParameter.fileType, "utf-8"));
                partAdded = true;
            }
        } else {
            File temp = new File(String.format("%s.tmp", mFileParameter.path));
            File source = new File(mFileParameter.path);
            // When the copy fails, partAdded stays false and the fallback below sends the original
            // file.
            if (FileUtils.copyFile(source, temp)) {
                mTempFile = temp;

                multipartEntityBuilder.addPart(mFileParameter.key, new FileBody(mTempFile, Utils.isEmptyString(mFileParameter.name) ? source.getName() : mFileParameter.name, mFileParameter.fileType, "utf-8"));
                partAdded = true;
            }
        }

        if (!partAdded) {
            // In this fallback mFileParameter.name is passed as is, with no substitution when it
            // is empty.
            multipartEntityBuilder.addPart(mFileParameter.key, new FileBody(new File(mFileParameter.path), mFileParameter.name, mFileParameter.fileType, "utf-8"));
        }
        // The wrapper passes the built entity on with the progress listener.
        ProgressHttpEntityWrapper progressHttpEntityWrapper = new ProgressHttpEntityWrapper(multipartEntityBuilder.build(), progressListener);
        return progressHttpEntityWrapper;
    }

    @Override
    public HttpParameters getPostParams() {
        // No form parameters: the whole request body comes from getPostEntity.
        return null;
    }

    @Override
    public void httpResponse(ByteBuffer byteBuffer, String charsetName, GJHttpBaseConnection httpBaseConnection, Object responseObj) {
        try {
            // Deletion comes before decoding, so the temporary file is removed even when the reply
            // fails to decode or parse.
            if (mTempFile != null) {
                mTempFile.delete();
            }

            String mResult = new String(byteBuffer.array(), charsetName);
            JSONObject obj = new JSONObject(mResult);
            // getString throws when "result" is missing; the exception is printed and mID keeps
            // its previous value.
            mID = obj.getString("result");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
