/*
 * Abstract base for outgoing requests. The constructor calls genMetaData, where a subclass sets
 * the type, action path, mode and method. getParams supplies key/value parameters, and getPureJSON
 * and getHeaderParams are optional hooks. The type and the isShow flag decide how getActionPath
 * prefixes the path.
 */
package com.dornemex.eas.eclite.support.net;

import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.Arrays;

import org.json.JSONObject;

public abstract class Request implements Message {

    /**调用EMP服务器URL的方法，例如：POST*/
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    /** KeyValue对的请求模式，即补充到URL之后的参数 */
    public static final int MODE_KEY_VALUE = 1;

    /** 纯JSON请求模式，即参数以JSONBODY方式传 */
    public static final int MODE_PURE_JSON = 2;

    protected final String TAG = getClass().getSimpleName();
    protected int mode = MODE_KEY_VALUE;

    protected String actionPath; // 请求URL
    protected int type;          // 请求的服务类型

    /** 服务端URL地址是否必须存在，如果URL不存在，是否需要特殊处理？ */
    protected boolean serverEndPointMandatory = true;

    /** 请求方法默认为POST */
    protected String mMethod = METHOD_POST;

    public Request() {
        // Instance initializers of this class, including isShow, run before this call, so
        // genMetaData may call setShow. Field initializers declared in a subclass run after it and
        // overwrite anything genMetaData assigned to those fields.
        genMetaData();
    }

    private boolean isShow = true;
    public void setShow(boolean isShow){
    	this.isShow = isShow;
    }
    
    public boolean isShow(){
    	return this.isShow;
    }
    
    /**
     * 获取服务端URL地址是否必须存在标记
     * @return boolean true-需要，false-不需要
     */
    public boolean isServerEndPointMandatory() {
        return serverEndPointMandatory;
    }

    /**
     * 设置服务端URL地址是否必须存在标记
     * @param serverEndPointMandatory
     */
    protected void setServerEndPointMandatory(boolean serverEndPointMandatory) {
        this.serverEndPointMandatory = serverEndPointMandatory;
    }

    /**
     * 获取WSMessage元数据
     */
    public abstract void genMetaData();

    /**
     * 获取WSMessage请求数据
     */
    public abstract Pair[] getParams();

    /**
     *HTTP POST请求的body数据
     *
     * @return
     * @throws Exception
     */
    public JSONObject getPureJSON() throws Exception {
        // The base request has no JSON body; requests in pure JSON mode override this.
        return null;
    }

    public void setMethod(String method){
         mMethod = method;
    }

    public String getMethod(){
        return mMethod;
    }

    /**
     * 获取actionPath
     *
     * @return
     */
    public String getActionPath() {
        // Type 0 always gets the app action context prefix, whatever isShow is. For any other
        // type, actionPath "user/info" becomes "/user/info" when isShow is true and stays
        // "user/info" when it is false.
        return isShow ? (type == 0 ? ShellContextParamsModule.getInstance().getAppActionContext() : "/") + actionPath:
            (type == 0 ? ShellContextParamsModule.getInstance().getAppActionContext() : "") + actionPath;
    }

    /**
     * 设置actionPath
     *
     * @param actionPath
     */
    protected void setActionPath(String actionPath) {
        this.actionPath = actionPath;
    }

    /**
     * 是否使用纯JSON模式发送请求
     *
     * @return
     */
    public boolean isPureJSONRequestMode() {
        return mode == MODE_PURE_JSON;
    }


    /**
     * 获取服务类型
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * 设置服务类型
     *
     * @param type
     */
    protected void setType(int type) {
        this.type = type;
    }

    /**
     * 设置serviceType和actionPath
     *
     * @param type
     * @param actionPath
     */
    protected void setTypeAndAction(int type, String actionPath) {
        this.type = type;
        this.actionPath = actionPath;
    }

    /**
     * 设置请求模式
     *
     * @param mode
     */
    protected void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 获取HTTPHeader
     *
     * @return
     */

    public Pair[] getHeaderParams() {
        // The base adds no extra headers and returns null rather than an empty array.
        return null;
    }

    /**
     * Returns a single Pair, unlike Pair.p, which starts a builder.
     */
    public static Pair p(String name, String value) {
        return new Pair(name, value);
    }

    public static Pair p(String name, int value) {
        return p(name, String.valueOf(value));
    }

    public static Pair p(String name, boolean value) {
        return p(name, String.valueOf(value));
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Types 0 and 1 are labelled as EMP server, matching Response.isEMPServerMessage.
        sb.append("type:" + ((type == 0 || type == 1) ? "EMPServer端" : "mCloud端"));
        sb.append(" actionPath");
        sb.append(":" + actionPath);
        try {
            // Chooses by the mode field, not by isPureJSONRequestMode. In JSON mode, a null from
            // getPureJSON throws inside the try, so the text ends after the action path.
            sb.append(mode == MODE_KEY_VALUE ? " params:"
                    + Arrays.asList(getParams() == null ? "" : getParams())
                    : getPureJSON().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}
