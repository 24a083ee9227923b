/*
 * Lazily created singleton around one private SharedPreferences file named EMP_SHELL_SP_KEY,
 * opened from the application context taken in the constructor. Every read goes through shapre(),
 * and every write goes through a fresh Editor from prepare() that is committed synchronously, so
 * the put methods return the commit result. Two values are also held in fields: the last 3G number
 * is cached and refilled by load(), and the last request time lives only in memory. Masking-prompt
 * flags are stored under keys built from a prefix, the last 3G number and the current person id,
 * so each account and person has its own flag.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SHELL框架的sharepreference缓存模块
 * 提供优势：缓存键常量化
 */
public class AppSPConfigModule {
	
	/**
	 * Created on the first getInstance call, so EContactApplication.getInstance() must already be
	 * set by then.
	 */
	public static AppSPConfigModule instance = null;
	
	//SP缓存文件名称
	public static final String EMP_SHELL_SP_KEY = "EMP_SHELL_SP_KEY";
	
	//保存最后一次访问的3G号
	public static final String LAST_CUST3GNO = "latestCust3gNo";
	
	private static final String saveMasterAccount = "saveMasterAccount";
	
	//缓存当前登录人员的openToken
	private static final String saveOpenToken = "openToken";
	
	/**
	 * The application context rather than an Activity, so the static singleton does not keep a
	 * screen alive.
	 */
	private Context context;
	
	// 最后一次服务器请求时间
	private long lastRequestTime;
	
	// 最后一次同步使用的3G账号
	private String latestCust3gNo;
	
	// openToken
	private String openToken;
	
	//推送消息相关内容
	public static final String PUSH_TYPE = "push_type";
	public static final String PUSH_CONTENT = "push_content";
	public static final String PUSH_BIZID = "push_bizId";
	public static final String PUSH_GROUPID = "push_groupId";
	public static final String PUSH_NETWORKID = "push_networkId";
	
	private AppSPConfigModule(){
		context = EContactApplication.getInstance().getApplicationContext();
		
	}
	public static AppSPConfigModule getInstance(){
		if(instance == null)
			instance = new AppSPConfigModule();
		return instance;
	}

	/**
	 * 读取boolean值（未找到默认为false）
	 * @param spKey：cache的key
	 * @return boolean
	 */
	public boolean fetchBoolean(String spKey){
		return fetchBoolean(spKey,false);
	}
	
	/**
	 * 读取boolean值
	 * @param spKey：cache的key
	 * @param defValue：未找到的默认值
	 * @return boolean
	 */
	public boolean fetchBoolean(String spKey,boolean defValue){
		return shapre().getBoolean(spKey, defValue);
	}
	
	/**
	 * 读取int值（未找到默认为 0）
	 * @param spKey：cache的key
	 * @return int 值
	 */
	public int fetchInt(String spKey){
		// A stored 0 and a missing key both return 0 and cannot be told apart; fetchLong behaves
		// the same way.
		return shapre().getInt(spKey, 0);
	}
	
	/**
	 * 读取long值（未找到默认为 0）
	 * @param spKey：cache的key
	 * @return long 值
	 */
	public long fetchLong(String spKey){
		return shapre().getLong(spKey, 0);
	}
	
	/**
	 * 读取字符串值（未找到默认为 ""）
	 * @param spKey：cache的key
	 * @return 字符串
	 */
	public String fetchString(String spKey){
		return shapre().getString(spKey, "");
	}
	
	/**
	 * 读取字符串集合值（未找到默认为 new LinkedHashSet<String>）
	 * @param spKey：cache的key
	 * @return Set<String>
	 */
	public Set<String> fetchSet(String spKey){
		return shapre().getStringSet(spKey, new LinkedHashSet<String>());
	}
	
	/**
	 * 存放int值
	 * @param spKey：cache的key
	 * @param spValue：cache的value
	 * @return 是否存放成功
	 */
	public boolean putInt(String spKey,int spValue){
		return prepare().putInt(spKey, spValue).commit();
	}
	
