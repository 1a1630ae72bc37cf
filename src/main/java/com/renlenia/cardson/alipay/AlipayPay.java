/*
 * Builds a quoted key=value order string, signs it with the given RSA private key, appends the
 * URL-encoded signature and the sign type, and passes the result to the Alipay PayTask. pay and
 * check each start a new thread because the PayTask calls block. Each thread posts its outcome to
 * mHandler, which calls the registered callback on the thread that created this object. If no
 * callback is set when a message arrives, the result is dropped. getOutTradeNo can supply the
 * outtradeno argument for pay.
 */
package com.renlenia.cardson.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class AlipayPay {

	/**
	 * Message.what codes that tell mHandler which background task finished.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Only used by getSDKVersion, as the context for its toast.
	 */
	private Context mContext;
	/**
	 * Holds the most recently started pay thread. A later pay call overwrites it, so
	 * cancelPayRequest can only reach the newest one.
	 */
	private Thread payThread;
	public AlipayPay(Context mContext) {
		super();
		this.mContext = mContext;
	}

	private OnAlipayPayCallbackInterface onAlipayPayCallbackInterface;

	public void setOnAlipayPayCallback(OnAlipayPayCallbackInterface onAlipayPayCallbackInterface) {
		this.onAlipayPayCallbackInterface = onAlipayPayCallbackInterface;
	}

	/**
	 * handlerAlipaResult also receives this AlipayPay instance, so the receiver can start another
	 * request or cancel one from inside the callback.
	 */
	public static interface OnAlipayPayCallbackInterface {
		public void checkAlipaSDK();
		public void handlerAlipaResult(Result result, AlipayPay alipayPay);
	}

	/**
	 * A Handler created without an explicit Looper binds to the creating thread's looper.
	 * Construct this object on a looper thread, normally the main thread, so the callbacks run
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The raw string returned by PayTask.pay is wrapped in a Result before it reaches
				// the callback.
				Result resultObj = new Result((String) msg.obj);

				if (onAlipayPayCallbackInterface != null) {
					onAlipayPayCallbackInterface.handlerAlipaResult(resultObj, AlipayPay.this);
				}
				break;
			}

			// Posted when check() finishes; the callback is called with no arguments.
			case SDK_CHECK_FLAG: {
				if (onAlipayPayCallbackInterface != null) {
					onAlipayPayCallbackInterface.checkAlipaSDK();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(final Activity activity, String subject, String body, String price, String partner, String seller,
			String rsaPrivate, String rsaPublic, String notifyurl, String callbackurl, String outtradeno) {
		// 订单
		String orderInfo = getOrderInfo(subject, body, price ,partner,  seller, notifyurl, callbackurl,outtradeno);

		// 对订单做RSA 签名
		String sign = sign(orderInfo , rsaPrivate );
		// If UTF-8 encoding were unsupported, the exception is printed and the signature is
		// appended without URL encoding.
		try {
			// 对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The signature is computed over orderInfo alone, before the sign and sign_type pairs are
		// appended. The result has the form orderInfo&sign="<encoded>"&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				try {
					// A blocking SDK call made off the main thread. If it throws, the error is
					// only logged and no message reaches the callback.
					String result = alipay.pay(payInfo);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Log.e("AlipayPay", ">>>>>>" + e.getMessage());
				}
				

			}
		};
		
		payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * cancel pay request.
	 * 
	 */
	public void cancelPayRequest(){
	    try{
	        if(payThread != null){
	            // Any exception raised while stopping the thread is logged and swallowed.
	            payThread.stop();
	        }
	    }catch(Exception e){
	        Log.e("AlipayPay", "cancel alipay request");
	    } 
	}
	
	public void check(final Activity activity) {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(activity);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};

		// Each check call starts its own thread and keeps no reference to it, so a check cannot be
		// cancelled.
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion(Activity activity) {
		// Runs on the caller's thread and shows the SDK version in a toast instead of returning
		// it.
		PayTask payTask = new PayTask(activity);
		String version = payTask.getVersion();
		Toast.makeText(mContext, version, Toast.LENGTH_SHORT).show();
	}
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String subject, String body, String price, String partner, String seller, String notifyurl, String callbackurl,String outtradeno) {

		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + partner + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + seller + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outtradeno + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + notifyurl + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间，30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=" + "\"" + callbackurl + "\"";

		// Fields are joined in a fixed order, each value wrapped in double quotes, e.g.
		// partner="P"&seller_id="S"&out_trade_no="N"&subject=...&return_url="R".
		return orderInfo;
	}
	
	/**
	 * get the out_trade_no for an order. 获取外部订单号
	 * 
	 */
	public String getOutTradeNo() {
		// Ten digits for month, day, hour, minute and second, formatted in the device locale.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		// Appends a random int, which may be negative and so begin with a minus sign.
		key = key + r.nextInt();
		// Keeps the first 15 characters. For example, the ten time digits followed by "-123456789"
		// become the ten digits plus "-1234".
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	public String sign(String content, String rsaPrivate) {
		// Delegates to SignUtils; the result is the signature that pay URL-encodes.
		return SignUtils.sign(content, rsaPrivate);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}

}
