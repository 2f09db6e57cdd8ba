/*
 * Lets the user pay for a grab item. It reads the item from the launching intent, loads the
 * available pay channels, fetches signed pay parameters for the chosen channel, and hands them to
 * either the Alipay SDK or the WeChat API. Alipay replies come back through a Handler on the main
 * thread. WeChat outcomes are read in onResume from OrderWxPayResultManager, keyed by grabId. Both
 * paths end in handlePayedSuccess or handlePayedFailed, which record statistics and replace the
 * channel panel with a result panel. grabId, set in onCreate, is the key every later step relies
 * on.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.manager.OrderWxPayResultManager;
import com.dormevio.zhiyue.android.model.meta.app.AppPayItem;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParam;
import com.dormevio.zhiyue.android.model.meta.order.OrderPayParams;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.alipay.PayResult;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * Single screen that holds two panels, lay_pay_channel and lay_result, and toggles between them.
 * The channel list is loaded once per creation; "pay again" only switches the panels back.
 */
public class PaymentPatternActivity extends FrameActivity {

	private ZhiyueApplication application;
	private static final String IS_DATASTATISTIC = "isDataStatistic";
	private static final String GRAB_META = "grabMeta";
	private static final String GRAB_ID = "grabId";
	private static final String PAYMENT = "payment";
	/**
	 * Request code for PaymentDetailActivity. onActivityResult finishes this screen whenever a
	 * result arrives with this code.
	 */
	private static final int REQUESTCODE_PAYDETAIL = 10;

	/**
	 * Id of the grab being paid for. It is used to fetch pay parameters, as the WeChat extData, as
	 * the key into OrderWxPayResultManager, and to confirm the result.
	 */
	private String grabId;
	/**
	 * Display string for the total price, built once in onCreate from fee plus amount.
	 */
	private String payment;
	private TextView tv_payment;
	private ViewGroup lay_pay_channal;
	private TextView btn_confirm;

	private ViewGroup lay_result;
	private TextView btn_left;
	private TextView btn_right;
	private TextView btn_single;
	private TextView text_reason;
	private TextView text_result;
	private ImageView image_result_icon;
	private ViewGroup lay_btn_double;
	private IWXAPI msgApi;
	private TextView header_title;
	/**
	 * When true, each outcome is also sent through StatisticalUtil.collectGoodsEntrance with the
	 * current actionId. The collectPayLog calls in handlePayedFailed do not depend on it.
	 */
	private boolean isDataStatistic;
	private boolean paySuccess;

	/**
	 * Fire-and-forget launch. grabMeta must not be null, because onCreate calls getId and getFee
	 * on it without a check.
	 */
	public static void start(Activity activity, ArticleMeta grabMeta,
			boolean isDataStatistic) {
		Intent intent = new Intent(activity, PaymentPatternActivity.class);
		intent.putExtra(IS_DATASTATISTIC, isDataStatistic);
		Bundle bundle = new Bundle();
		bundle.putSerializable(GRAB_META, grabMeta);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Same extras as start(), but the caller gets a result back. finish() always sets that result
	 * to RESULT_OK, whatever the payment outcome.
	 */
	public static void startForResult(Activity activity, ArticleMeta grabMeta,
			boolean isDataStatistic, int requestCode) {
		Intent intent = new Intent(activity, PaymentPatternActivity.class);
		intent.putExtra(IS_DATASTATISTIC, isDataStatistic);
		Bundle bundle = new Bundle();
		bundle.putSerializable(GRAB_META, grabMeta);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_pattern);
		initSlidingMenu(false);
		application = (ZhiyueApplication) getApplication();
		isDataStatistic = getIntent().getBooleanExtra(IS_DATASTATISTIC, false);
		ArticleMeta grabMeta = (ArticleMeta) getIntent().getSerializableExtra(
				GRAB_META);
		// Fee and amount are added before the division by 100. For example, fee 50 and amount 1950
		// give 2000 / 100f = 20.0, which StringUtils.formatPrice turns into the shown price.
		grabId = grabMeta.getId();
		payment = StringUtils.formatPrice((grabMeta.getFee() + grabMeta
				.getAmount()) / 100.f);

		// The WeChat API is created with the app's base key. It is used to report whether WeChat
		// is installed; wxpay registers it again with the appid returned for the order.
		String wxKey = application.getBaseWxKey();
		msgApi = WXAPIFactory.createWXAPI(this, wxKey);

		initHeader();
		initBody();
	}