	/**
	 * 存放集合值
	 * @param spKey：cache的key
	 * @param spValue：cache的value
	 * @return 是否存放成功
	 */
	public boolean putSet(String spKey,Set<String> spValue){
		return prepare().putStringSet(spKey, spValue).commit();
	}
	
	/**
	 * 保存从推送过来的消息
	 * @param msg 包含推送消息内容，消息类型，私信ID等
	 */
	public void putPushMsg(HashMap<String, String> msg){
		// Each key gets its own Editor and commit, so this makes five separate writes, and a
		// failure partway leaves the earlier keys stored.
		prepare().putString(PUSH_CONTENT, msg.get(PUSH_CONTENT)).commit();
		prepare().putString(PUSH_BIZID, msg.get(PUSH_BIZID)).commit();
		prepare().putString(PUSH_GROUPID, msg.get(PUSH_GROUPID)).commit();
		prepare().putString(PUSH_TYPE, msg.get(PUSH_TYPE)).commit();
		prepare().putString(PUSH_NETWORKID, msg.get(PUSH_NETWORKID)).commit();
	}
	
	public HashMap<String, String> getPushMsg(){
		HashMap<String, String> map = new HashMap<String, String>();
		
		// A key that was never saved, or was removed by clearPushMsg, reads as "".
		map.put(PUSH_CONTENT, shapre().getString(PUSH_CONTENT, ""));
		map.put(PUSH_BIZID, shapre().getString(PUSH_BIZID, ""));
		map.put(PUSH_GROUPID, shapre().getString(PUSH_GROUPID, ""));
		map.put(PUSH_TYPE, shapre().getString(PUSH_TYPE, ""));
		map.put(PUSH_NETWORKID, shapre().getString(PUSH_NETWORKID, ""));
		
		return map;
	}
	
	/***
	 * 对推送消息的键调用remove并提交，清除已保存的值
	 */
	public void clearPushMsg(){
		prepare().remove(PUSH_CONTENT).commit();
		prepare().remove(PUSH_BIZID).commit();
		prepare().remove(PUSH_TYPE).commit();
		prepare().remove(PUSH_GROUPID).commit();
		prepare().remove(PUSH_NETWORKID).commit();
	}
	
	/**
	 * 存放boolean值
	 * @param spKey：cache的key
	 * @param spValue：cache的value
	 * @return 是否存放成功
	 */
	public boolean putBoolean(String spKey,boolean spValue){
		return prepare().putBoolean(spKey, spValue).commit();
	}
	
	/**
	 * 存放String值
	 * @param spKey：cache的key
	 * @param spValue：cache的value
	 * @return 是否存放成功
	 */
	public boolean putString(String spKey,String spValue){
		return prepare().putString(spKey, spValue).commit();
	}
	
	/**
	 * 存放Long值
	 * @param spKey：cache的key
	 * @param spValue：cache的value
	 * @return 是否存放成功
	 */
	public boolean putLong(String spKey,long spValue){
		return prepare().putLong(spKey, spValue).commit();
	}
	
	
	/**
	 * 获取上一次登录的3G号
	 * @return 3G号
	 */
	public String getLastCust3gNo(){
		// A blank cache triggers load() from disk; if the stored value is also blank, this returns
		// "" and reads disk again on each call.
		if(!StringUtils.isStickBlank(latestCust3gNo)){
			return latestCust3gNo;
		}else{
			load();
			return latestCust3gNo;
		}
	}
	
	/**
	 * 更新登录的3G号（持久化成功后再更新内存中的值）
	 * @param cust3gNo：3G号
	 */
	public void setLastCust3gNo(String cust3gNo){
		// Memory is updated only when the commit succeeds, so the cache never holds a number that
		// is not on disk.
		if(prepare().putString(LAST_CUST3GNO, cust3gNo).commit())
		this.latestCust3gNo = cust3gNo;
	}
	
	/**
	 * 保存openToken
	 * @param openToken
	 */
	public void setOpenToken(String openToken) {
		prepare().putString(saveOpenToken, openToken).commit();
	}

	/**
	 * @return 保存的openToken
	 */
	public String getOpenToken() {
		return shapre().getString(saveOpenToken, "");
	}
	
