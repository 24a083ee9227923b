/*
 * Request for auth.action with the customer number, user name, device id and memo as parameters.
 * getUserName lets the caller read back the user name it set.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * M云认证：校验客户号、用户、设备（版本、设备状态、设备许可、隐私声明），成功时返回服务地址与企业参数
 */
public class AuthRequest extends Request {
	private String cust3gNo;
	private String userName;
	private String deviceId;
	private String memo;

	@Override
	public Pair[] getParams() {
		// These are the same four parameters, in the same order, as DeviceLicenceApplyRequest;
		// only the action differs.
		return new Pair[] { p("cust3gNo", cust3gNo), p("userName", userName), p("deviceId", deviceId),
				p("memo", memo) };
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "auth.action");
	}

	public void setCust3gNo(String cust3gNo) {
		this.cust3gNo = cust3gNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