	/**
	 * WeChat payments leave this screen and return here, so onResume checks for a result stored
	 * under grabId. Code 0 is treated as success on channel "102"; any other code goes to
	 * handlePayedFailed with that code as text.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		OrderWxPayResultManager manager = application.getZhiyueModel()
				.getOrderManagers().getOrderWxPayResultManager();
		ActionMessage result = manager.getItem(grabId);
		if (result != null) {
			// The entry is cleared before it is handled, so a later onResume does not report the
			// same payment twice.
			manager.clear(grabId);
			if (result.getCode() == 0) {
				handlePayedSuccess("102");
			} else {
				handlePayedFailed(result.getCode() + "", "102");
			}
		}
	}

	private void initHeader() {
		header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText(R.string.payment_type);
		findViewById(R.id.btn_header_left).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PaymentPatternActivity.this.finish();
					}
				});
	}

	private void initBody() {
		tv_payment = (TextView) findViewById(R.id.tv_pap_money);
		tv_payment.setText(String.format(getString(R.string.pay_num), payment));
		tv_payment.setTextColor(getResources().getColor(
				R.color.iOS7_f0__district));
		btn_confirm = (TextView) findViewById(R.id.btn_confirm);
		lay_pay_channal = (ViewGroup) findViewById(R.id.lay_pay_channel);
		lay_result = (ViewGroup) findViewById(R.id.lay_result);
		showPayChannal();
	}

	/**
	 * Loads pay channels with LOCAL_FIRST on a background task. An error or an empty or null list
	 * shows a notice and closes the screen, so the user never sees a channel panel with nothing to
	 * choose.
	 */
	private void showPayChannal() {
		new GenericAsyncTask<List<AppPayItem>>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = application
						.getZhiyueModel()
						.getAppPay(
								ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
			}

		}.setCallback(new GenericAsyncTask.Callback<List<AppPayItem>>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				// The confirm button stays hidden until a non-empty channel list arrives, so pay
				// cannot run without a PaymentPatternView to read the selection from.
				btn_confirm.setVisibility(View.GONE);
			}

