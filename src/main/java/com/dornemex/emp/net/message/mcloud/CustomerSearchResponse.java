/*
 * Decodes the data array of a customer search into a list of Customer objects, each pairing a
 * cust3gNo with a name, in array order.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerSearchResponse extends Response {
	/**
	 * Starts empty, and decodeBody appends to it without clearing, so decoding twice into one
	 * instance keeps both sets; setCusts replaces the list reference.
	 */
	private List<Customer> custs = new ArrayList<Customer>();

	public List<Customer> getCusts() {
		return custs;
	}

	public void setCusts(List<Customer> custs) {
		this.custs = custs;
	}

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		// data must be an array, and each element needs both cust3gNo and customerName. A failure
		// partway leaves the earlier customers in the list.
		JSONArray custArray = bodyJSON.getJSONArray("data");
		for (int i = 0; i < custArray.length(); i++) {
			JSONObject obj = custArray.getJSONObject(i);
			custs.add(new Customer(obj.getString("cust3gNo"), obj.getString("customerName")));
		}
	}

	public static class Customer implements Serializable {
		private String cust3gNo;
		/**
		 * Filled from the server key customerName but stored as custName; the getter and setter
		 * still use the customerName name.
		 */
		private String custName;

		public Customer(String cust3gNo, String customerName) {
			this.cust3gNo = cust3gNo;
			this.custName = customerName;
		}

		public String getCust3gNo() {
			return cust3gNo;
		}

		public void setCust3gNo(String cust3gNo) {
			this.cust3gNo = cust3gNo;
		}

		public String getCustomerName() {
			return custName;
		}

		public void setCustomerName(String customerName) {
			this.custName = customerName;
		}
	}

}
