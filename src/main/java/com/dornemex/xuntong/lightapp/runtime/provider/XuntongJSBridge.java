/*
 * Declares the native operations a light-app page can call, with one void method per operation,
 * each taking a LightAppNativeRequest and a LightAppNativeResponse. No method returns a value: an
 * implementation reports back by writing into the response, or by handing both objects to other
 * code that does. Only getPersonInfo, setWebViewTitle and getNetworkType declare a checked
 * Exception, so callers must handle it for those three alone. XuntongJSBridgeProvider implements
 * it in this package.
 */
package com.dornemex.xuntong.lightapp.runtime.provider;

import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;

/**
 * 轻应用容器原生接口
 */
public interface XuntongJSBridge {

    /**
     * 获取个人信息
     */
    public void getPersonInfo(LightAppNativeRequest req, LightAppNativeResponse resp) throws Exception;

    /**
     * 设置宿主窗口标签
     */
    public void setWebViewTitle(LightAppNativeRequest req, LightAppNativeResponse resp) throws Exception;

    /**
     * 设置WebView标题：左+中+右
     */
    public void setWebViewTitleBar(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 隐藏宿主窗口标签。
     */
    public void hideWebViewTitle(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 隐藏对象选项菜单
     */
    public void hideOptionMenu(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 显示对象选项菜单
     */
    public void showOptionMenu(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 获取网络类型
     */
    public void getNetworkType(LightAppNativeRequest req, LightAppNativeResponse resp) throws Exception;

    /**
     * 打开轻应用。
     */
    public void gotoApp(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 跳转到分享页面。
     */
    public void gotoShare(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 显示tab。
     */
    public void showNavigationBar(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 隐藏tab。
     */
    public void hideNavigationBar(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 拨打电话
     */
    public void phoneCall(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 打开某一个具体群聊
     */
    public void gotoChat(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 跳转到工作圈切换组织。
     */
    public void gotoSwitchCompany(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 阻止web view自动拉伸屏幕
     */
    public void disableUseWideViewPort(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * Not the same as getPersonInfo: for that one the provider builds the response itself from the
     * Me record, while this one is forwarded whole to req.getContext().personInfo.
     */
    public void personInfo(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * Declared apart from gotoChat, and the provider sends each to a different context method,
     * chat and gotoChat, so the two are not aliases in the bridge layer.
     */
    public void chat(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * Separate from closeWebView and closePop; in the provider each of the three forwards to its
     * own context method, so changing one does not change the others.
     */
    public void close(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * Singular counterpart of selectPersons; the provider forwards each to a context method of the
     * same name, so they can behave differently.
     */
    public void selectPerson(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * The provider builds nothing for this call and passes req and resp unchanged to the context's
     * fetchAvatar.
     */
    public void fetchAvatar(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 加入公司。
     */
    public void joinCompany(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 分享到微信好友或者微信朋友圈。
     */
    public void weChatShare(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 关闭轻应用的WebView。
     */
    public void closeWebView(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 调用本地功能
     */
    public void localFunction(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 选择文件
     */
    public void selectFile(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 根据拿到的路径来展示对应的文件
     */
    public void showFile(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 扫描二维码。
     */
    public void scanQRCode(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 选择组织。
     */
    public void selectOrg(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 选择图片。
     */
    public void selectPic(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 选择多个人员。
     */
    public void selectPersons(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 多部门选择。
     */
    public void selectDepts(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 获取当前经纬度信息以及位置描述。
     */
    public void getCurrentPosition(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 获取当前经纬度信息。
     */
    public void getCurrentLatLon(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 退出当前公司。
     */
    public void quitCompany(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 打开我的文件页面。
     */
    public void gotoMyFile(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 打开一个弹出页面。
     */
    public void createPop(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 关闭一个弹出页面。
     */
    public void closePop(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 获取当前公司的组织以及部门。
     */
    public void getPersonDepartment(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 获取企业的管理员账号。
     */
    public void getAdminOpenId(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 设置部门信息
     */
    public void setDepartmentHeader(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 获取已有的开放api
     */
    public void getExistApps(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 添加开放api
     */
    public void addCloudApp(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 打开开放api
     */
    public void openCloudAPP(LightAppNativeRequest req, LightAppNativeResponse resp);


    /**
     * Like every method here it gets both request and response; the provider passes them to the
     * context's previewImage unchanged.
     */
    public void previewImage(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * The provider leaves both the work and the filling of resp to
     * req.getContext().getMessageByMsgId.
     */
    public void getMessageByMsgId(LightAppNativeRequest req, LightAppNativeResponse resp);
    /**
     * 获取当前位置的经纬度
     */
    public void getLocation(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * 选择位置
     */
    public void selectLocation(LightAppNativeRequest req, LightAppNativeResponse resp);

    /**
     * native模拟返回键
     */
    public void defback(LightAppNativeRequest req, LightAppNativeResponse resp);
  }
