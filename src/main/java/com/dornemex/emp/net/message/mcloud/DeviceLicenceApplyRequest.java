/*
 * Request for deviceLicenceApply.action that sends the customer number, user name, device id and
 * memo. Its parameter set matches AuthRequest's; only the action differs.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 人工申请设备许可（memo 为申请理由），由管理员审批
 */
public class DeviceLicenceApplyRequest extends Request {
	private String cust3gNo;
	private String userName;
	private String deviceId;
	private String memo;

	@Override
	public Pair[] getParams() {
		return new Pair[] { p("cust3gNo", cust3gNo), p("userName", userName), p("deviceId", deviceId),
				p("memo", memo) };
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(2, "deviceLicenceApply.action");
	}

	public void setCust3gNo(String cust3gNo) {
		this.cust3gNo = cust3gNo;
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
