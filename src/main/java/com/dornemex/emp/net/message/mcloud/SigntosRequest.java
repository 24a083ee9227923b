/*
 * Sends cust3gNo and userName as two parameters to "signtos.action" under type 2; both come from
 * the setters and must be set before getParams builds the pairs.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class SigntosRequest extends Request {

	private String cust3gNo;
	private String userName;
	
	@Override
	public Pair[] getParams() {

		// The array is built with the inherited p helper, in the order cust3gNo then userName.
		return new Pair[] {
				p("cust3gNo", cust3gNo ),
				p("userName", userName )
		};
	}

	@Override
	public void genMetaData() {
		
		setTypeAndAction(2, "signtos.action");
	}

	public String getCust3gNo() {
		return cust3gNo;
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

}
