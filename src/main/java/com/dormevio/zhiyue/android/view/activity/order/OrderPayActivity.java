/*
 * Shows an order's amounts, loads the available payment channels and, when the user presses pay,
 * fetches payment parameters from the server for the chosen channel. It then hands off to the
 * Alipay PayTask (channel "101") or sends a WeChat PayReq (channel "102"). The Alipay result comes
 * back through mHandler on the main thread. The WeChat result is read in onResume from
 * OrderWxPayResultManager, keyed by orderId. Either client-side success is then confirmed with the
 * server in handlePayedSuccess, whose answer sets paySuccess, and finish() turns that into
 * RESULT_OK. When isConfirm is set, each outcome also records an actionId through
 * StatisticalUtil.collectGoodsEntrance.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.OrderWxPayResultManager;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParam;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.alipay.PayResult;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

public class OrderPayActivity extends FrameActivityBase {

	static final String ORDERID = "ORDERID";
	static final String ITEM_TOTAL = "ITEM_TOTAL";
	static final String ITEM_TURN_OVER = "ITEM_TURN_OVER";
	static final String ITEM_DISCOUNT = "ITEM_DISCOUNT";
	static final String ITEM_IS_SHARE_DISCOUNT = "ITEM_IS_SHARE_DISCOUNT";
	static final String SHOW_ORDER_DETAIL = "SHOW_ORDER_DETAIL";
	public static final String ORDER_ORDER_META = "order_order_meta";
	public static final String ORDER_ORDER_CONFIRM = "order_order_confirm";
	
	/**
	 * Convenience overload that forwards with showOrderDetail set to false, so the order detail
	 * screen is not opened after finish.
	 */
	public static void startForResult(Activity context, String orderId, float total,
			float turnOver, float discount, boolean isShareDiscount,
			int requestCode,String orderOrderMeta,boolean isConfirm) {
		startForResult(context, orderId, total, turnOver, discount,
				isShareDiscount, false, requestCode,orderOrderMeta,isConfirm);
	}

	/**
	 * Packs every argument into intent extras. onCreate reads ORDER_ORDER_CONFIRM and show() reads
	 * the rest, so a key added here must also be read there. orderOrderMeta travels as a plain
	 * String, which handlePayedFailed later copies into the statistics goodId.
	 */
	public static void startForResult(Activity context, String orderId, float total,
			float turnOver, float discount, boolean isShareDiscount,
			boolean showOrderDetail, int requestCode,String orderOrderMeta,boolean isConfirm) {
		Intent intent = new Intent(context, OrderPayActivity.class);
		intent.putExtra(ORDERID, orderId);
		intent.putExtra(ITEM_TOTAL, total);
		intent.putExtra(ITEM_TURN_OVER, turnOver);
		intent.putExtra(ITEM_DISCOUNT, discount);
		intent.putExtra(ITEM_IS_SHARE_DISCOUNT, isShareDiscount);
		intent.putExtra(SHOW_ORDER_DETAIL, showOrderDetail);
		intent.putExtra(ORDER_ORDER_META, orderOrderMeta);
		intent.putExtra(ORDER_ORDER_CONFIRM, isConfirm);
		
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Value of msg.what that the Alipay worker thread uses to post its raw result to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage may safely show dialogs after the background Alipay call.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:{
				// msg.obj is the unparsed string returned by PayTask.pay, which PayResult splits
				// into status and info.
				PayResult payResult = new PayResult((String) msg.obj);
				@SuppressWarnings("unused")
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The "101" type tells handlePayedSuccess and handlePayedFailed that the
					// result came from the Alipay path.
					handlePayedSuccess("101");
				} else {
					handlePayedFailed(resultStatus,"101");
				}
				break;
			}
			
			default:
				break;
			}
		}
	};

	/**
	 * Read from the intent in show(). It is used as the key for the WeChat result lookup, as the
	 * server order id, and as the PayReq extData.
	 */
	String orderId;
	float total;
	float turnOver;
	float discount;
	boolean isShareDiscount;
	boolean showOrderDetail;
	IWXAPI msgApi;
	/**
	 * Set only when the server answers code 0 or 1 in handlePayedSuccess. finish() reads it to
	 * decide whether to return RESULT_OK.
	 */
	boolean paySuccess;
	private OrderOrderMeta orderOrderMeta;
	private boolean isConfirm;  //是否是从商品我要下单入口进入

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_order_custormer_pay_online_channel_select);
		((TextView) findViewById(R.id.header_title)).setText(R.string.pay_order_custormer_pay_order);
		
		//处理侧拉
		initSlidingMenu(true);
		
		// Read before show() so the statistics branches in every later callback see the right
		// entry flag.
		isConfirm = getIntent().getBooleanExtra(ORDER_ORDER_CONFIRM, false);
		
		show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// WeChat reports its result outside this activity, so the outcome is polled here each time
		// the screen returns to the foreground.
		OrderWxPayResultManager manager = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers().getOrderWxPayResultManager();
		ActionMessage msg = manager.getItem(orderId);
		if (msg != null) {
			// Cleared before handling, so a later resume does not process the same result twice
			// and open a second dialog.
			manager.clear(orderId);
			// Any non-zero code is passed on as text. For example, -2 becomes "-2" and selects the
			// WeChat cancel message in handlePayedFailed.
			if (msg.getCode() == 0 ) {
				handlePayedSuccess("102");
			} else {
				handlePayedFailed(msg.getCode() + "", "102");
			}
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		CuttDialog.ConfirmCallback callback = new CuttDialog.ConfirmCallback() {
			
			@Override
			public void onClick(View v) {
				OrderPayActivity.this.finish();
			}
		};
		String dialogTitle = this.getString(R.string.pay_cancel);
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), dialogTitle, "", this.getString(R.string.pay_cancel_confirm), this.getString(R.string.btn_cancel), false, callback, null);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Consuming ACTION_DOWN of the back key by returning true stops the default behaviour from
		// finishing the activity before the user confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			CuttDialog.ConfirmCallback callback = new CuttDialog.ConfirmCallback() {
				
				@Override
				public void onClick(View v) {
					OrderPayActivity.this.finish();
				}
			};
			String dialogTitle = this.getString(R.string.pay_cancel);
			CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), dialogTitle, "", this.getString(R.string.pay_cancel_confirm), this.getString(R.string.btn_cancel), false, callback, null);
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Picks a channel-specific failure message, falling back to order_pay_fail_unknow when the
	 * code or type matches nothing. For example, type "101" with code "6001" selects
	 * order_pay_fail_apli_cancel. It then logs the code with collectPayLog and offers a retry
	 * dialog.
	 */
	private void handlePayedFailed(String code, String type) {
		String msg = getString(R.string.order_pay_fail_unknow);
		
		if(isConfirm) {  // 从商品我要下单入口购买时
			ZhiyueApplication.instance.getDataStatistic().actionId = "15";
			StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
		}
		
		if (StringUtils.equals("101", type)) {
			if (StringUtils.equals("8000", code))
				msg = getString(R.string.order_pay_fail_apli_doing);
			else if (StringUtils.equals("4000", code))
				msg = getString(R.string.order_pay_fail_apli_error);
			else if (StringUtils.equals("6001", code))
				msg = getString(R.string.order_pay_fail_apli_cancel);
			else if (StringUtils.equals("6002", code))
				msg = getString(R.string.order_pay_fail_apli_network);
			
			Intent intent = getIntent();
			if (intent != null) {
				// Assigned after the collectGoodsEntrance call above, so that call reports
				// whatever goodId was held before this line.
				ZhiyueApplication.instance.getDataStatistic().goodId = intent.getStringExtra(ORDER_ORDER_META);
				StatisticalUtil.collectPayLog("1", "101", code, ZhiyueApplication.instance.getDataStatistic().goodId);
			}
		}

		else if (StringUtils.equals("102", type)) {
			if (StringUtils.equals("-1", code))
				msg = getString(R.string.order_pay_fail_wx_error);
			else if (StringUtils.equals("-2", code))
				msg = getString(R.string.order_pay_fail_wx_cancel);
			
			Intent intent = getIntent();
			if (intent != null) {
				ZhiyueApplication.instance.getDataStatistic().goodId = intent.getStringExtra(ORDER_ORDER_META);
				StatisticalUtil.collectPayLog("1", "102", code, ZhiyueApplication.instance.getDataStatistic().goodId);
			}
		}

		// The retry callback is empty and leaves the activity open, so the user can press pay
		// again. Only the cancel callback finishes.
		CuttDialog.ConfirmCallback okCallback = new CuttDialog.ConfirmCallback() {
			@Override
			public void onClick(View v) {
			}
		};
		CuttDialog.ConfirmCallback cancelCallback = new CuttDialog.ConfirmCallback() {
			@Override
			public void onClick(View v) {
				OrderPayActivity.this.finish();
			}
		};
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_payed_failed) , getString(R.string.pay_failed_reason)+":"+msg, getString(R.string.pay_retry), getString(R.string.btn_cancel), false, okCallback, cancelCallback);
	}

	/**
	 * A client-side success is only provisional: the server's ActionMessage from orderPayResult
	 * decides the outcome. Code 0 or 1 counts as paid, and any other code shows the server message
	 * in a retry dialog. An exception or a null answer finishes without setting paySuccess, so the
	 * caller gets no RESULT_OK.
	 */
	private void handlePayedSuccess(String type) {

		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).orderPayResult(orderId, type,new GenericAsyncTask.Callback<ActionMessage>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				// The pay button is hidden while the request runs so it cannot be pressed again.
				// It is shown again only when a non-null answer arrives.
				findViewById(R.id.btn_pay).setVisibility(View.GONE);
			}

			@Override
			public void handle(Exception e, ActionMessage data, int totalNumber) {

				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					notice(getString(R.string.action_fail) + e.getMessage());
					
					if(isConfirm) {  // 从商品我要下单入口购买时
						ZhiyueApplication.instance.getDataStatistic().actionId = "15";
						StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
					}
					
					// paySuccess is still false here, so finish() will not set RESULT_OK.
					finish();
				} else if (data == null) {
					notice(getString(R.string.action_fail));
					
					if(isConfirm) {  // 从商品我要下单入口购买时
						ZhiyueApplication.instance.getDataStatistic().actionId = "15";
						StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
					}
					
					finish();
				} else {
					findViewById(R.id.btn_pay).setVisibility(View.VISIBLE);
					if (data.getCode() == 0 || data.getCode() == 1) {
						paySuccess = true;
						
						if(isConfirm) {  // 从商品我要下单入口购买时
							ZhiyueApplication.instance.getDataStatistic().actionId = "14";
							StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
						}
						
						CuttDialog.ConfirmCallback okCallback = new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View v) {
								finish();
							}
						};
						// The server's message becomes the dialog title, and closing the dialog
						// finishes with RESULT_OK.
						String dialogTitle = data.getMessage();
						CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), dialogTitle, "", getString(R.string.btn_ok), false, false, okCallback);
					} else {
						
						if(isConfirm) {  // 从商品我要下单入口购买时
							ZhiyueApplication.instance.getDataStatistic().actionId = "15";
							StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
						}
						
						CuttDialog.ConfirmCallback okCallback = new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View v) {
							}
						};
						CuttDialog.ConfirmCallback cancelCallback = new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View v) {
								OrderPayActivity.this.finish();
							}
						};
						CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_payed_failed) , getString(R.string.pay_failed_reason)+":"+data.getMessage(), getString(R.string.pay_retry), getString(R.string.btn_cancel), false, okCallback, cancelCallback);
					}
				}

			}
		});
	}

	@Override
	public void finish() {
		if (paySuccess)
			setResult(RESULT_OK);

		super.finish();

		if (showOrderDetail) {
			OrderPlacedDetailActivity.start(getActivity(), orderId,"1",isShareDiscount);
		}
	}

	/**
	 * Reads the remaining extras, fills in the amounts, and starts loading the payment channels.
	 * The pay button only gets its listener once the channels have loaded.
	 */
	private void show() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra(ORDERID);
		this.total = intent.getFloatExtra(ITEM_TOTAL, 0f);
		this.turnOver = intent.getFloatExtra(ITEM_TURN_OVER, 0f);
		this.discount = intent.getFloatExtra(ITEM_DISCOUNT, 0f);
		this.isShareDiscount = intent.getBooleanExtra(ITEM_IS_SHARE_DISCOUNT, false);
		showOrderDetail = intent.getBooleanExtra(SHOW_ORDER_DETAIL, false);

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		String wxKey = application.getBaseWxKey();
		// Created with the application's base key. wxpay later registers the appid returned by the
		// server before sending a request.
		msgApi = WXAPIFactory.createWXAPI(this, wxKey);

		((TextView) findViewById(R.id.text_order_total)).setText(String.format(
				getString(R.string.order_shop_amount), StringUtils.formatPrice(total)));

		// The turnover and discount rows appear only for a shared discount. The discount is shown
		// with a leading "- ", for example "- " plus the formatted 5.0 for a discount of 5.
		if (isShareDiscount) {
			findViewById(R.id.lay_order_turn_over).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_order_discount).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_order_turn_over)).setText(String.format(
					getString(R.string.order_shop_amount), StringUtils.formatPrice(turnOver)));
			((TextView) findViewById(R.id.text_order_discount)).setText("- " + String.format(
					getString(R.string.order_shop_amount), StringUtils.formatPrice(discount)));
		} else {
			findViewById(R.id.lay_order_turn_over).setVisibility(View.GONE);
			findViewById(R.id.lay_order_discount).setVisibility(View.GONE);
		}

		new GenericAsyncTask<List<AppPayItem>>() {
			@Override
			protected void query(GenericAsyncTask<List<AppPayItem>>.Result result) throws Exception {
				// LOCAL_FIRST asks the model to try its local copy of the channel list before
				// going to the network.
				result.result = application.getZhiyueModel().getAppPay(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
			}
		}.setCallback(new GenericAsyncTask.Callback<List<AppPayItem>>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_pay).setVisibility(View.GONE);
			}

			@Override
			public void handle(Exception e, final List<AppPayItem> data, int totalNumber) {

				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					notice(getString(R.string.action_fail) + e.getMessage());
					finish();
				} else if (data == null || data.size() <= 0) {
					notice(getString(R.string.action_fail));
					finish();
				} else {
					findViewById(R.id.btn_pay).setVisibility(View.VISIBLE);
					final OrderPayOnlineChannelSelectView payChannelView = new OrderPayOnlineChannelSelectView(
							OrderPayActivity.this.getLayoutInflater());
					payChannelView.init(data,
							(ViewGroup) findViewById(R.id.lay_pay_channel_select), true, msgApi.isWXAppInstalled());
					findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(v);
							// The selected item's id is passed straight through as the pay type,
							// so channel ids are compared with "101" and "102" in pay().
							AppPayItem item = payChannelView.getSelectPayItem();
							if (item == null)
								notice(R.string.pay_order_channel_no_selectd);
							else
								pay(item.getId());
						}
					});
				}
			}
		}).execute();
	}

	/**
	 * Fetches the payment parameters off the main thread. Any exception is swallowed and becomes
	 * null. onPostExecute checks null, then a non-zero code, then missing query params, and only
	 * then dispatches by type. A valid answer for a type other than "101" or "102" does nothing.
	 */
	private void pay(final String type) {
		new AsyncTask<Void, Void, OrderPayParams>() {

			@Override
			protected OrderPayParams doInBackground(Void... params) {
				OrderPayParams appPay = null;
				try {
					appPay = ((ZhiyueApplication) getApplication()).getZhiyueModel().getPayParams(orderId, type);
				} catch (Exception e) {
					// a failed request leaves appPay null
				}
				return appPay;
			}

			@Override
			protected void onPostExecute(final OrderPayParams appPay) {
				super.onPostExecute(appPay);

				if (appPay == null) {
					Notice.notice(getActivity(), "获取支付参数失败");
					
					if(isConfirm) {  // 从商品我要下单入口购买时
						ZhiyueApplication.instance.getDataStatistic().actionId = "15";
						StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
					}
					
				} else if (appPay.getCode() != 0) {
					Notice.notice(getActivity(), appPay.getMessage());
					
					if(isConfirm) {  // 从商品我要下单入口购买时
						ZhiyueApplication.instance.getDataStatistic().actionId = "15";
						StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
					}
					
				} else if (appPay.getQueryParams() == null){
					Notice.notice(getActivity(), "获取支付参数出现未知错误");
					
					if(isConfirm) {  // 从商品我要下单入口购买时
						ZhiyueApplication.instance.getDataStatistic().actionId = "15";
						StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
					}
					
				} else if (StringUtils.equals("101", type)) {
					
					if(isConfirm) {  // 从商品我要下单入口购买时
						ZhiyueApplication.instance.getDataStatistic().actionId = "13";
						StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
					}
					
					aplipay(null, appPay);
				} else if (StringUtils.equals("102", type)) {
					
					if(isConfirm) {  // 从商品我要下单入口购买时
						ZhiyueApplication.instance.getDataStatistic().actionId = "12";
						StatisticalUtil.collectGoodsEntrance("1", ZhiyueApplication.instance.getDataStatistic().serialNum, ZhiyueApplication.instance.getDataStatistic().entranceId, ZhiyueApplication.instance.getDataStatistic().goodId, ZhiyueApplication.instance.getDataStatistic().actionId);
					}
					
					// orderId is forwarded so it travels with the WeChat request as extData.
					wxpay(orderId, appPay);
				}
			}
		}.execute();
	}
	
	private void aplipay(OrderOrderMeta orderOrderMeta, final OrderPayParams payParams){
		// The Alipay order string is built on the main thread before the worker starts, so the
		// worker only reads a final local.
		final String payInfo = getOrderInfo(payParams);
		Runnable payRunnable = new Runnable() {
			
			@Override
			public void run() {
				// PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread
				// and posts the result to mHandler rather than touching views.
				PayTask alipay = new PayTask(getActivity());
				String result=alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Picks out seven known keys from the server's key/value list. Unknown keys are ignored, and
	 * when a key repeats, the last value wins. If any of the seven is blank, a notice is shown and
	 * no request is sent.
	 */
	private void wxpay(String orderId, OrderPayParams payParams) {
		String appId = null;
		String partnerId = null;
		String nonceStr = null;
		String prepayId = null;
		String pkg = null;
		String timestamp = null;
		String sign = null;

		for (OrderPayParam pair : payParams.getQueryParams()) {
			if ("appid".equals(pair.getK()))
				appId = pair.getV();
			else if ("noncestr".equals(pair.getK()))
				nonceStr = pair.getV();
			else if ("package".equals(pair.getK()))
				pkg = pair.getV();
			else if ("partnerid".equals(pair.getK()))
				partnerId = pair.getV();
			else if ("prepayid".equals(pair.getK()))
				prepayId = pair.getV();
			else if ("timestamp".equals(pair.getK()))
				timestamp = pair.getV();
			else if ("sign".equals(pair.getK()))
				sign = pair.getV();
		}

		if (!StringUtils.isBlank(appId)
				&& !StringUtils.isBlank(nonceStr)
				&& !StringUtils.isBlank(pkg)
				&& !StringUtils.isBlank(sign)
				&& !StringUtils.isBlank(partnerId)
				&& !StringUtils.isBlank(prepayId)
				&& !StringUtils.isBlank(timestamp)) {
			PayReq req = genPayReq(appId, partnerId, nonceStr, prepayId, pkg, timestamp, sign, orderId);

			// The app is registered with the appid from the server before sending, which may
			// differ from the base key used to create msgApi.
			msgApi.registerApp(appId);

			msgApi.sendReq(req);
		} else {
			notice("获取支付参数失败");

		}
	}

	/**
	 * Copies the parameters one to one into the WeChat PayReq fields. extData carries the order
	 * id.
	 */
	private PayReq genPayReq(String appId, String partnerId, String nonceStr, String prepayId, String pkg, String timestamp, String sign, String extData) {
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = pkg;
		req.nonceStr = nonceStr;
		req.timeStamp = timestamp;
		req.sign = sign;
		req.extData = extData;
		return req;
	}
	
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(OrderPayParams payParams) {
		
		String info = "";
		List<OrderPayParam> list = payParams.getQueryParams();
		for (OrderPayParam param : list) {
			// Checking whether info is still blank puts the separator only before the second and
			// later pairs, since each pair adds non-blank text.
			if(StringUtils.isNotBlank(info))
				info += "&";
			
			info += param.getK() + "=\"" + param.getV() + "\"";
		}
		
		return info;
	}
}