	public void setMaskingPrompt(boolean masking_prompt) {
		prepare().putBoolean(getMaskingPromptKey(), masking_prompt).commit();
	}
	
	public boolean isMaskingPrompt() {
		// Defaults to true for an account and person that never saved the flag; the two other
		// masking getters do the same.
		return shapre().getBoolean(getMaskingPromptKey(), true);
	}

	public void setOrgMaskingPrompt(boolean masking_prompt) {
		prepare().putBoolean(getOrgMaskingPromptKey(), masking_prompt).commit();
	}
	
	public boolean isOrgMaskingPrompt() {
		return shapre().getBoolean(getOrgMaskingPromptKey(), true);
	}
	
	public void setColleagueSelMaskingPrompt(boolean masking_prompt) {
		prepare().putBoolean(getContactSelectMaskingPromptKey(), masking_prompt).commit();
	}
	
	public boolean isColleagueSelMaskingPrompt() {
		return shapre().getBoolean(getContactSelectMaskingPromptKey(), true);
	}
	
	//将当前系统时间作为最后一次请求时间记录
	public void setLastRequestTime(){
		// Updates both memory and disk; the long overload below writes only to disk, so
		// getLastRequestTime does not see its value.
		this.lastRequestTime = System.currentTimeMillis();
		prepare().putLong("latestRequestTime", this.lastRequestTime).commit();
	}

	public void setLastRequestTime(long lastRequestTime){
		prepare().putLong("latestRequestTime", lastRequestTime).commit();
	}
	
	//获取最后或上一次的服务器请求时间（由应用框架层维持）
	public long getLastRequestTime(){
		// Returns the in-memory field only, so it stays 0 in a new process until
		// setLastRequestTime() runs; the stored "latestRequestTime" is not read here.
		return lastRequestTime;
	}
	
	//获取中间对象编辑器模型，具体是什么参考Android sdk文档
	private SharedPreferences.Editor prepare(){
		// Creates a new Editor on each call, so changes from two prepare() calls are not batched
		// together.
		return shapre().edit();
	}
	
	//获取中间对象模型类型，具体是什么参考Android sdk文档
	private SharedPreferences shapre(){
		//Context.MODE_PRIVATE：私有模式
		SharedPreferences sp = context.getSharedPreferences(EMP_SHELL_SP_KEY, Context.MODE_PRIVATE);
		return sp;
	}
	
	//启动框架初始化的时候，初始化缓存到内存的必要数据
	public void load() {
		// Reads "" when nothing is stored.
		this.latestCust3gNo = shapre().getString(LAST_CUST3GNO, "");
	}
	
	private String getMaskingPromptKey(){
		// For example, last 3G number "123" and person id "p1" give the key
		// "contact_masking_prompt_123_p1"; a change to either number switches to a different flag.
		return CONTACT_MASKING_PROMPT+getLastCust3gNo()+"_"+DfineAction.currentPersonId;
	}
	private String getOrgMaskingPromptKey(){
		return ORG_MASKING_PROMPT+getLastCust3gNo()+"_"+DfineAction.currentPersonId;
	}
	
	private String getContactSelectMaskingPromptKey(){
		return CONTACT_SELECT_MASKING_PROMPT+getLastCust3gNo()+"_"+DfineAction.currentPersonId;
	}
	
	/**
	 * 保存上一次登录的主账号信息
	 * @param loginData
	 */
	public void setSaveMasterAccount(String loginData) {
		// Stores the string as given, under the fixed key "saveMasterAccount".
		prepare().putString(saveMasterAccount, loginData).commit();
	}
	
	/**
	 * 返回上一次记住的登陆信息
	 * @return
	 */
	public String getSaveMasterAccount() {
		return shapre().getString(saveMasterAccount, "");
	}
	
	public static  final String CONTACT_MASKING_PROMPT="contact_masking_prompt_";
	public static  final String ORG_MASKING_PROMPT="org_masking_prompt_";
	public static  final String CONTACT_SELECT_MASKING_PROMPT="contact_select_masking_prompt_";
}
