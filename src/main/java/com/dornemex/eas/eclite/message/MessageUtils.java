/*
 * Builds local cache paths for voice, image and attached message files, applies a byte transform
 * that flips the top bit of every byte (used for both "encrypt" and "deCrypt"), and defines the
 * requests and responses that move message files between app and server. Downloads go through
 * HttpRemoter.doRemote with a GetFileRequest and GetFileResponse pair. The response writes the
 * returned bytes straight to the voice path built from the message id, so the downloader and the
 * path helper must agree on that name. Uploads and forwards build multipart posts by hand, require
 * HTTP 200, then decode the reply into a SendResponse, reporting failures through raiseException
 * instead of throwing.
 */
package com.dornemex.eas.eclite.message;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.commons.HexDump;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;
import com.dornemex.eas.eclite.support.net.okHttp.OkHttpModle;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public final class MessageUtils {

	/**
	 * 语音消息本地地址
	 * 
	 * @param msgId
	 * @return
	 */
	public static String genMsgFileName(String msgId) {
		// Example: msgId "abc" gives VOICE_PATH + "/abc.xt"; GetFileResponse and getFileFromServer
		// both rely on this exact name to find the downloaded file.
		return ECContextParameter.VOICE_PATH + "/" + msgId + ".xt";
	}

	/**
	 * 图片消息本地地址
	 * 
	 * @param msgId
	 * @return
	 */
	public static String genImageMsgFileName(String msgId,int width, int height) {
		// Width and height are part of the name so each size of the same image gets its own cache
		// file, e.g. ("abc", 100, 80) gives IMAGE_PATH + "/abc_100_80.xt".
		return ECContextParameter.IMAGE_PATH + "/" + msgId +"_"+width+"_"+height+ ".xt";
	}
	
	public static String getFileName(String skey, String fileName){
		// Files are grouped per current user id, then per skey, so the same file name under two
		// users or two keys never collides; Me.get() must already hold a logged-in user.
		return ECContextParameter.FILE_PATH + "/" + Me.get().id + "/" + skey + "/" + fileName;
	}

	/**
	 * Wraps a stream and XORs each byte with 0x80, flipping only its highest bit; only the
	 * single-byte read is overridden, so bulk reads fall back to InputStream's default loop over
	 * read().
	 */
	public static class XOR80InputStream extends InputStream {
		private InputStream is;

		public XOR80InputStream(InputStream _is) {
			this.is = _is;
		}

		@Override
		public int read() throws IOException {
			int b = this.is.read();
			// End of stream (-1) is passed through unchanged; any real byte 0..255 stays in 0..255
			// after the XOR, so it can't be mistaken for -1.
			return (b == -1) ? -1 : (b ^ 0x80);
		}
	}

	/*
	 * 加密
	 * param is 未加密数据流
	 * param os 加密数据流
	 */
	public static void encrypt(final InputStream is, final OutputStream os) throws Exception {
		// Copies the whole input through the bit flip into os; neither stream is closed here, so
		// the caller owns both.
		IOUtils.copy(new XOR80InputStream(is), os);
	}

	/*
	 * 解密
	 * param is 加密数据流
	 * param os 未加密数据流
	 */
	public static void deCrypt(final InputStream is, final OutputStream os) throws Exception {
		// XOR with the same value twice restores the original byte (0x41 becomes 0xC1, then 0x41
		// again), so decoding is the same operation as encoding.
		encrypt(is, os);
	}

	/**
	 * 清除缓存
	 * 
	 * @param msgId
	 */
	public static void clearFile(String msgId) {
		// Removes only the voice cache file for this id; image and attachment caches built by the
		// other path helpers are not touched.
		File file = new File(genMsgFileName(msgId));
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Receives a raw file instead of JSON: decode is overridden so the response bytes become the
	 * file on disk, and msgId decides where that file lands.
	 */
	public static class GetFileResponse extends com.dornemex.eas.eclite.support.net.Response {

		public String msgId;

		public GetFileResponse(String msgId) {
			this.msgId = msgId;
		}

		@Override
		public void decode(byte[] msgBytes) throws Exception {
			// The target is the voice path for msgId, which getFileFromServer later returns as the
			// result.
			File file = new File(genMsgFileName(msgId));
			try {
				FileUtils.writeByteArrayToFile(file, msgBytes);
			} catch (Exception e) {
				// On a write failure the response is marked failed and any partial file is
				// deleted, so a later existence check never finds a truncated download.
				success = false;
				exception = true;
				exceptionMsg = e.getMessage();
				file.delete();
				return;
			}

			success = true;
			errorCode = 0;
		}

		@Override
		protected void decodeBody(JSONObject bodyJSON) throws Exception {
		}

	}

	/**
	 * Chooses between the group and public-account download endpoints depending on whether
	 * publicId is set.
	 */
	public static class GetFileRequest extends Request {

		private String msgId;
		private String publicId;
		private String groupId;

		@Override
		public Pair[] getParams() {
			// With a publicId the request sends publicId and msgId and drops groupId; otherwise it
			// sends msgId and groupId.
			if ((!StringUtils.isBlank(publicId))) {
				return Pair.p("publicId", publicId).p("msgId", msgId).get();
			} else {
				return Pair.p("msgId", msgId).p("groupId", groupId).get();
			}
		}

		@Override
		public void genMetaData() {
			// Sets the group endpoint by default; setPublicId swaps the path afterwards when a
			// public account is involved.
			setTypeAndAction(1, "ecLite/convers/getFile.action");
		}

		public String getMsgId() {
			return msgId;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		public String getPublicId() {
			return publicId;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setPublicId(String publicId) {
			this.publicId = publicId;
			// 设置 PublicAccount 动态切换路径
			if ((!StringUtils.isBlank(publicId))) {
				// The switch happens only for a non-blank id, so passing null or blank keeps the
				// default group path.
				this.setActionPath("ecLite/convers/public/getFile.action");
			}
		}
	}

	/**
	 * Downloads a message file synchronously and returns the local file; any failure reported by
	 * the response becomes a thrown Exception carrying its message.
	 */
	public static File getFileFromServer(String publicId, String groupId, String msgId) throws Exception {

		GetFileRequest req = new GetFileRequest();
		req.setMsgId(msgId);
		req.setPublicId(publicId);
		req.setGroupId(groupId);

		GetFileResponse resp = new GetFileResponse(msgId);

		HttpRemoter.doRemote(req, resp);

		// When isOk is false, GetFileResponse.decode has already deleted any partial file, so
		// nothing stale is left behind.
		if (!resp.isOk()) {
			throw new Exception(resp.getExceptionMsg());
		}
		// A new File for the same voice path that GetFileResponse.decode wrote to.
		return new File(genMsgFileName(msgId));
	}

	/**
	 * Same idea as GetFileRequest but for images, adding the requested width and height to the
	 * parameters.
	 */
	public static class GetImageFileRequest extends Request {
		private String msgId;
		private String publicId;
		private int width, height;

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		@Override
		public Pair[] getParams() {
			// Width and height default to 0 when the setters were not called.
			if ((!StringUtils.isBlank(publicId))) {
				return Pair.p("publicId", publicId).p("msgId", msgId).p("width", width).p("height", height).get();
			} else {
				return Pair.p("msgId", msgId).p("width", width).p("height", height).get();
			}
		}

		@Override
		public void genMetaData() {
			// The endpoint is picked here from publicId as well as in setPublicId, so the path
			// depends on which of the two the base class applies last.
			if (com.melvenix.android.util.StringUtils.isStickBlank(publicId)) {
				setTypeAndAction(1, "/ecLite/convers/httpGetImage.action");
			} else {
				setTypeAndAction(1, "/ecLite/convers/public/httpGetImage.action");
			}
		}

		public String getMsgId() {
			return msgId;
		}

		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}

		public String getPublicId() {
			return publicId;
		}

		public void setPublicId(String publicId) {
			this.publicId = publicId;
			// 设置 PublicAccount 动态切换路径
			if ((!StringUtils.isBlank(publicId))) {
				this.setActionPath("ecLite/convers/public/getImage.action");
			}
		}

	}

	/**
	 * 提交上传头像 读到图片的二进制流中 以byte[] 的方式
	 */
	public static SendResponse upoloadHeaderImage(String filePath, String personId) {
		// Posts the picture file and personId as multipart form data to the open server with the
		// open token header; errors are reported on the returned response rather than thrown.
		SendResponse resp = new SendResponse();
		byte[] resultBytes;
		try {
			String baseURL = HttpRemoter.getOpenRemoter().getURL();
			String sendURL = baseURL;
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();

			sendURL += "/openadmin/ums/savePhoto.do";
			HttpPost post = new HttpPost(sendURL);
			FileBody fileBody = new FileBody(new File(filePath));

			post.addHeader("token", HttpRemoter.openToken);
			entity.addPart("personId", new StringBody(personId));
			entity.addPart("fileInput", fileBody); // 上传图片
			post.setEntity(entity.build());
			HttpResponse response = HttpRemoter.getOpenRemoter().getHttpClient().execute(post);
			int statusCode = response.getStatusLine().getStatusCode();

			// Any status other than 200 aborts the post, records the status code and returns
			// without reading the body.
			if (statusCode != 200) {
				post.abort();
				resp.raiseException(AndroidUtils.s(R.string.request_server_error));
				LogUtil.e("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + statusCode);
				resp.setExceptionStatusCode(statusCode);
				return resp;
			}

			resultBytes = EntityUtils.toByteArray(response.getEntity());
		} catch (Exception e) {
			resp.raiseException("网络调用失败:" + e.getMessage());
			return resp;
		}
		String respName = resp.getClass().getSimpleName();
		// The reply is decoded only when a body was read; a decode failure is reported as a bad
		// message format and logged with the response class name.
		if (resultBytes != null) {
			try {
				resp.decode(resultBytes);
			} catch (Exception e) {
				resp.raiseException("服务器端返回错误的消息格式");
				LogUtil.i("HttpRemoter", respName + "消息解析异常：" + e);
				return resp;
			}
		}
		LogUtil.i("HttpRemoter", respName + "消息已解析成功！");
		return resp;

	}

	/*
	 * 发送转发消息（由于消息已经存在服务器上，所以不需要提交文件了）
	 */
	public static SendResponse sendUndownloadImageToServer(SendMessageItem msgItem) {
		// Forwards an existing message by id, so no file part is attached; only the form fields
		// below are sent.
		SendResponse resp = new SendResponse();
		byte[] resultBytes;
		try {
			String baseURL = HttpRemoter.getEMPServerRemoter().getURL();
			String sendURL = baseURL;
			sendURL += "/ecLite/convers/forwardingMsg.action";

			MultipartEntityBuilder entity = MultipartEntityBuilder.create();

			HttpPost post = new HttpPost(sendURL);

			post.addHeader("openToken", HttpRemoter.openToken);
			if (!StringUtils.isBlank(msgItem.groupId))
				entity.addPart("groupId", new StringBody(msgItem.groupId));
			if (!StringUtils.isBlank(msgItem.toUserId))
				entity.addPart("toUserId", new StringBody(msgItem.toUserId));
			if (!StringUtils.isBlank(msgItem.param))
				entity.addPart("param", new StringBody(msgItem.param));

			// A fresh random UUID per call serves as the client-side message id.
			entity.addPart("clientMsgId", new StringBody("" + UUID.randomUUID().toString()));
			entity.addPart("msgType", new StringBody("" + msgItem.msgType));
			entity.addPart("msgLen", new StringBody("" + msgItem.msgLen));
			entity.addPart("networkId", new StringBody(UserPrefs.getNetworkId()));
			// The field name "mgsIds" is sent as written and carries the single msgId of the item
			// being forwarded.
			entity.addPart("mgsIds", new StringBody(msgItem.msgId));

			post.setEntity(entity.build());

			HttpResponse response = HttpRemoter.getEMPServerRemoter().getHttpClient().execute(post);
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != 200) {
				post.abort();
				// 服务端异常，跟客户端无关
				resp.raiseException(AndroidUtils.s(R.string.request_server_error));
				LogUtil.e("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + statusCode);
				resp.setExceptionStatusCode(statusCode);
				return resp;
			}

			resultBytes = EntityUtils.toByteArray(response.getEntity());
		} catch (Exception e) {
			resp.raiseException("网络调用失败:" + e.getMessage());
			return resp;
		}

		String respName = resp.getClass().getSimpleName();
		if (resultBytes != null) {
			try {
				resp.decode(resultBytes);
			} catch (Exception e) {
				// 服务：响应消息本身有异常，请跟服务端确认消息请求与返回的内容
				resp.raiseException("服务器端返回错误的消息格式");
				LogUtil.i("HttpRemoter", respName + "消息解析异常：" + e);
				return resp;
			}
		}
		LogUtil.i("HttpRemoter", respName + "消息已解析成功！");
		return resp;
	}

	/*
	 * 发送文件消息
	 */
	public static SendResponse sendFileToServer(SendMessageItem msgItem, File file) {

		SendResponse resp = new SendResponse();
		try {

			String baseURL = HttpRemoter.getEMPServerRemoter().getURL();
			String sendURL = baseURL;
			Map<String,String> paramMap=new HashMap<>();
			Map<String,File> fileMap=new HashMap<>();
			Map<String,String> headersMap=new HashMap<>();

			// A blank publicId selects the group send endpoint; otherwise the public-account
			// endpoint is used and publicId is added to the form.
			if (StringUtils.isBlank(msgItem.publicId)) {
				sendURL += "/ecLite/convers/sendFile.action";
			} else {
				sendURL += "/ecLite/convers/public/sendFile.action";
				paramMap.put("publicId",msgItem.publicId);
			}

			headersMap.put("openToken",HttpRemoter.openToken);
			if (!StringUtils.isBlank(msgItem.groupId))
				paramMap.put("groupId",msgItem.groupId);
			if (!StringUtils.isBlank(msgItem.toUserId))
				paramMap.put("toUserId",msgItem.toUserId);
			if (!StringUtils.isBlank(msgItem.param))
				paramMap.put("param",msgItem.param);

			// The bundle value defaults to 2 when absent, and only 0 or 1 is forwarded as
			// isOriginalPic, so the default and any other value leave the field out.
			int isOriginImage = msgItem.getBundle().getInt("isOriginImage", 2);
			if (isOriginImage == 0 || isOriginImage == 1) {// 此场景仅允许取1或0
				paramMap.put("isOriginalPic",String.valueOf(isOriginImage));
			}

			paramMap.put("clientMsgId",UUID.randomUUID().toString());
			paramMap.put("msgType",String.valueOf(msgItem.msgType));
			paramMap.put("msgLen",String.valueOf(msgItem.msgLen));
			paramMap.put("networkId",UserPrefs.getNetworkId());
			fileMap.put("upload",file);
			//okhttp请求
			Response response = OkHttpModle.getSingleton().sendFile(sendURL,headersMap,paramMap,fileMap);

			int statusCode = response.code();

			// A non-200 status records the code and skips decoding; unlike the HttpClient methods
			// there is no abort call here.
			if (statusCode != 200) {
				resp.raiseException(AndroidUtils.s(R.string.request_server_error));
				LogUtil.e("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + statusCode);
				resp.setExceptionStatusCode(statusCode);
			} else {
				// Reading the body and decoding it share the single catch below, so network errors
				// and parse errors both end up with the same bad-format message.
				byte[] resultBytes = response.body().bytes();
				if (resultBytes != null){
					resp.decode(resultBytes);
				}
			}

		} catch (Exception e) {
			// 服务：响应消息本身有异常，请跟服务端确认消息请求与返回的内容
			resp.raiseException("服务器端返回错误的消息格式");
			LogUtil.i("HttpRemoter", resp.getClass().getSimpleName() + "消息解析异常：" + e);
		}
		return resp;
	}

	/**
	 * Writes "teddy" to a test file, runs it through deCrypt into a second file and logs both as
	 * hex so the high-bit flip can be seen byte by byte.
	 */
	public static void test() {
		try {
			File in = new File(genMsgFileName("test-in"));
			File out = new File(genMsgFileName("test-out"));
			FileUtils.write(in, "teddy");
			deCrypt(new FileInputStream(in), new FileOutputStream(out));
			LogUtil.i("test", "before:" + HexDump.dumpHexString(FileUtils.readFileToByteArray(in)));
			LogUtil.i("test", "after:" + HexDump.dumpHexString(FileUtils.readFileToByteArray(out)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