			@Override
			public void handle(Exception e, List<AppPayItem> result, int newCount) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					notice(getString(R.string.action_fail) + e.getMessage());
					finish();
				} else {
					if (result != null && result.size() > 0) {
						btn_confirm.setVisibility(View.VISIBLE);
						final PaymentPatternView paymentPatternView = new PaymentPatternView(
								getActivity());
						// Passing isWXAppInstalled lets the channel view know whether WeChat can
						// be offered.
						paymentPatternView.init(
								result,
								(ViewGroup) findViewById(R.id.lay_pay_channel_select),
								true, msgApi.isWXAppInstalled());
						btn_confirm.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ViewUtils.setViewPause(v);

								AppPayItem appPayItem= paymentPatternView.getSelectPayItem();
								if (appPayItem == null) {
									notice(R.string.pay_order_channel_no_selectd);
								} else {
									// The selected item's id is the channel id that pay() branches
									// on.
									pay(appPayItem.getId());
								}
							}
						});
					} else {
						notice(getString(R.string.action_fail));
						finish();
					}
				}
			}
		}).execute();

	}

	/**
	 * Fetches signed pay parameters for grabId on the chosen channel, then dispatches on the main
	 * thread. Any exception is swallowed and becomes null, so it takes the same path as a missing
	 * response.
	 */
	private void pay(final String channalId) {
		new AsyncTask<Void, Void, OrderPayParams>() {

			@Override
			protected OrderPayParams doInBackground(Void... params) {
				OrderPayParams appPay = null;
				try {
					appPay = application.getZhiyueModel().getGrabPayParams(
							grabId, channalId);
				} catch (Exception e) {
				}
				return appPay;
			}

			@Override
			protected void onPostExecute(OrderPayParams appPay) {
				super.onPostExecute(appPay);
				// There are three failure cases, each of which shows a notice and, when statistics
				// are on, records action "15": no response, a non-zero code, and a response with
				// no query params.
				if (appPay == null) {
					Notice.notice(getActivity(), "获取支付参数失败");
					if (isDataStatistic) {
						ZhiyueApplication.instance.getDataStatistic().actionId = "15";
						StatisticalUtil
								.collectGoodsEntrance(
										"1",
										ZhiyueApplication.instance
												.getDataStatistic().serialNum,
										ZhiyueApplication.instance
												.getDataStatistic().entranceId,
										ZhiyueApplication.instance
												.getDataStatistic().goodId,
										ZhiyueApplication.instance
												.getDataStatistic().actionId);
					}
				} else {
					if (appPay.getCode() != 0) {
						Notice.notice(getActivity(), appPay.getMessage());
						if (isDataStatistic) {
							ZhiyueApplication.instance.getDataStatistic().actionId = "15";
							StatisticalUtil
									.collectGoodsEntrance(
											"1",
											ZhiyueApplication.instance
													.getDataStatistic().serialNum,
											ZhiyueApplication.instance
													.getDataStatistic().entranceId,
											ZhiyueApplication.instance
													.getDataStatistic().goodId,
											ZhiyueApplication.instance
													.getDataStatistic().actionId);
						}
					} else {
						if (appPay.getQueryParams() == null) {
							Notice.notice(getActivity(), "获取支付参数出现未知错误");
							if (isDataStatistic) {
								ZhiyueApplication.instance.getDataStatistic().actionId = "15";
								StatisticalUtil
										.collectGoodsEntrance(
												"1",
												ZhiyueApplication.instance
														.getDataStatistic().serialNum,
												ZhiyueApplication.instance
														.getDataStatistic().entranceId,
												ZhiyueApplication.instance
														.getDataStatistic().goodId,
												ZhiyueApplication.instance
														.getDataStatistic().actionId);
							}
						} else {
							// Channel "101" goes to the Alipay path and "102" to the WeChat path.
							// Any other channel id gets no notice and no further action.
							if (StringUtils.equals(
									"101",
									channalId)) {
								if (isDataStatistic) {
									ZhiyueApplication.instance.getDataStatistic().actionId = "13";
									StatisticalUtil
											.collectGoodsEntrance(
													"1",
													ZhiyueApplication.instance
															.getDataStatistic().serialNum,
													ZhiyueApplication.instance
															.getDataStatistic().entranceId,
													ZhiyueApplication.instance
															.getDataStatistic().goodId,
													ZhiyueApplication.instance
															.getDataStatistic().actionId);
								}
								// null is passed for the order meta; aplipay builds its request
								// only from the pay params.
								aplipay(null, appPay);
							} else if (StringUtils.equals(
									"102",
									channalId)) {
								if (isDataStatistic) {
									ZhiyueApplication.instance.getDataStatistic().actionId = "12";
									StatisticalUtil
											.collectGoodsEntrance(
													"1",
													ZhiyueApplication.instance
															.getDataStatistic().serialNum,
													ZhiyueApplication.instance
															.getDataStatistic().entranceId,
													ZhiyueApplication.instance
															.getDataStatistic().goodId,
													ZhiyueApplication.instance
															.getDataStatistic().actionId);
								}
								// grabId is passed so that it travels in the PayReq as extData.
								wxpay(grabId, appPay);
							}
						}
					}
				}
			}

		}.execute();

	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	private void aplipay(OrderOrderMeta orderOrderMeta,
			OrderPayParams orderPayParams) {

		// The order string is built on the calling thread before the worker starts, so the
		// Runnable captures only the finished string.
		final String payInfo = getOrderInfo(orderPayParams);

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. The raw
		// result is posted to mHandler because the result handling touches views.
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Created during activity construction with no explicit Looper, so it binds to the main
	 * thread's Looper. Alipay results are therefore handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string returned by the SDK into its fields.
				PayResult payResult = new PayResult((String) msg.obj);
				// The outcome is decided only by resultStatus.
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					handlePayedSuccess("101");
				} else {
					// Any status other than 9000 is passed on unchanged as errCode, so
					// handlePayedFailed can pick a message for it.
					handlePayedFailed(resultStatus,
							"101");
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Joins every query param as key="value", separated by &, in list order. For example, params
	 * (a, 1) and (b, 2) give a="1"&b="2". An empty list gives an empty string.
	 */
	public String getOrderInfo(OrderPayParams orderPayParams) {
		String strOrderInfo = "";
		for (OrderPayParam e : orderPayParams.getQueryParams()) {
			// After the first pair the string is never blank, so & is added only between pairs and
			// never at the start.
			if (StringUtils.isNotBlank(strOrderInfo)) {
				strOrderInfo += "&";
			}
			strOrderInfo += e.getK();
			strOrderInfo += "=\"";
			strOrderInfo += e.getV();
			strOrderInfo += "\"";
		}
		return strOrderInfo;

	}

	/**
	 * Confirms an SDK-reported success through OrderAsyncTask.grabPayResult for grabId and the
	 * given channel ("101" from the Alipay handler, "102" from onResume). Only that call's code 0
	 * or 1 shows the success panel. An exception or a null result shows action_fail, and any other
	 * code shows the message that comes back.
	 */
	private void handlePayedSuccess(final String channalId) {

		new OrderAsyncTask(application.getZhiyueModel()).grabPayResult(
				grabId, channalId,
				new GenericAsyncTask.Callback<GrabActionMessage>() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
						btn_confirm.setVisibility(View.GONE);
					}

					@Override
					public void handle(Exception e, GrabActionMessage result,
							int newCount) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						// The confirm button reappears whenever the call ends, so "pay again"
						// after a failed call still has it.
						btn_confirm.setVisibility(View.VISIBLE);
						if (e != null) {
							if (isDataStatistic) {
								ZhiyueApplication.instance.getDataStatistic().actionId = "15";
								StatisticalUtil
										.collectGoodsEntrance(
												"1",
												ZhiyueApplication.instance
														.getDataStatistic().serialNum,
												ZhiyueApplication.instance
														.getDataStatistic().entranceId,
												ZhiyueApplication.instance
														.getDataStatistic().goodId,
												ZhiyueApplication.instance
														.getDataStatistic().actionId);
							}
							showPayResult(false, null,
									getString(R.string.action_fail));
						} else {
							if (result == null) {
								if (isDataStatistic) {
									ZhiyueApplication.instance.getDataStatistic().actionId = "15";
									StatisticalUtil
											.collectGoodsEntrance(
													"1",
													ZhiyueApplication.instance
															.getDataStatistic().serialNum,
													ZhiyueApplication.instance
															.getDataStatistic().entranceId,
													ZhiyueApplication.instance
															.getDataStatistic().goodId,
													ZhiyueApplication.instance
															.getDataStatistic().actionId);
								}
								showPayResult(false, null,
										getString(R.string.action_fail));
							} else {
								if (result.getCode() == 0
										|| result.getCode() == 1) {
									// The flag is set only here, on a confirmed code 0 or 1.
									paySuccess = true;
									if (isDataStatistic) {
										ZhiyueApplication.instance.getDataStatistic().actionId = "14";
										StatisticalUtil
												.collectGoodsEntrance(
														"1",
														ZhiyueApplication.instance
																.getDataStatistic().serialNum,
														ZhiyueApplication.instance
																.getDataStatistic().entranceId,
														ZhiyueApplication.instance
																.getDataStatistic().goodId,
														ZhiyueApplication.instance
																.getDataStatistic().actionId);
									}
									// If the returned data cannot be built into an Article, the
									// success panel still shows, with the grab this screen was
									// opened for.
									try {
										// On this path the success panel gets an Article, which
										// the call passes as an ArticleMeta. The detail button
										// then opens that object.
										Article article = ArticleBuilder.make(
												result.getData(), null, null, 0);
										showPayResult(true, article, null);
									} catch (Exception e1) {
										showPayResult(true, (ArticleMeta) getIntent()
												.getSerializableExtra(GRAB_META), null);
									}
								} else {
									if (isDataStatistic) {
										ZhiyueApplication.instance.getDataStatistic().actionId = "15";
										StatisticalUtil
												.collectGoodsEntrance(
														"1",
														ZhiyueApplication.instance
																.getDataStatistic().serialNum,
														ZhiyueApplication.instance
																.getDataStatistic().entranceId,
														ZhiyueApplication.instance
																.getDataStatistic().goodId,
														ZhiyueApplication.instance
																.getDataStatistic().actionId);
									}
									showPayResult(false, null,
											result.getMessage());
								}
							}
						}
					}
				});

	}

	/**
	 * Starts from a generic unknown-failure message and replaces it only for known codes on the
	 * matching channel. For example, type "101" with errCode "6001" gives
	 * order_pay_fail_apli_cancel, while an unlisted code such as "5000" keeps the generic text. It
	 * always shows the failure panel.
	 */
	private void handlePayedFailed(String errCode, String type) {
		String errMsg = getString(R.string.order_pay_fail_unknow);

		// A failure is always recorded as action "15", whatever the channel or code.
		if (isDataStatistic) {
			ZhiyueApplication.instance.getDataStatistic().actionId = "15";
			StatisticalUtil.collectGoodsEntrance("1",
					ZhiyueApplication.instance.getDataStatistic().serialNum,
					ZhiyueApplication.instance.getDataStatistic().entranceId,
					ZhiyueApplication.instance.getDataStatistic().goodId,
					ZhiyueApplication.instance.getDataStatistic().actionId);
		}
		if (StringUtils.equals("101", type)) {
			if (StringUtils.equals("8000", errCode)) {
				errMsg = getString(R.string.order_pay_fail_apli_doing);
			} else if (StringUtils.equals("4000", errCode)) {
				errMsg = getString(R.string.order_pay_fail_apli_error);
			} else if (StringUtils.equals("6001", errCode)) {
				errMsg = getString(R.string.order_pay_fail_apli_cancel);
			} else if (StringUtils.equals("6002", errCode)) {
				errMsg = getString(R.string.order_pay_fail_apli_network);
			}

			// This overwrites the shared statistic goodId with ";" plus grabId (grabId "g1"
			// becomes ";g1"). Later collectGoodsEntrance calls that read goodId will see this
			// value. The pay log is written whether or not isDataStatistic is set.
			ZhiyueApplication.instance.getDataStatistic().goodId = ";" + grabId;
			StatisticalUtil.collectPayLog("1",
					"101", errCode,
					ZhiyueApplication.instance.getDataStatistic().goodId);

		} else if (StringUtils.equals("102",
				type)) {
			if (StringUtils.equals("-1", errCode)) {
				errMsg = getString(R.string.order_pay_fail_wx_error);
			} else if (StringUtils.equals("-2", errCode)) {
				errMsg = getString(R.string.order_pay_fail_wx_cancel);
			}
			ZhiyueApplication.instance.getDataStatistic().goodId = ";" + grabId;
			StatisticalUtil.collectPayLog("1",
					"102", errCode,
					ZhiyueApplication.instance.getDataStatistic().goodId);
		}
		showPayResult(false, null, errMsg);

	}

	/**
	 * Pulls the seven fields WeChat needs out of the query params. Unknown keys are ignored, and
	 * when a key repeats the last value wins. If any field is blank, only a notice is shown and no
	 * request is sent. Otherwise the request goes out, and the outcome is read later in onResume.
	 */
	private void wxpay(String orderId, OrderPayParams orderPayParams) {

		String sAppid = null;
		String sPartnerid = null;
		String sNoncestr = null;
		String sPrepayid = null;
		String sPackage = null;
		String sTimestamp = null;
		String sSign = null;
		for (OrderPayParam e : orderPayParams.getQueryParams()) {
			if ("appid".equals(e.getK())) {
				sAppid = e.getV();
			} else if ("noncestr".equals(e.getK())) {
				sNoncestr = e.getV();
			} else if ("package".equals(e.getK())) {
				sPackage = e.getV();
			} else if ("partnerid".equals(e.getK())) {
				sPartnerid = e.getV();
			} else if ("prepayid".equals(e.getK())) {
				sPrepayid = e.getV();
			} else if ("timestamp".equals(e.getK())) {
				sTimestamp = e.getV();
			} else if ("sign".equals(e.getK())) {
				sSign = e.getV();
			}
		}
		if (StringUtils.isBlank(sAppid) || StringUtils.isBlank(sNoncestr)
				|| StringUtils.isBlank(sPackage) || StringUtils.isBlank(sSign)
				|| StringUtils.isBlank(sPartnerid)
				|| StringUtils.isBlank(sPrepayid)
				|| StringUtils.isBlank(sTimestamp)) {
			notice("获取支付参数失败");
		} else {
			PayReq req = genPayReq(sAppid, sPartnerid, sNoncestr, sPrepayid,
					sPackage, sTimestamp, sSign, orderId);
			// Registers with the appid from the pay params, which may differ from the base key
			// used to create msgApi, before sending the request.
			msgApi.registerApp(sAppid);
			msgApi.sendReq(req);
		}
	}

	/**
	 * Copies the fields one-to-one into a PayReq and puts orderId in extData, so the order can be
	 * identified when the result returns.
	 */
	private PayReq genPayReq(String sAppid, String sPartnerid,
			String sNoncestr, String sPrepayid, String sPackage,
			String sTimestamp, String sSign, String orderId) {
		PayReq req = new PayReq();
		req.appId = sAppid;
		req.partnerId = sPartnerid;
		req.prepayId = sPrepayid;
		req.packageValue = sPackage;
		req.nonceStr = sNoncestr;
		req.timeStamp = sTimestamp;
		req.sign = sSign;
		req.extData = orderId;
		return req;
	}

	/**
	 * Hides the channel panel and fills the result panel, looking up its views on every call. On
	 * success there are two buttons: a detail view and a close. On failure a single "pay again"
	 * button restores the channel panel with its existing selection and confirm listener, without
	 * reloading the channels.
	 */
	private void showPayResult(boolean isSucceed, final ArticleMeta data,
			String errMsg) {
		lay_pay_channal.setVisibility(View.GONE);
		lay_result.setVisibility(View.VISIBLE);
		image_result_icon = (ImageView) findViewById(R.id.image_result_icon);
		text_reason = (TextView) findViewById(R.id.text_reason);
		text_result = (TextView) findViewById(R.id.text_result);
		lay_btn_double = (ViewGroup) findViewById(R.id.lay_btn_double);
		btn_right = (TextView) findViewById(R.id.btn_right);
		btn_left = (TextView) findViewById(R.id.btn_left);
		btn_single = (TextView) findViewById(R.id.btn_single);
		if (isSucceed) {
			header_title.setText("支付成功");
			image_result_icon.setImageResource(R.drawable.qs_ok);
			text_result.setText("付款成功!");
			text_reason.setText("等待活动审核(1个工作日)");
			lay_btn_double.setVisibility(View.VISIBLE);
			btn_single.setVisibility(View.GONE);
			btn_left.setText("查看详情");
			btn_right.setText("返回广场");
			btn_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// data is either the Article built from the confirmation or, if building
					// failed, the grab meta from the launching intent. When the detail screen
					// returns, onActivityResult closes this one.
					PaymentDetailActivity.startForResult(getActivity(), data,
							REQUESTCODE_PAYDETAIL);
				}
			});
			btn_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PaymentPatternActivity.this.finish();
				}
			});
		} else {
			header_title.setText("支付失败");
			image_result_icon.setImageResource(R.drawable.qs_no);
			text_result.setText("啊哦，付款失败了!");
			// A null or blank message hides the reason line instead of showing an empty one.
			if (StringUtils.isBlank(errMsg)) {
				text_reason.setVisibility(View.GONE);
			} else {
				text_reason.setVisibility(View.VISIBLE);
				text_reason.setText(errMsg);
			}
			lay_btn_double.setVisibility(View.GONE);
			btn_single.setVisibility(View.VISIBLE);
			btn_single.setText("重新支付");
			btn_single.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					header_title.setText(getString(R.string.payment_type));
					lay_pay_channal.setVisibility(View.VISIBLE);
					lay_result.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code from the detail screen, including a cancel, closes this screen too.
		if (requestCode == REQUESTCODE_PAYDETAIL) {
			finish();
		}
	}

	@Override
	public void finish() {
		// Every way out of this screen, including back and failure, returns RESULT_OK.
		setResult(RESULT_OK);
		super.finish();
	}
}
