/*
 * Runs BluePay SMS and cash-card payments, holding each one back until the BluePay SDK has been
 * initialized. initialize registers a lifecycle observer that records the activity on create and
 * starts the SDK once phone-state and SMS permissions are granted, either at once or after a
 * permission result. A payment call either pays at once or stores its arguments with a purpose
 * code, then asks for permissions and starts initialization. The init callback replays the stored
 * payment on success, and PayCallback turns every payment result into a string map for
 * BluePayBridge.
 */
package com.talmeren.lib.bluepay;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BluePayPlugin implements IPlugin {
	protected final String TAG = getClass().getSimpleName();
	protected String id;
	protected Map<String , BluePay> bluePayMap = new HashMap<String, BluePay>();
	private Activity mainActivity;
	/**
	 * Shared by all instances; each init failure other than code 404 appends its message here, and
	 * nothing in this class clears it.
	 */
	static StringBuilder stateString = new StringBuilder();
	protected static final int REQUEST_CODE_ASK_PHONE_STATE_AND_SMS = 100026;
	/**
	 * Initialization state: 0 not started, 1 in progress, 2 ready, -1 failed, after which
	 * initBlueSDK may start again.
	 */
	private int initSDKstate = 0;
	/**
	 * -2 means not yet checked, distinct from both PERMISSION_GRANTED (0) and PERMISSION_DENIED
	 * (-1).
	 */
	private int readPhoneState = -2;
	private int sendSms = -2;

	// payment pending until the SDK is initialized: 0-none, 1-SMS purchase, 2-cashcard
	int m_payPurpose = 0;

	/**
	 * Arguments of the deferred payment; fields used by both kinds, such as the transaction id and
	 * props name, hold whichever call came last.
	 */
	String m_transactionId;
	String m_currency;
	String m_price;
	int m_smsId;
	String m_propsName;

	String m_customId;
	String m_publisher;
	String m_cardNo;
	String m_serialNo;
	
	@Override
	public void setId(String id) {
		this.id = id;
	}



	@Override
	public void initialize() {
		LifecycleObserverAdapter observer = new LifecycleObserverAdapter(){
			@Override
			public void onCreate(Activity activity, Bundle savedInstanceState) {
				mainActivity = activity;
				// Before API 23 permissions are granted at install time, so the SDK starts without
				// a runtime check.
				if (Build.VERSION.SDK_INT < 23) {
					initBlueSDK();
				} else {
					readPhoneState = mainActivity.checkSelfPermission("android.permission.READ_PHONE_STATE");
					sendSms = mainActivity.checkSelfPermission("android.permission.SEND_SMS");
					if (readPhoneState == PackageManager.PERMISSION_GRANTED &&
							sendSms == PackageManager.PERMISSION_GRANTED) {
						//如果拥有权限
						initBlueSDK();
					}
				}
			}

			@Override
			public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
												   int[] grantResults) {
				// Only the request sent by initBlueSDKByPermissions is handled; each flag is only
				// raised to granted here, never lowered, so a denial leaves the earlier value.
				if (requestCode == REQUEST_CODE_ASK_PHONE_STATE_AND_SMS) {

					for (int i=0; i<permissions.length; i++) {
						String permission = permissions[i];
						if (permission.equals("android.permission.READ_PHONE_STATE")) {
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
								readPhoneState = PackageManager.PERMISSION_GRANTED;
							}
						}

						if (permission.equals("android.permission.SEND_SMS")) {
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
								sendSms = PackageManager.PERMISSION_GRANTED;
							}
						}
					}

					if (readPhoneState == PackageManager.PERMISSION_GRANTED &&
							sendSms == PackageManager.PERMISSION_GRANTED) {
						//如果拥有权限
						initBlueSDK();
					}
				}
			}


		};

		// mainActivity, which the payment methods and permission requests use, is set only when
		// this observer receives onCreate.
		Cocos2dxActivityWrapper.getContext().addObserver(observer);
	}




	/**
	 * Requests only the permissions still missing; the answer arrives in the observer's
	 * onRequestPermissionsResult, which starts the SDK if both end up granted.
	 */
	private void initBlueSDKByPermissions() {
		if (Build.VERSION.SDK_INT >= 23) {
			ArrayList<String> permissions = new ArrayList<>();
			readPhoneState = mainActivity.checkSelfPermission("android.permission.READ_PHONE_STATE");
			sendSms = mainActivity.checkSelfPermission("android.permission.SEND_SMS");
			if (readPhoneState == PackageManager.PERMISSION_GRANTED &&
					sendSms == PackageManager.PERMISSION_GRANTED) {
				initBlueSDK();
			} else {
				if (readPhoneState != PackageManager.PERMISSION_GRANTED)
					permissions.add("android.permission.READ_PHONE_STATE");
				if (sendSms != PackageManager.PERMISSION_GRANTED)
					permissions.add("android.permission.SEND_SMS");

				mainActivity.requestPermissions(permissions.toArray(new String[permissions.size()]),
								REQUEST_CODE_ASK_PHONE_STATE_AND_SMS);
			}
		} else {
			initBlueSDK();
		}
	}

	private void initBlueSDK() {

		// States 0 and -1 start a new init, while 1 and 2 return at once, so repeated payment
		// calls during a pending init do not start a second one.
		if (initSDKstate != 2 && initSDKstate != 1)
		{
			initSDKstate = 1;

			Client.init(Cocos2dxActivityWrapper.getContext(), new BlueInitCallback() {
				@Override
				public void initComplete(String loginResult, String resultDesc) {
					String result = null;
					try {
						Log.e("loginResult", loginResult);
						Log.e("BluePay", resultDesc);
						if (loginResult.equals("200")) {
							// State 2 is set before the replay, so the replayed call pays directly
							// instead of deferring again, and that call resets m_payPurpose to 0.
							initSDKstate = 2;
							BluePay.setLandscape(false);
							BluePay.setShowCardLoading(false);
							result = "User Login Success!";
							Log.e("MainActivity", "result: " + result);

							if (m_payPurpose == 1) {
								makePurchase(m_transactionId, m_currency, m_price, m_smsId, m_propsName);
							}
							else if (m_payPurpose == 2) {
								payByCashcard(m_customId, m_transactionId, m_propsName, m_publisher, m_cardNo, m_serialNo);
							}
						} else if (loginResult.equals("404")) {
							result = "User Login Failed!";
							Log.e("MainActivity", "result: " + result);
							initSDKstate = -1;
						} else {
							StringBuilder sbStr = new StringBuilder("Fail! The code is:")
									.append(loginResult)
									.append(" desc is:").
											append(resultDesc);
							stateString.append(sbStr.toString());
							result = sbStr.toString();
							Log.e("MainActivity", "result: " + result);
							initSDKstate = -1;
						}
					} catch (Exception e) {
						result = e.getMessage();
						Log.e("MainActivity", "result: " + result);
						initSDKstate = -1;
					}
				}
			});
		}
	}


	class PayCallback extends IPayCallback {
		@Override
		public void onFinished(BlueMessage msg) {
			Log.e(TAG, " message:" + msg.getDesc() + " code :" + msg.getCode() + " prop's name:" + msg.getPropsName());
			Map<String, String> dataMap = new HashMap<String, String>();

			if (!TextUtils.isEmpty(msg.getOfflinePaymentCode())) {
			}

			// Codes 200 and 201 map to resultCode 1, 603 maps to 0 and anything else maps to 2;
			// for example, code 500 sends resultCode 2 with code "500".
			if (msg.getCode() == 200 || msg.getCode() == 201) {
				dataMap.put("resultCode", "1");
			}
			else if (msg.getCode() == 603) {
				dataMap.put("resultCode", "0");
			}
			else {
				dataMap.put("resultCode", "2");
			}
			dataMap.put("message", msg.getDesc());
			dataMap.put("code", "" + msg.getCode());
			dataMap.put("propName", msg.getPropsName());
			dataMap.put("price", msg.getPrice());

			BluePayBridge.callCallback(dataMap);
		}
	}

	/**
	 * One callback instance serves every payment of this plugin.
	 */
	PayCallback callback = new PayCallback();

	/**
	 * 短信支付购买道具，SDK未初始化时先初始化再支付
	 *
	 * @param transactionId
	 * @param currency
	 * @param price
	 * @param smsId
	 * @param propsName
	 */
	public void makePurchase(String transactionId, String currency, String price, int smsId, String propsName) {
		// With the SDK ready the purchase is sent at once; otherwise it is parked and replayed
		// from initComplete on a 200 result.
		if(initSDKstate == 2) {
			m_payPurpose = 0;
			BluePay bluePay = BluePay.getInstance();
			Log.d(TAG, "makePurchase " + transactionId + " " + currency + " " + price + " " + smsId + " " + propsName);
			bluePay.payBySMS(mainActivity, transactionId, currency, price, smsId, propsName, true, callback);
		}
		else {
			m_payPurpose = 1;
			m_transactionId = transactionId;
			m_currency = currency;
			m_price = price;
			m_smsId = smsId;
			m_propsName = propsName;
			initBlueSDKByPermissions();
		}
	}

	/**
	 * 使用第三方充值卡充值
	 *
	 * @param customId
	 * @param transactionId
	 * @param propsName
	 * @param publisher
	 * @param cardNo
	 * @param serialNo
	 */
	public void payByCashcard(String customId, String transactionId, String propsName, String publisher, String cardNo, String serialNo) {
		//将发行商名称映射为SDK的充值卡名称：indomog,lytoCard
		String sdkPublisher = null;
		// Only MogPlay and GameOn map to SDK card names; any other publisher returns without
		// paying or reporting anything to the callback.
		if(publisher.equals("MogPlay")) {
			sdkPublisher = "indomog";
		}
		else if(publisher.equals("GameOn")) {
			sdkPublisher = "lytoCard";
		}

		if (sdkPublisher == null) {
			return;
		}

		if(initSDKstate == 2) {
			m_payPurpose = 0;
			BluePay bluePay = BluePay.getInstance();
			Log.d(TAG, "payByCashcard " + customId + " " + transactionId + " " + propsName + " " + publisher);
			bluePay.payByCashcard(mainActivity, customId, transactionId, propsName, sdkPublisher, cardNo, serialNo, callback);
		}
		else {
			m_payPurpose = 2;
			m_customId = customId;
			m_transactionId = transactionId;
			m_propsName = propsName;
			// The original publisher name is stored, so the replay maps it again.
			m_publisher = publisher;
			m_cardNo = cardNo;
			m_serialNo = serialNo;
			initBlueSDKByPermissions();
		}
	}


}
