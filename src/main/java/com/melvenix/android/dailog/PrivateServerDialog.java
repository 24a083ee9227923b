/*
 * Share-dialog content that holds a form for private-server connection settings. createContentView
 * inflates six text fields and prefills three of them from AppPrefs. Each getter returns the
 * trimmed text of one field, so createContentView must run before any getter is used.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;

public class PrivateServerDialog extends BaseShareDialog {
	private EditText editMelvenixIP;
	private EditText editMelvenixXmppHost;
	private EditText editMelvenixIsHttps;
	private EditText editMelvenixPort;
	private EditText editMCloudEndPoint;
	private EditText editOpenEndPoint;
	

	public PrivateServerDialog(Activity context) {
		super(context);
	}

	/**
	 * No message content is shown in this dialog, so this does nothing.
	 */
	@Override
	public void initShareContentByMsg(RecMessageItem recMsg, Group group) {

	}

	@Override
	public View createContentView() {
		View contentView = LayoutInflater.from(mAct).inflate(R.layout.biz_private_server_info, null);
		editMelvenixIP = ((EditText) contentView.findViewById(R.id.private_server_info_kdweiboip));
		editMelvenixXmppHost = ((EditText) contentView.findViewById(R.id.private_server_info_kdweiboxmpphost));
		editMelvenixIsHttps = ((EditText) contentView.findViewById(R.id.private_server_info_kdweiboishttps));
		editMelvenixPort = ((EditText) contentView.findViewById(R.id.private_server_info_melvenixPort));
		editMCloudEndPoint = ((EditText) contentView.findViewById(R.id.private_server_info_mcloudendpoint));
		editOpenEndPoint = ((EditText) contentView.findViewById(R.id.private_server_info_openendpoint));
		
		
		// Only the IP and the two endpoints are prefilled. XMPP host, HTTPS and port keep whatever
		// the layout gives them.
		editMelvenixIP.setText(AppPrefs.getPrivateServerInfosMelvenixIP());
		editMCloudEndPoint.setText(AppPrefs.getPrivateServerInfosMCloudEndPoint());
		editOpenEndPoint.setText(AppPrefs.getPrivateServerInfosOpenEndPoint());
		return contentView;
	}
	
	public String getMelvenixIP(){
		String melvenixIP = editMelvenixIP.getText().toString().trim();
		return melvenixIP;
	}
	
	public String getMelvenixXmppHost(){
		String melvenixXmppHost = editMelvenixXmppHost.getText().toString().trim();
		return melvenixXmppHost;
	}
	
	public boolean getMelvenixIsHttps(){
		String melvenixIsHttps = editMelvenixIsHttps.getText().toString().trim();
		// Only the exact text "true" after trimming counts as true. "TRUE" or "yes" give false.
		return melvenixIsHttps.equals("true");
	}
	
	public int getMelvenixPort(){
		String melvenixPort = editMelvenixPort.getText().toString().trim();
		// Empty or non-numeric text, such as "" or "80a", makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(melvenixPort);
	}
	
	public String getMCloudEndPoint(){
		String mCloudEndPoint = editMCloudEndPoint.getText().toString().trim();
		return mCloudEndPoint;
	}
	
	public String getOpenEndPoint(){
		String openEndPoint = editOpenEndPoint.getText().toString().trim();
		return openEndPoint;
	}
	
}
