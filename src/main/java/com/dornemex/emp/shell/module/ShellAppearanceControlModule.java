/*
 * Singleton holding appearance settings read from the application's manifest meta-data: whether a
 * demo button shows, the demo customer's number, name, user and password, whether customer search
 * shows, and a default customer. initContext must supply a Context before load() or
 * loadAppMetaData(), which fill all these fields in one pass. isDemoMode then compares login input
 * against the demo values, and the setters let other code override what was loaded.
 */
package com.dornemex.emp.shell.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 外观控制<p/>
 * 描述：通过Metadata配置值控制 "分组架构客户" 的外观显示
 */
public class ShellAppearanceControlModule {
	
	/**
	 * Created eagerly when the class loads, before any Context is known.
	 */
	public static ShellAppearanceControlModule modular = new ShellAppearanceControlModule();
	
	//-1：应用上下文
	private Context context;
	
	//-2：是否需要Demo按钮<bool:NO,YES>
	private boolean needDemo;
	
	//-3：Demo帐套3G编码
	private String demoCust3gNo;
	
	//-4：Demo帐套名称
	private String demoCustName;
	
	//-5：Demo帐号
	private String demoUserName;
	
	//-6：Demo密码
	private String demoPassword;
	
	//-7：是否需要客户搜索栏<bool:NO,YES>
	private boolean needSearchCustomer=true;
	
	//-8：默认客户名称
	private String defaultCustomerName;
	
	//-9：默认客户编码
	private String defaultCustomerNumber;
	
	public static ShellAppearanceControlModule getInstance(){
		return modular;
	}
	/**
	 * Returns this, so calls can chain, as in getInstance().initContext(ctx).load().
	 */
	public ShellAppearanceControlModule initContext(Context context){
		this.context=context;
		return this;
	}
	
	//1：是否使用演示数据模式<前提条件：needDemo=true>
	public boolean isDemoMode(String cust3gNo,String userName,String password){
		// All three values must match exactly. The demo fields stay null until the meta-data has
		// been read, so load must run first.
		return demoCust3gNo.equals(cust3gNo)&&demoUserName.equals(userName)&&demoPassword.equals(password);
	}
	
	public void load(){
		if(!loadAppMetaData()){
			//TODO 从xml文件中读取数据
		}
	}
	
	/**
	 * 从Metadata数据中读取数据
	 * 说明：这里读取失败，默认需要查询客户
	 * @return true:正常；false：失败
	 */
	public boolean loadAppMetaData(){
		
		boolean isSuccess=true;
		
		// A missing HasDemoButton reads as null, which is not "NO", so the demo button defaults
		// on; that check ignores case, while NeedSearchCustomer must be exactly "NO" ("no" keeps
		// search on). Numbers read with getInt become "0" when absent, and 1001 becomes "1001".
		try{
			// GET_META_DATA is needed for info.metaData to be filled.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			//HasDemoButton
			needDemo = !"NO".equalsIgnoreCase(info.metaData.getString("HasDemoButton"));
			
			//DemoCustomerNumber
			demoCust3gNo = info.metaData.getInt("DemoCustomerNumber")+""; 
			
			//DemoCustomerName
			demoCustName = info.metaData.getString("DemoCustomerName");
			
			//DemoUserName
			demoUserName = info.metaData.getString("DemoUserName");
			
			//DemoPassword
			demoPassword = info.metaData.getString("DemoPassword");
			
			//NeedSearchCustomer
			needSearchCustomer = !"NO".equals(info.metaData.getString("NeedSearchCustomer"));
			
			//DefaultCustomerName
			defaultCustomerName = info.metaData.getString("DefaultCustomerName");
			
			//DefaultCustomerNumber
			defaultCustomerNumber = info.metaData.getInt("DefaultCustomerNumber")+"";
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Only a missing package is caught here; the fields keep whatever values they held
			// before.
			isSuccess = false;
		}
		
		return isSuccess;
	}

	public boolean isNeedSearchCustomer() {
		return needSearchCustomer;
	}

	public void setNeedSearchCustomer(boolean needSearchCustomer) {
		this.needSearchCustomer = needSearchCustomer;
	}

	public String getDefaultCustomerNumber() {
		return defaultCustomerNumber;
	}

	public void setDefaultCustomerNumber(String defaultCustomerNumber) {
		this.defaultCustomerNumber = defaultCustomerNumber;
	}

	public String getDefaultCustomerName() {
		return defaultCustomerName;
	}

	public void setDefaultCustomerName(String defaultCustomerName) {
		this.defaultCustomerName = defaultCustomerName;
	}

	public boolean isNeedDemo() {
		return needDemo;
	}

	public void setNeedDemo(boolean needDemo) {
		this.needDemo = needDemo;
	}

	public String getDemoCust3gNo() {
		return demoCust3gNo;
	}

	public void setDemoCust3gNo(String demoCust3gNo) {
		this.demoCust3gNo = demoCust3gNo;
	}

	public String getDemoCustName() {
		return demoCustName;
	}

	public void setDemoCustName(String demoCustName) {
		this.demoCustName = demoCustName;
	}

	public String getDemoUserName() {
		return demoUserName;
	}

	public void setDemoUserName(String demoUserName) {
		this.demoUserName = demoUserName;
	}

	public String getDemoPassword() {
		return demoPassword;
	}

	public void setDemoPassword(String demoPassword) {
		this.demoPassword = demoPassword;
	}
}
