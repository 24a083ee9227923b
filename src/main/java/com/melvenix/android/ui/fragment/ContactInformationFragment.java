/*
 * Shows one contact's mobile numbers, landlines and email addresses, taken from an AddressBook
 * passed in the fragment arguments or, failing that, fetched from the server by user ID. Once that
 * data is loaded, the bottom bar lets the user toggle the favorite flag on the server, share the
 * details as a text message, or save the contact into the device address book. The save path runs
 * in order: a worker thread matches the numbers against device phone rows, mHandler falls back to
 * a name search, and a dialog then offers to create a new device contact or merge into the one
 * found. The fields addressBook, bFav_status, contact_id and local_has_num are shared by these
 * steps, and the row taps open the dialer or messaging app.
 */
package com.melvenix.android.ui.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.address.AddressbookBusinessPacket;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.ArrayList;

public class ContactInformationFragment extends KDBaseFragment implements
		View.OnClickListener {
	// 获取联系人成功
	private static final int GET_CONTACT_ID_SUCCESS = 0;
	// 获取联系人失败
	private static final int GET_CONTACT_ID_FAIL = 1;
	public static final String PARAM_STEP_NAME = "stap_name";
	private LinearLayout loadingLayout;
	/**
	 * Hidden in onViewCreated and shown only once the data is loaded or a fetch attempt has ended.
	 */
	private LinearLayout content_layout;
	private LinearLayout bottom_operation_layout;
	private TextView tv_mobile_one;
	private TextView tv_mobile_two;
	private TextView tv_tel;
	private TextView tv_tel_two;
	private TextView tv_mail;
	private TextView tv_mail_two;

	/**
	 * Tapping this row shows or hides mobile_operation_layout1, which holds the call and message
	 * actions for the first mobile number.
	 */
	private View mobilephone_layout1;
	private View mobile_operation_layout1;
	private View mobilephone_layout2;
	private View mobile_operation_layout2;

	private TextView fav_operation;
	private TextView save_operation;
	private TextView report_operation;

	private View tel_layout1;
	private View mail_layout1;

	private View mobile_one_layout;
	private View mobile_two_layout;

	private ImageView tv_mobile_call1;
	private ImageView tv_mobile_call2;

	private ImageView call_single_line1;
	private ImageView call_single_line2;

	private TextView message_text1;
	private TextView call_text1;
	private TextView message_text2;
	private TextView call_text2;
	/**
	 * Shared request manager; it is fetched in onCreateView so it exists before initViewsValue may
	 * start a request.
	 */
	private HttpManager mHttpManager;
	// 单独获取个人信息
	private HttpClientKDCommonGetPacket recentPacket;

	private String mUserid;

	/**
	 * Contact being shown; null until the arguments or the server response supply it, which is why
	 * most click handlers check it first.
	 */
	private AddressBook addressBook;
	/**
	 * Current favorite state; setFavStatus reads it to choose between save and cancel, and flips
	 * it only after the server reports success.
	 */
	private boolean bFav_status;
	/**
	 * Filled from the "step" argument; the value "fav" makes the contact display as already
	 * favorited.
	 */
	private String come_from_step = "";
	/**
	 * Device contact ID as a string; an empty string means no device contact is linked. It is
	 * written by the lookup thread and read by mHandler, the dialog and add_contact.
	 */
	private String contact_id = "";

	private final String TAG = "UserInfoActivity";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mHttpManager = HttpManager.getInstance();
		View view = inflater.inflate(R.layout.fag_user_contact_information,
				null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
		// Content stays hidden behind loadingLayout until data is available.
		content_layout.setVisibility(View.GONE);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
		tv_mobile_one = (TextView) view.findViewById(R.id.tv_mobile1);
		tv_mobile_two = (TextView) view.findViewById(R.id.tv_mobile2);
		tv_tel = (TextView) view.findViewById(R.id.tv_tel);
		tv_tel_two = (TextView) view.findViewById(R.id.tv_tel_two);
		tv_mail_two = (TextView) view.findViewById(R.id.tv_mail_two);
		tv_mail = (TextView) view.findViewById(R.id.tv_mail);

		mobile_one_layout = (RelativeLayout) view
				.findViewById(R.id.mobile_one_layout);
		mobilephone_layout1 = (RelativeLayout) view
				.findViewById(R.id.mobilephone_layout1);
		mobile_two_layout = (RelativeLayout) view
				.findViewById(R.id.mobile_two_layout);
		mobilephone_layout2 = (RelativeLayout) view
				.findViewById(R.id.mobilephone_layout2);

		mobile_operation_layout1 = (LinearLayout) view
				.findViewById(R.id.mobile_operation_layout1);
		mobile_operation_layout2 = (LinearLayout) view
				.findViewById(R.id.mobile_operation_layout2);

		message_text1 = (TextView) view.findViewById(R.id.message_text1);
		call_text1 = (TextView) view.findViewById(R.id.call_text1);
		message_text2 = (TextView) view.findViewById(R.id.message_text2);
		call_text2 = (TextView) view.findViewById(R.id.call_text2);

		tv_mobile_call1 = (ImageView) view.findViewById(R.id.tv_mobile_call1);
		tv_mobile_call2 = (ImageView) view.findViewById(R.id.tv_mobile_call2);

		call_single_line1 = (ImageView) view
				.findViewById(R.id.call_single_line1);
		call_single_line2 = (ImageView) view
				.findViewById(R.id.call_single_line2);

		tel_layout1 = (RelativeLayout) view.findViewById(R.id.tel_layout1);
		mail_layout1 = (RelativeLayout) view.findViewById(R.id.mail_layout1);
		bottom_operation_layout = (LinearLayout) view
				.findViewById(R.id.bottom_operation_layout);
		bottom_operation_layout.setVisibility(View.GONE);
		fav_operation = (TextView) view.findViewById(R.id.fav_operation);
		save_operation = (TextView) view.findViewById(R.id.save_operation);
		report_operation = (TextView) view.findViewById(R.id.report_operation);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached before values are set, because initViewsValue may show the
		// content right away.
		initViewEvents();
		initViewsValue();
	}

	/**
	 * Chooses the data source: a serialized AddressBook in the arguments is shown at once;
	 * otherwise the user ID starts a server fetch that shows the content when it returns. If
	 * neither argument is present, the loading layout stays visible.
	 */
	private void initViewsValue() {
		loadingLayout.setVisibility(View.VISIBLE);
		addressBook = (AddressBook) getArguments().getSerializable(
				Properties.userStatus);
		come_from_step = getArguments().getString("step");
		mUserid = getArguments().getString(Properties.userID);
		// 如果已有数据，直接使用，否则从服务器获取
		if (addressBook != null) {
			loadAddressBookDetail();
			loadingLayout.setVisibility(View.GONE);
			content_layout.setVisibility(View.VISIBLE);
			bottom_operation_layout.setVisibility(View.VISIBLE);
		} else if (mUserid != null) {
			getEntityFromServer(mUserid);
		}
	}

	private void initViewEvents() {
		fav_operation.setOnClickListener(this);
		save_operation.setOnClickListener(this);
		report_operation.setOnClickListener(this);
		mobilephone_layout1.setOnClickListener(this);
		mobilephone_layout2.setOnClickListener(this);
		tv_tel.setOnClickListener(this);
		tv_tel_two.setOnClickListener(this);
		message_text1.setOnClickListener(this);
		call_text1.setOnClickListener(this);
		message_text2.setOnClickListener(this);
		call_text2.setOnClickListener(this);
	}

	/**
	 * Loads the contact by ID through the concurrent engine. Both the offline path and the failure
	 * path show the content area with the second mobile, landline and mail rows hidden, but no
	 * values filled in, so addressBook stays null and the bottom actions do nothing.
	 */
	private void getEntityFromServer(String userId) {
		if (!NetworkUtils.isNetConnect(getActivity())) {
			ToastUtils.show_net_prompt(getActivity(),
					getString(R.string.no_connection));
			loadingLayout.setVisibility(View.GONE);
			mobile_two_layout.setVisibility(View.GONE);
			tel_layout1.setVisibility(View.GONE);
			mail_layout1.setVisibility(View.GONE);
			content_layout.setVisibility(View.VISIBLE);
			bottom_operation_layout.setVisibility(View.VISIBLE);
		} else {
			// Kept in a field so the in-flight request object is held by the fragment.
			recentPacket = AddressbookBusinessPacket
					.getAddressBookEntityById(userId);
			mHttpManager.getConcurrentEngineManager().putHttpEngine(
					recentPacket, MelvenixApplication.getContext(),
					new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

						@Override
						public void onSuccess(int Id,
								HttpClientKDCommonGetPacket packet) {
							// The content is shown before parsing, so a response that cannot be
							// parsed leaves an empty content area along with the
							// user_not_existence toast.
							loadingLayout.setVisibility(View.GONE);
							content_layout.setVisibility(View.VISIBLE);
							bottom_operation_layout.setVisibility(View.VISIBLE);
							try {
								addressBook = AddressBook
										.constructAddressBook(packet.mJsonObject
												.toString());
								loadAddressBookDetail();
							} catch (WeiboException e) {
								ToastUtils.showMessage(getActivity(),
										getString(R.string.user_not_existence),
										Toast.LENGTH_SHORT);
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(int Id,
								HttpClientKDCommonGetPacket packet,
								AbsException exception) {
							ToastUtils.showMessage(getActivity(),
									getString(R.string.request_no_network),
									Toast.LENGTH_SHORT);
							loadingLayout.setVisibility(View.GONE);
							mobile_two_layout.setVisibility(View.GONE);
							tel_layout1.setVisibility(View.GONE);
							mail_layout1.setVisibility(View.GONE);
							content_layout.setVisibility(View.VISIBLE);
							bottom_operation_layout.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * Copies at most the first two entries of each list into the views, and hides each second-row
	 * container when there are fewer than two entries. For example, mobile_arry {"m1"} sets
	 * tv_mobile_one to m1 and hides mobile_two_layout. The first mobile row is only made visible,
	 * never hidden here, so its state when the list is empty comes from the layout.
	 */
	private void loadAddressBookDetail() {
		if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
			mobile_one_layout.setVisibility(View.VISIBLE);
			tv_mobile_one.setText(addressBook.mobile_arry[0]);
			tv_mobile_call1.setVisibility(View.VISIBLE);
			if (addressBook.mobile_arry.length > 1) {
				tv_mobile_two.setText(addressBook.mobile_arry[1]);
				tv_mobile_call2.setVisibility(View.VISIBLE);
			} else {
				mobile_two_layout.setVisibility(View.GONE);
			}
		} else {
			mobile_two_layout.setVisibility(View.GONE);
		}
		if (addressBook.phone_array != null && addressBook.phone_array.length > 0) {
			tv_tel.setText(addressBook.phone_array[0]);
			if (addressBook.phone_array.length > 1) {
				tv_tel_two.setText(addressBook.phone_array[1]);
			} else {
				tel_layout1.setVisibility(View.GONE);
			}
		} else {
			tel_layout1.setVisibility(View.GONE);
		}
		if (addressBook.email_arry != null && addressBook.email_arry.length > 0) {
			tv_mail.setText(addressBook.email_arry[0]);
			if (addressBook.email_arry.length > 1) {
				tv_mail_two.setText(addressBook.email_arry[1]);
			} else {
				mail_layout1.setVisibility(View.GONE);
			}
		} else {
			mail_layout1.setVisibility(View.GONE);
		}

		// Arriving from the "fav" step forces the favorited icon regardless of the collect flag in
		// the data.
		if (come_from_step.equals("fav")) {
			bFav_status = true;
		} else {
			bFav_status = addressBook.collect;
		}
		int i = !bFav_status ? R.drawable.user_btn_collect_normal
				: R.drawable.user_btn_collect_down;
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
		// to the drawable's minimum size first.
		Drawable showImage = MelvenixApplication.getContext().getResources()
				.getDrawable(i);
		showImage.setBounds(0, 0, showImage.getMinimumWidth(),
				showImage.getMinimumHeight());
		fav_operation.setCompoundDrawables(showImage, null, null, null);
	}

	// 处理收藏逻辑
	private void setFavStatus(final boolean b_FavStatus) {
		final ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.oprating));
		progressDialog.show();
		HttpClientKDCommonPostPacket favPacket;
		if (!b_FavStatus) {
			favPacket = AddressbookBusinessPacket
					.saveAddressbookFav(addressBook.getId());
		} else {
			favPacket = AddressbookBusinessPacket
					.cancelAddressbookFav(addressBook.getId());
		}
		mHttpManager.getConcurrentEngineManager().putHttpEngine(favPacket,
				MelvenixApplication.getContext(),
				new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

					@Override
					public void onSuccess(int Id,
							HttpClientKDCommonPostPacket packet) {
						// The dialog is dismissed before the attachment check so it closes even
						// when the fragment has left its activity; getString would throw while
						// detached.
						bFav_status = !bFav_status;
						progressDialog.dismiss();
						if (getActivity() == null) {
							return;
						}
						if (bFav_status) {
							ToastUtils.showMessage(getActivity(),
									getString(R.string.collection_success2),
									Toast.LENGTH_SHORT);
						} else {
							ToastUtils.showMessage(getActivity(),
									getString(R.string.uncollection_success2),
									Toast.LENGTH_SHORT);
						}
						// Same icon choice as in loadAddressBookDetail, now driven by the flipped
						// state.
						int i = !bFav_status ? R.drawable.user_btn_collect_normal
								: R.drawable.user_btn_collect_down;
						Drawable showImage = getActivity().getResources()
								.getDrawable(i);
						showImage.setBounds(0, 0, showImage.getMinimumWidth(),
								showImage.getMinimumHeight());
						fav_operation
								.setCompoundDrawables(showImage, null, null,
										null);
					}

					@Override
					public void onFail(int Id,
							HttpClientKDCommonPostPacket packet,
							AbsException exception) {
						// On failure, bFav_status is left unchanged, so the next tap retries the
						// same operation.
						progressDialog.dismiss();
						if (getActivity() == null) {
							return;
						}
						ToastUtils.show_net_prompt(getActivity(),
								getString(R.string.conn_timeout));
					}
				});
	}

	// 通过电话号码获取Android通讯录通讯ID
	public void getContact_idByPhoneNum(final Context context,
			final String[] phoneNum) {
		// Reset so an ID from an earlier tap cannot be taken as a match for this contact.
		contact_id = "";
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The message is obtained before the try, so the finally block always delivers
				// either a success or a fail message.
				Message message = Message.obtain();
				Cursor c;
				try {
					for (String phone : phoneNum) {
						c = context.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										new String[] {
												ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
												ContactsContract.CommonDataKinds.Phone.NUMBER },
										null,
										null,
										null);
						if (c != null) {
							if (c.moveToFirst()) {
								while (!c.isAfterLast()) {
									// 多个结果进行比较
									if (PhoneNumberUtils.compare(phone,c.getString(1))) {
										contact_id = c.getString(0);
										local_has_num = phone;
										// This break only leaves the row loop; the hasText check
										// below stops the outer loop over numbers.
										break;
									}
									c.moveToNext();
								}
							}
						}
						if (c != null) {
							c.close();
						}
						if (StringUtils.hasText(contact_id)) {
							break;
						}
					}
					// Success means the scan finished, not that a match was found; mHandler tells
					// the two apart through contact_id.
					message.what = GET_CONTACT_ID_SUCCESS;
				} catch (Exception e) {
					message.what = GET_CONTACT_ID_FAIL;
				} finally {
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

	// 创建创建新通讯录/添加到现有通讯录选择弹窗
	private void createNewRelationDialog(String title) {
		String[] menu;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (Utils.isEmptyString(contact_id)) {
			menu = new String[] { getString(R.string.create_new_contact),
					getString(R.string.cancel) };
			builder.setTitle(title).setItems(menu,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								create_contact(addressBook);
								break;
							default:
								break;
							}
						}
					});
		} else {
			menu = new String[] { getString(R.string.create_new_contact),
					getString(R.string.add_new_contact),
					getString(R.string.called), };
			builder.setTitle(title).setItems(menu,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								create_contact(addressBook);
								break;
							case 1:
								add_contact(addressBook);
								break;
							default:
								break;
							}
						}
					});
		}
		builder.create().show();
	}

	/**
	 * Opens the system insert screen with the name, up to two mobiles as the primary and secondary
	 * phone (both typed mobile), the first landline as the tertiary phone typed work, and up to
	 * two email addresses. Landlines after the first are not passed.
	 */
	private void create_contact(AddressBook addressBook) {
		Intent it = new Intent(Intent.ACTION_INSERT);
		it.setType("vnd.android.cursor.dir/person");
		it.putExtra(ContactsContract.Intents.Insert.NAME, addressBook.name);
		if (addressBook.mobile_arry != null	&& addressBook.mobile_arry.length > 0) {
			it.putExtra(ContactsContract.Intents.Insert.PHONE,addressBook.mobile_arry[0]);
			it.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			if (addressBook.mobile_arry.length > 1) {
				it.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,addressBook.mobile_arry[1]);
				it.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			}
		}
		if (addressBook.phone_array != null	&& addressBook.phone_array.length > 0) {
			it.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE,addressBook.phone_array[0]);
			it.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			if (addressBook.phone_array.length > 1) {
			}
		}
		// The first email is also checked for null before any email extras are added.
		if (addressBook.email_arry != null && addressBook.email_arry.length > 0 && addressBook.email_arry[0] != null) {
			it.putExtra(ContactsContract.Intents.Insert.EMAIL,addressBook.email_arry[0]);
			if (addressBook.email_arry.length > 1) {
				it.putExtra(
						ContactsContract.Intents.Insert.SECONDARY_EMAIL,
						addressBook.email_arry[1]);
			}
		}
		startActivity(it);
	}

	/**
	 * Opens the edit screen of the linked device contact and passes only values the device contact
	 * lacks. List.contains compares exact strings, so a number that differs only in formatting
	 * counts as new. For example, device phones {"m1"} and server mobiles {"m1","m2"} skip m1 and
	 * put m2 as TERTIARY_PHONE, because its index is 1. If nothing differs, a no_need_merge toast
	 * appears instead.
	 */
	private void add_contact(AddressBook addressBook) {
		// 查询该联系人的其它属性
		Boolean bChange = false;
		// contact_id here comes from a cursor ID string or from String.valueOf of an int, so it
		// parses as a number.
		int contactId = Integer.parseInt(contact_id);
		AddressBook abEntity = getDetailById(getActivity(), contactId);
		Uri uri = Uri
				.parse("content://com.android.contacts/contacts/"+ contactId);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_EDIT);
		intent.setData(uri);
		// A missing device name or any difference sends the server name.
		if (abEntity.name == null || !abEntity.name.equals(addressBook.name)) {
			bChange = true;
			intent.putExtra(ContactsContract.Intents.Insert.NAME,addressBook.name);
		}
		if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
			for (int i = 0; i < addressBook.mobile_arry.length; i++) {
				if (!abEntity.mobile_phone_array.contains(addressBook.mobile_arry[i])) {
					bChange = true;
					if (i == 0) {
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE,addressBook.mobile_arry[i]);
						intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
					} else {
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE,addressBook.mobile_arry[i]);
					}
				}
			}
		}
		// Landlines are checked against the same list as the mobiles, because getDetailById puts
		// every phone row into mobile_phone_array whatever its type.
		if (addressBook.phone_array != null && addressBook.phone_array.length > 0) {
			for (int i = 0; i < addressBook.phone_array.length; i++) {
				if (!abEntity.mobile_phone_array
						.contains(addressBook.phone_array[i])) {
					bChange = true;
					if (i == 0) {
						intent.putExtra(ContactsContract.Intents.Insert.PHONE,addressBook.phone_array[i]);
						intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
					}
				}
			}
		}
		if (addressBook.email_arry != null && addressBook.email_arry.length > 0 && addressBook.email_arry[0] != null) {

			for (int i = 0; i < addressBook.email_arry.length; i++) {
				if (!abEntity.email_array.contains(addressBook.email_arry[i])) {
					bChange = true;
					if (i == 0) {
						intent.putExtra(ContactsContract.Intents.Insert.EMAIL,addressBook.email_arry[i]);

					} else {
						intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL,addressBook.email_arry[i]);
					}
				}
			}
		}
		if (bChange) {
			startActivity(intent);
		} else {
			ToastUtils.showMessage(getActivity(),getString(R.string.no_need_merge), Toast.LENGTH_SHORT);
		}
	}

	// 通过名字查询联系人id
	public String queryContact_idByName(Context context, String name) {

		String id = "";
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri.parse("content://com.android.contacts/contacts");
		Cursor idCursor = resolver.query(uri, new String[] { "_id",
				"display_name" }, "display_name like ?",
				new String[] { "%" + name + "%" }, null);
		if (idCursor != null) {
			if (idCursor.getCount() > 0) {
				idCursor.moveToFirst();
				int openNameIndex = idCursor.getInt(0);
				id = String.valueOf("" + openNameIndex);
			}
		}
		return id;
	}

	// 通过联系人id获取联系人详细信息
	public AddressBook getDetailById(Context context, int _id) {
		AddressBook addressBook_contact = new AddressBook();
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Uri
				.parse("content://com.android.contacts/contacts/" + _id + "/data");
		Cursor dataCursor = resolver.query(uri, new String[] { "data1",
				"mimetype" }, null, null, null);
		// Both lists start empty so that the contains checks in add_contact work for a contact
		// without phones or emails.
		addressBook_contact.mobile_phone_array = new ArrayList<String>();
		addressBook_contact.email_array = new ArrayList<String>();
		while ((dataCursor.moveToNext())) {
			String data = dataCursor.getString(0);
			String type = dataCursor.getString(1);
			if ("vnd.android.cursor.item/name".equals(type)) {
				addressBook_contact.name = data;
			} else if ("vnd.android.cursor.item/phone_v2".equals(type)) {
				addressBook_contact.mobile_phone_array.add(data);
			} else if ("vnd.android.cursor.item/email_v2".equals(type)) {
				addressBook_contact.email_array.add(data);
			}
		}
		return addressBook_contact;
	}

	/**
	 * The annotation covers Telephony.Sms.getDefaultSmsPackage, which is reached only behind the
	 * SDK_INT check in the report case.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fav_operation:
			if (addressBook != null) {
				setFavStatus(bFav_status);
			}
			break;
		// Builds one lookup array with the mobiles first and then the landlines, so a mobile match
		// wins. For example, mobiles {m1,m2} and phones {t1} give {m1,m2,t1}.
		case R.id.save_operation:
			if (addressBook != null) {
				int mobileNum = 0;
				int phoneNum = 0;
				if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
					mobileNum = addressBook.mobile_arry.length;
				}
				if (addressBook.phone_array != null && addressBook.phone_array.length > 0) {
					phoneNum = addressBook.phone_array.length;
				}
				String[] result = new String[mobileNum + phoneNum];
				if (mobileNum > 0) {
					System.arraycopy(addressBook.mobile_arry, 0, result, 0,addressBook.mobile_arry.length);
					if (phoneNum > 0) {
						System.arraycopy(addressBook.phone_array, 0, result,addressBook.mobile_arry.length,addressBook.phone_array.length);
					}
				} else if (phoneNum > 0) {
					System.arraycopy(addressBook.phone_array, 0, result, 0,addressBook.phone_array.length);
				}
				getContact_idByPhoneNum(getActivity(), result);
			}
			break;
		// Builds a share text of the name, up to two mobiles, the first landline and the first
		// email, each line ended by CRLF.
		case R.id.report_operation:
			if (addressBook != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(addressBook.name + ":").append("\r\n");
				if (addressBook.mobile_arry != null && addressBook.mobile_arry.length > 0) {
					sb.append(getString(R.string.phone)+ addressBook.mobile_arry[0]).append("\r\n");
					if (addressBook.mobile_arry.length > 1) {
						sb.append(getString(R.string.phone)+ addressBook.mobile_arry[1]).append("\r\n");
					}
				}
				if (addressBook.phone_array != null && addressBook.phone_array.length > 0) {
					sb.append(getString(R.string.tellephone)+ addressBook.phone_array[0]).append("\r\n");
				}
				if (addressBook.email_arry != null && addressBook.email_arry.length > 0) {
					sb.append(getString(R.string.email)+ addressBook.email_arry[0]);
				}
				// Before KitKat, the text is opened in the SMS compose view by MIME type. From
				// KitKat on, a plain-text ACTION_SEND is pinned to the default SMS app when one
				// exists; otherwise the system resolves the target.
				if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.putExtra("sms_body", sb.toString());
					intent.setType("vnd.android-dir/mms-sms");
					startActivity(intent);
				} else {
					String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
					if (defaultSmsPackageName != null) {
						sendIntent.setPackage(defaultSmsPackageName);
					}
					startActivity(sendIntent);
				}
			}
			break;
		// Toggles the first mobile's action row, with the arrow icon and the divider line
		// following its visibility.
		case R.id.mobilephone_layout1:
			if (addressBook != null && addressBook.mobile_arry != null) {
				if (mobile_operation_layout1.getVisibility() == View.GONE) {
					tv_mobile_call1
							.setImageResource(R.drawable.contact_info_operation_close_icon);
					call_single_line1.setVisibility(View.VISIBLE);
					mobile_operation_layout1.setVisibility(View.VISIBLE);
				} else {
					tv_mobile_call1
							.setImageResource(R.drawable.contact_info_operation_open_icon);
					call_single_line1.setVisibility(View.GONE);
					mobile_operation_layout1.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.mobilephone_layout2:
			if (addressBook != null && addressBook.mobile_arry != null) {
				if (mobile_operation_layout2.getVisibility() == View.GONE) {
					tv_mobile_call2
							.setImageResource(R.drawable.contact_info_operation_close_icon);
					call_single_line2.setVisibility(View.VISIBLE);
					mobile_operation_layout2.setVisibility(View.VISIBLE);
				} else {
					tv_mobile_call2
							.setImageResource(R.drawable.contact_info_operation_open_icon);
					call_single_line2.setVisibility(View.GONE);
					mobile_operation_layout2.setVisibility(View.GONE);
				}
			}
			break;
		// ACTION_DIAL only fills in the dialer with the number and does not place the call.
		case R.id.call_text1:
			if (addressBook.mobile_arry != null	&& addressBook.mobile_arry.length > 0) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ addressBook.mobile_arry[0]));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.call_text2:
			if (addressBook.mobile_arry != null	&& addressBook.mobile_arry.length > 1) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"	+ addressBook.mobile_arry[1]));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		// The smsto: URI opens the messaging app addressed to the first mobile number.
		case R.id.message_text1:
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:"+ addressBook.mobile_arry[0]));
			startActivity(intent);
			break;
		case R.id.message_text2:
			Intent intent2 = new Intent(Intent.ACTION_SENDTO);
			intent2.setData(Uri.parse("smsto:"+ addressBook.mobile_arry[1]));
			startActivity(intent2);
			break;
		case R.id.tv_tel:
			if (addressBook != null && addressBook.phone_array != null	&& addressBook.phone_array.length > 0) {
				Intent intent3 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ addressBook.phone_array[0]));
				intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent3);
			}
			break;
		case R.id.tv_tel_two:
			if (addressBook.phone_array != null	&& addressBook.phone_array.length > 1) {
				Intent intent4 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ addressBook.phone_array[1]));
				intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent4);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Number that matched on the device, set by the lookup thread and shown in the dialog title.
	 */
	private String local_has_num;
	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, so the
	 * dialog is built there rather than on the worker thread. On success, a phone match gives a
	 * has_contact_number title; otherwise a name search may set contact_id so that the dialog
	 * offers merging. Fail messages fall to default and show nothing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CONTACT_ID_SUCCESS:
				StringBuilder sb = new StringBuilder();
				if (StringUtils.hasText(contact_id)) {
					sb.append(getString(R.string.has_contact_number));
					sb.append(local_has_num);
				} else {
					contact_id = queryContact_idByName(getActivity(),addressBook.name);
					if (StringUtils.hasText(contact_id)){
						sb.append(getString(R.string.has_contact_person));
						sb.append(addressBook.name);
					} else {
						sb.append(addressBook.name);
					}
				}
				createNewRelationDialog(sb.toString());
				break;
			default:
				break;
			}
		}
	};
}
