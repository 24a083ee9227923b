/*
 * Offers contact actions for an address-book entry: a menu whose items depend on which numbers the
 * entry holds, dialing or texting a chosen number, and opening a message screen after fetching the
 * user from the server. showOperationDialog is the entry point, and its item listeners call the
 * private helpers. Those helpers share mobile_number and reuse the one progressDialog built in the
 * constructor. The static sendSmsBussinessContent stands apart and only hands text to an SMS app.
 */
package com.melvenix.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class ContactOperationUtils {
	private Context mContext;
	/**
	 * Holds the number picked by the last call or text action; each of those helpers resets it to
	 * an empty string first.
	 */
	private String mobile_number;
	private User mUser;
	/**
	 * Single wait dialog shared by every user lookup; it is shown before the request and dismissed
	 * here on failure or an empty reply.
	 */
	private ProgressDialog progressDialog;
	
	public ContactOperationUtils(Context context){
		mContext = context;
		// Built once per instance with its message already set, so openWaitDialog only has to show
		// it; touching outside it does not dismiss it.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(mContext.getText(R.string.zhengzaizhuandaoduanyou).toString());
	}
	
    /**
     * 调用短信界面选择联系人
     *
     * @param context
     * @param content
     */
    public static void sendSmsBussinessContent(Context context, String content) {
    	if(context==null)
    		return;
    	if(content==null)
    		return;
        // Below API 19 the generic SMS view intent with an sms_body extra is used; from API 19 the
        // text goes through ACTION_SEND, aimed at the default SMS app when one is set.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.putExtra("sms_body", content);
            intent.setType("vnd.android-dir/mms-sms");
            // Any failure to start the activity, such as no app handling the intent, is swallowed,
            // so the call simply has no effect.
            try {
            	context.startActivity(intent);
            } catch (Exception e) {
            }
        } else { // kitkat
            final String defaultSmsPackageName = Telephony.Sms
                    .getDefaultSmsPackage(context);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            // With no default SMS package the intent stays unaddressed and the system picks a
            // handler.
            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            try {
            	context.startActivity(sendIntent);
            } catch (Exception e) {
            }
        }
    }
    
	/**
	 * 显示短信及电子邮箱操作框
	 */
	public void showOperationDialog(final AddressBook addressBookEntity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Picks one of three menus: with mobile numbers the items are message, call, SMS and
        // cancel; with only landlines, message, call and cancel; otherwise message and cancel.
        // Item positions map to the switch cases below, so menu order and case numbers must change
        // together.
        if (addressBookEntity.mobile_arry != null && addressBookEntity.mobile_arry.length>0) {//如果展开后，具有电话号码时
            String[] menu = {mContext.getText(R.string.send_email).toString(), mContext.getText(R.string.calling).toString(), mContext.getText(R.string.send_msg).toString(), mContext.getText(R.string.cancel).toString()};
            builder.setTitle(addressBookEntity.name).setItems(menu, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel has no case, so choosing it only closes the list dialog.
                    switch (which) {
                        case 0:
                            gotoMessageTalk(addressBookEntity.userid);
                            break;
                        case 1:
                            callNumberOperate(addressBookEntity);
                            break;
                        case 2:
                            sendMessageOperate(addressBookEntity);
                            break;
                    }
                }
            });
        } else if (addressBookEntity.phone_array != null && addressBookEntity.phone_array.length >0) {//如果展开后，具有座机号码时
            String[] menu = {mContext.getText(R.string.send_email).toString(), mContext.getText(R.string.calling).toString(), mContext.getText(R.string.cancel).toString()};
            builder.setTitle(addressBookEntity.name).setItems(menu, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            gotoMessageTalk(addressBookEntity.userid);
                            break;
                        case 1:
                            callNumberOperate(addressBookEntity);
                    }
                }
            });
        } else {
            String[] menu = {mContext.getText(R.string.send_email).toString(), mContext.getText(R.string.cancel).toString()};
            builder.setTitle(addressBookEntity.name).setItems(menu, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            gotoMessageTalk(addressBookEntity.userid);
                            break;
                    }
                }
            });
        }
        builder.create().show();
	}
	
	/**
	 * 拨号
	 */
	private void callNumberOperate(final AddressBook addressBookEntity) {
		// Mobiles are added first, then landlines, so list positions match the chooser rows.
		// Example: mobiles [a, b] and landline [c] give [a, b, c], and picking row 2 dials c.
		mobile_number = "";
        List<String> all_array = new ArrayList<String>();
        if (addressBookEntity.mobile_arry != null) {
            for (String mobile : addressBookEntity.mobile_arry) {
                all_array.add(mobile);
            }
        }
        if (addressBookEntity.phone_array != null) {
            for (String phone : addressBookEntity.phone_array) {
                all_array.add(phone);
            }
        }
        String[] toBeStored = all_array.toArray(new String[all_array.size()]);
        // More than one number asks the user to choose; exactly one dials directly; none does
        // nothing.
        if (all_array.size() > 1) {
            new AlertDialog.Builder(mContext).setTitle(R.string.calling).setItems(toBeStored, new DialogInterface.OnClickListener() {
                @Override
								public void onClick(DialogInterface dialog, int which) {
                    mobile_number = all_array.get(which);
                    if (!Utils.isEmptyString(mobile_number)) {
                        // ACTION_DIAL only fills in the dialer and does not place the call;
                        // NEW_TASK lets the activity start from a context that is not an Activity.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile_number));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            }).create().show();
        } else if (all_array.size() == 1) {
            mobile_number = all_array.get(0);
            if (!Utils.isEmptyString(mobile_number)) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile_number));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
	}
	
	/**
	 * 发短信
	 */
	private void sendMessageOperate(final AddressBook addressBookEntity) {
        // Only mobile numbers are offered for texting; landlines in phone_array are ignored here.
        mobile_number = "";
        // Several mobiles show a chooser; a single one opens the SMS compose screen straight away;
        // a null or empty array does nothing.
        if (addressBookEntity.mobile_arry != null && addressBookEntity.mobile_arry.length > 1) {
            new AlertDialog.Builder(mContext).setTitle(R.string.send_msg3).setItems(addressBookEntity.mobile_arry, new DialogInterface.OnClickListener() {
                @Override
								public void onClick(DialogInterface dialog, int which) {
                    mobile_number = addressBookEntity.mobile_arry[which];
                    if (!Utils.isEmptyString(mobile_number)) {
                        Uri uri = Uri.parse("smsto:" + mobile_number);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            }).create().show();
        } else if (addressBookEntity.mobile_arry != null && addressBookEntity.mobile_arry.length == 1) {
            mobile_number = addressBookEntity.mobile_arry[0];
            if (!Utils.isEmptyString(mobile_number)) {
                Uri uri = Uri.parse("smsto:" + mobile_number);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
	}
	
	/**
	 * 打开(发消息)
	 */
	private void gotoMessageTalk(String userId) {
        //判断网络是否畅通
		if (!NetworkUtils.isNetConnect(mContext)) {
			// Without a connection only a toast is shown, and neither the request nor the wait
			// dialog is started.
			ToastUtils.showMessage(mContext, mContext.getResources().getString(R.string.no_connection));
		} else {
			// The wait dialog is shown before the request is queued, so each callback path below
			// has it to dismiss or pass on.
			openWaitDialog(mContext);
			// Builds a GET packet for the user id and runs it through the shared concurrent
			// engine; results arrive in the callback.
			HttpClientKDCommonGetPacket getPacket = AccountBusinessPacket.showUser(userId);
			HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(getPacket, mContext, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
				@Override
				public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                    if (packet.mJsonObject != null) {
                        try {
                            // Parses the reply into a User and hands it, with the still-open wait
                            // dialog, to gotoMessageActivity; a parse failure dismisses the dialog
                            // and shows the timeout message.
                            mUser =new User(packet.mJsonObject);
                            ActivityIntentTools.gotoMessageActivity(progressDialog, mContext,mUser);
                        } catch (WeiboException e) {
                            progressDialog.dismiss();
                            ToastUtils.showMessage(mContext, mContext.getResources().getString(R.string.conn_timeout));
                        }
                    } else {
                        // A reply without JSON just closes the wait dialog, with no message to the
                        // user.
                        progressDialog.dismiss();
                    }
				}

				@Override
				public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
					// A failed request closes the wait dialog and reports the failure with the
					// connection-timeout string.
					progressDialog.dismiss();
					ToastUtils.showMessage(mContext, mContext.getResources().getString(R.string.conn_timeout));
				}
			});
		}
	}
	
	/**
	 * 显示等待框
	 * 
	 * @param context
	 */
	private void openWaitDialog(Context context) {
		// Shows the dialog built in the constructor; the context argument is not used.
		progressDialog.show();
	}
}
