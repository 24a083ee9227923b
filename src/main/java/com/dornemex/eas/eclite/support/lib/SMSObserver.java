/*
 * Reacts to content changes by waiting 2 seconds and then reading the newest unread inbox SMS
 * whose body matches two localized patterns. It takes the first run of digits in that body as a
 * check code and sends it to the owner's Handler as message OPERATION_UNREGISTER_OBSERVER. The
 * sendLoginReguest flag limits each instance to one delivered code, and getSMSObserver replaces
 * the shared static instance on every call.
 */
package com.dornemex.eas.eclite.support.lib;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.melvenix.client.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSObserver extends ContentObserver
{
	public static final int OPERATION_UNREGISTER_OBSERVER = 21;
	
	private Context mContext = null;
	private Handler m_handle = null;
	public boolean sendLoginReguest = false;
	boolean shouldLogin = false;
	public static SMSObserver SMSObserverindtance = null;
	
	private SMSObserver(Context context, Handler handle, boolean shouldLogin)
	{
		super(handle);
		this.mContext = context;
		this.m_handle = handle;
		this.shouldLogin = shouldLogin;
	}
	
	public static SMSObserver getSMSObserver(Context context, Handler handle,boolean shouldLogin)
	{
		SMSObserverindtance = new SMSObserver(context, handle,shouldLogin);
		return SMSObserverindtance;
	}
	
	@Override
	public void onChange(boolean bSelfChange)
	{
		super.onChange(bSelfChange);
		
		if(sendLoginReguest)
		{
			return;
		}
		if (mContext == null)
		{
			return;
		}
		Cursor c = null;
		try
		{
			// Sleeps 2 seconds before the query; an interruption falls into the catch below and
			// ends the call.
			Thread.sleep(2000);
			String strUri = "content://sms/inbox";
			// Both LIKE arguments must match and the message must be unread; ordering by _id
			// descending puts the newest match first, and only that row is read.
			c = mContext.getContentResolver().query(
					Uri.parse(strUri),
					new String[] { "_id", "address", "read", "body", "thread_id" },
					"body like ? and  body like ? and read = 0",
						new String[] {mContext.getResources().getString(R.string.phone_checkcode_msg1),mContext.getResources().getString(R.string.phone_checkcode_msg2)},
					"_id desc, date desc");
			if (c == null)
			{
				return;
			}
			if (c.moveToNext())
			{
				String strBody = null;
				for (int i = 0; i < c.getColumnCount(); i++)
				{
					String strColumnName = c.getColumnName(i);
					String strColumnValue = c.getString(i);
					if ("body".equals(strColumnName))
					{
						strBody = strColumnValue;
					}
					// Columns before body are skipped until strBody is set, and a body of two
					// characters or fewer is never searched.
					if (strBody == null
							|| !(strBody.length() > 2))
					{
						continue;
					}
					
					Pattern p = Pattern.compile("\\d+");
					Matcher m = p.matcher(strBody);
					if (m.find())
					{
						// For a body such as "code 4821, valid 5 min", find returns "4821", the
						// first digit run.
						String getPwd=m.group();
						if(this.shouldLogin&&!sendLoginReguest)
						{
							sendLoginReguest = true;
							if(m_handle!=null)
							{
								sendMessage(getPwd);
							}
							break;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (c != null)
			{
				try
				{
					c.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
	
	private void sendMessage(String signCode)
	{
		Message msg = m_handle.obtainMessage(OPERATION_UNREGISTER_OBSERVER ,signCode);
		// Drops any earlier queued code message so the handler receives only this one.
		m_handle.removeMessages(OPERATION_UNREGISTER_OBSERVER);
		m_handle.sendMessage(msg);
	}
}
