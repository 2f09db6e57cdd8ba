/*
 * Shares the current ShareInfo to WeChat chat or timeline, QQ, QQ Zone or Sina Weibo from a grid
 * of share buttons. initButton installs an adapter whose button clicks route through jumpSNS to
 * the matching share method and then run an optional completion callback. The QQ and WeChat paths
 * report a finished share through commitShareAndShowScoreDialog, which records it for the
 * logged-in user and may show a score dialog. The Weibo path first checks that the account is
 * bound and then opens ShareActivity or a binding screen. Several paths cast the stored context to
 * Activity, so it must be one.
 */
package com.dormevio.zhiyue.android.utils.Share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class ShareToSNSAction {

	/**
	 * Called when the Weibo account is not bound; the constructor sets a default that opens the
	 * binding screen.
	 */
	WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;
	ZhiyueApplication application;
	Context context;
	ShareInfo shareInfo;

	// 弹出的微信接口和ID
	IWXAPI wxApi;
	/**
	 * App key read from the application and used to create wxApi in the constructor.
	 */
	String wxKey;
	// 弹出的QQ接口
	QQSession qqSession;

	/**
	 * QQ
	 */
	private static final String SHARE_TARGET_QQ = "5";
	/**
	 * 微信
	 */
	private static final String SHARE_TARGET_WEIXIN = "3";
	/**
	 * 朋友圈
	 */
	private static final String SHARE_TARGET_WEIXIN_ZONE = "4";
	/**
	 * Bind request flags passed to ShareAction.gotoBindSns and VenderLoader.check; the Weibo check
	 * passes the QQ Weibo flag.
	 */
	protected static final int BIND_SINA_FOR_SHARE_FLAG = 1;
	protected static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	protected static final int BIND_RENREN_FOR_SHARE_FLAG = 3;

	/**
	 * FRIEND has no case in jumpSNS, so its button only runs the completion callback.
	 */
	public enum SNSType {
		WX, WXFRIEND, QQ, QZONE, WEIBO, FRIEND
	}

	/**
	 * Receives the result of the Weibo bind check: a bound account goes straight to ShareActivity
	 * with the share details, an unbound one is handed to weiboNotBindOnShareCallback.
	 */
	private class WeiBoBindCheckCallback implements VenderLoader.CheckCallbak {

		final String venderId;

		public WeiBoBindCheckCallback(String venderId) {
			this.venderId = venderId;
		}

		@Override
		public void onBinded(Object context) {
			ShareActivity.start(ShareToSNSAction.this.context, venderId, shareInfo.getArticleId(), shareInfo.getShareType(), shareInfo.getShareText(),
					shareInfo.getShareImageIndex(), shareInfo.getCandiateImages(), shareInfo.getImageUrl());
		}

		@Override
		public void onNotBinded(Object context) {
			weiboNotBindOnShareCallback.onNotBind(shareInfo, venderId);
		}
	}

	public static interface WeiboNotBindOnShareCallback {
		public void onNotBind(ShareInfo shareInfo, String venderId);
	}

	/**
	 * Replaces any earlier callback with one that opens the binding screen; it casts context to
	 * Activity, so a plain Context fails here only when the account is unbound.
	 */
	public void setWeiboNotBindOnShareCallback() {
		weiboNotBindOnShareCallback = new WeiboNotBindOnShareCallback() {
			@Override
			public void onNotBind(ShareInfo shareInfo, String venderId) {
				ShareAction.gotoBindSns((Activity) context, venderId, BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);
			}
		};
	}

	/**
	 * Builds the WeChat API from the app key and takes the QQ session from the application;
	 * qqSession may be null, which the QQ methods report as unsupported.
	 */
	public ShareToSNSAction(Context context, ZhiyueApplication application, ShareInfo shareInfo) {
		this.application = application;
		this.context = context;
		this.shareInfo = shareInfo;
		wxKey = application.getWxKey();
		wxApi = WXAPIFactory.createWXAPI(context, wxKey, true);
		qqSession = application.getQqSession();
		setWeiboNotBindOnShareCallback();
	}

	public static interface ShareActionComplete {
		public void onComplete();
	}

	/**
	 * The complete callback may be null; it then runs nothing after a share starts.
	 */
	public void initButton(GridView gridView, List<ShareButton> list, final ShareActionComplete complete) {
		SNSShareAdapter adapter = new SNSShareAdapter(list, complete);
		gridView.setAdapter(adapter);
	}

	class SNSShareAdapter extends BaseAdapter {

		List<ShareButton> list;
		ShareActionComplete complete;

		public SNSShareAdapter(List<ShareButton> list, ShareActionComplete complete) {
			this.list = list;
			this.complete = complete;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ShareButton button = list.get(position);
			View view = button.getView();
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The completion callback runs right after the share is started, not after the
					// target app reports back.
					jumpSNS(button.getType());
					if (complete != null) {
						complete.onComplete();
					}
				}
			});
			return view;
		}

		private void jumpSNS(SNSType type) {
			switch (type) {
			case WX:
				shareToWX(false);
				break;
			case WXFRIEND:
				shareToWX(true);
				break;
			case WEIBO:
				shareToWeiBo();
				break;
			case QQ:
				shareToQQ();
				break;
			case QZONE:
				shareToQZone();
				break;
			}
		}

	}

	/**
	 * The bundle is filled with title, optional summary and target URL, then an image path. When
	 * the share image is not yet stored locally, it is downloaded first and the share continues
	 * from the download callback.
	 */
	private void shareToQZone() {
		if (qqSession == null) {
			Notice.notice(context, "暂不支持QQ空间分享");
		} else {
			final Bundle bundle = new Bundle();
			// Request type 1 is passed to the QQ share call as given.
			bundle.putInt("req_type", 1);
			// A null title becomes an empty string, while a blank summary or URL is left out of
			// the bundle.
			String title = shareInfo.getTitle() != null ? shareInfo.getTitle() : "";
			bundle.putString("title", title);
			String shareText = shareInfo.buildQQShareText();
			if (StringUtils.isNotBlank(shareText)) {
				bundle.putString("summary", shareText);
			}
			if (StringUtils.isNotBlank(shareInfo.getShareUrl())) {
				bundle.putString("targetUrl", shareInfo.getShareUrl());
			}
			ShareInfo.ShareImageInfo shareImageInfo = shareInfo.loadCurrentShareImageInfo(application
					.getArticleContentTransform());
			if (shareImageInfo != null) {
				if (StringUtils.isNotBlank(shareImageInfo.imageLocalFileName)) {
					bundle.putString("imageUrl", shareImageInfo.imageLocalFileName);
					File file = new File(shareImageInfo.imageLocalFileName);
					// A missing local file starts a download and returns, so the share below runs
					// only when the image already exists or there is no share image.
					if (!file.exists()) {
						Notice.notice(context, R.string.share_loading);
						application.createScopedImageFetcher().loadImageToLocal(shareImageInfo.imageRemoteUrl,
								new ImageWorker.Download2LocalCallback() {
									@Override
									public void handle(boolean ok, String url, File file) {
										if (ok) {
											doShareToQQ(qqSession, bundle);
										} else {
											Notice.notice(context, R.string.error_load_image_fail);
										}
									}
								});
						return;
					}
				}
			} else {
				// 没有分享图片时使用应用图标
				try {
					Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
					if (drawable instanceof BitmapDrawable) {
						Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
						// The launcher icon is copied once to a fixed file in the app image
						// directory and reused on later shares because of the exists check.
						String fileName = application.getSystemManager().getAppImageDir().getAbsolutePath() + File.separator + "copy-ic_launcher";
						File image = new File(fileName);
						if (!image.exists()) {
							FileUtils.writeBitmapToFile(bmp, image);
						}
						bundle.putString("imageUrl", fileName);
					}
				} catch (Exception e) {
				}
			}
			// Both cancel and complete record the share and may show the score dialog; errors only
			// show the message when there is one.
			qqSession.shareToQQZone((Activity) context, bundle, new IUiListener() {
				@Override
				public void onCancel() {
					commitShareAndShowScoreDialog(SHARE_TARGET_QQ, true);
				}

				@Override
				public void onComplete(JSONObject response) {
					commitShareAndShowScoreDialog(SHARE_TARGET_QQ, true);
				}
				@Override
				public void onError(UiError error) {
					if (error != null && StringUtils.isNotBlank(error.errorMessage)) {
						Notice.notice(context, error.errorMessage);
					}
				}
			});
		}
	}

	/**
	 * Same bundle building as the QQ Zone share, plus the app name; the share is sent through
	 * doShareToQQ, either right away or from the image download callback.
	 */
	private void shareToQQ() {
		if (qqSession == null) {
			Notice.notice(context, "暂不支持QQ分享");
		} else {
			final Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			String title = shareInfo.getTitle() != null ? shareInfo.getTitle() : "";
			bundle.putString("title", title);
			String shareText = shareInfo.buildQQShareText();
			if (StringUtils.isNotBlank(shareText)) {
				bundle.putString("summary", shareText);
			}
			if (StringUtils.isNotBlank(shareInfo.getShareUrl())) {
				bundle.putString("targetUrl", shareInfo.getShareUrl());
			}
			bundle.putString("appName", shareInfo.getAppName());
			ShareInfo.ShareImageInfo shareImageInfo = shareInfo.loadCurrentShareImageInfo(application
					.getArticleContentTransform());
			if (shareImageInfo != null) {
				if (StringUtils.isNotBlank(shareImageInfo.imageLocalFileName)) {
					bundle.putString("imageUrl", shareImageInfo.imageLocalFileName);
					File file = new File(shareImageInfo.imageLocalFileName);
					if (!file.exists()) {
						Notice.notice(context, R.string.share_loading);
						application.createScopedImageFetcher().loadImageToLocal(shareImageInfo.imageRemoteUrl,
								new ImageWorker.Download2LocalCallback() {
									@Override
									public void handle(boolean ok, String url, File file) {
										if (ok) {
											doShareToQQ(qqSession, bundle);
										} else {
											Notice.notice(context, R.string.error_load_image_fail);
										}
									}
								});
						return;
					}
				}
			} else {
				// 没有分享图片时使用应用图标
				try {
					Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
					if (drawable instanceof BitmapDrawable) {
						Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
						String fileName = application.getSystemManager().getAppImageDir().getAbsolutePath() + File.separator + "copy-ic_launcher";
						File image = new File(fileName);
						if (!image.exists()) {
							FileUtils.writeBitmapToFile(bmp, image);
						}
						bundle.putString("imageUrl", fileName);
					}
				} catch (Exception e) {
				}
			}
			doShareToQQ(qqSession, bundle);
		}
	}

	/**
	 * Shows a success or failure notice for each outcome; a cancel shows the failure notice yet
	 * still records the share, while an error records nothing.
	 */
	private void doShareToQQ(QQSession qqSession, final Bundle bundle) {
		qqSession.shareToQQ((Activity) context, bundle, new IUiListener() {

			@Override
			public void onCancel() {
				Notice.notice(context, context.getString(R.string.text_share_fail));
				commitShareAndShowScoreDialog(SHARE_TARGET_QQ, true);
			}

			@Override
			public void onComplete(JSONObject response) {
				Notice.notice(context, context.getString(R.string.text_share_succeed));
				commitShareAndShowScoreDialog(SHARE_TARGET_QQ, true);
			}

			@Override
			public void onError(UiError error) {
				Notice.notice(context, context.getString(R.string.text_share_fail));
				if (error != null && StringUtils.isNotBlank(error.errorMessage)) {
					Notice.notice(context, error.errorMessage);
				}
			}
		});
	}

	/**
	 * Does nothing for a null or anonymous user. Share type picks the report: -1 shares the app, 3
	 * a coupon, 2 a shop through shareArticle with 2, and 0 or 1 an article with 1. Any other type
	 * reports nothing but still shows the dialog as an article share.
	 */
	private void commitShareAndShowScoreDialog(String target, boolean isQQ) {
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		User user = zhiyueModel.getUser();
		if (user != null && !user.isAnonymous()) {
			FirstOperationScoreDialog.OperationType operationType = FirstOperationScoreDialog.OperationType.SHARE_ARTICLE;
			if (shareInfo.getShareType() == -1) {
				new UserScore(zhiyueModel).shareApp(shareInfo.getShareText(), target, null);
				operationType = FirstOperationScoreDialog.OperationType.SHARE_APP;
			} else {
				if (shareInfo.getShareType() == 3) {
					new UserScore(zhiyueModel).shareCoupon(shareInfo.getArticleId(), target, shareInfo.getShareText(),
							null, 3, null);
					operationType = FirstOperationScoreDialog.OperationType.SHARE_COUPON;
				} else if (shareInfo.getShareType() == 2) {
					new UserScore(zhiyueModel).shareArticle(shareInfo.getArticleId(), target, shareInfo.getShareText(),
							null, 2, null);
					operationType = FirstOperationScoreDialog.OperationType.SHARE_SHOP;
				} else if (shareInfo.getShareType() == 1 || shareInfo.getShareType() == 0) {
					new UserScore(zhiyueModel).shareArticle(shareInfo.getArticleId(), target, shareInfo.getShareText(),
							null, 1, null);
					operationType = FirstOperationScoreDialog.OperationType.SHARE_ARTICLE;
				}
			}
			// Every caller in this class passes true, so the dialog shows whenever the context is
			// an Activity.
			if (isQQ && context instanceof Activity) {
				FirstOperationScoreDialog dialog = new FirstOperationScoreDialog((Activity) context, operationType,
						null);
				dialog.show(null, null);
			}
		}
	}

	private void shareToWeiBo() {
		// Checks the Sina Weibo binding, local data first; the result arrives in
		// WeiBoBindCheckCallback.
		VenderLoader.check(application.getZhiyueModel(), Vender.SINA_WEIBO_TAG, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
				BIND_QQ_WEIBO_FOR_SHARE_FLAG, new WeiBoBindCheckCallback(Vender.SINA_WEIBO_TAG), shareInfo,
				application.isNav(), application.isFixNav());
	}

	/**
	 * Builds a web page message for WeChat, sending it to the timeline when toZone is true and to
	 * a chat otherwise. Title and description are cut by trimWxString to 512 and 1024 bytes.
	 */
	private void shareToWX(boolean toZone) {
		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareInfo.getShareUrl();
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		if (StringUtils.isNotBlank(shareInfo.getShareText())) {
			// Timeline messages use the title alone; chat messages put the share text before the
			// title when there is share text.
			if (toZone) {
				msg.title = trimWxString(shareInfo.getTitle(), 512);
			} else {
				msg.title = trimWxString(shareInfo.getShareText() + shareInfo.getTitle(), 512);
			}
		} else {
			msg.title = trimWxString(shareInfo.getTitle(), 512);
		}
		if (StringUtils.isNotBlank(shareInfo.getShareText())) {
			msg.description = trimWxString(shareInfo.getShareText() + shareInfo.getDetail(), 1024);
		} else {
			// Reached only when the share text is blank, which trimWxString turns into an empty
			// string when it is null.
			msg.description = trimWxString(shareInfo.getShareText(), 1024);
		}
		List<ImageInfo> candiateImages = shareInfo.getCandiateImages();
		if (candiateImages != null && !candiateImages.isEmpty()) {
			String shareImageId = candiateImages.get(0).getImageId();
			// The thumbnail is loaded at 80 by 80 through a listener, so thumbData is set only
			// when loading completes, falling back to the launcher icon when no bitmap comes back.
			ImageLoaderZhiyue.getInstance().displayImageSize(new ImageView(context), shareImageId, 80, 80,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage == null) {
								BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(
										R.drawable.ic_launcher);
								msg.thumbData = ImageWorker.bmpToByteArray(drawable.getBitmap(), false);
							} else {
								msg.thumbData = ImageWorker.bmpToByteArray(loadedImage, false);
							}
						}
					});
		} else {
			// Without candidate images the launcher icon is the thumbnail; the cast assumes that
			// drawable is a BitmapDrawable.
			BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher);
			msg.thumbData = ImageWorker.bmpToByteArray(drawable.getBitmap(), false);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// The current time in milliseconds serves as the transaction id for this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.scene = toZone ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		// A false result from sendReq shows a long notice, and the share is then not recorded.
		boolean successShare = wxApi.sendReq(req);
		if (!successShare) {
			Notice.longNotice(context, context.getString(R.string.text_notice_share_wx));
		} else {
			Notice.notice(context, context.getString(R.string.text_share_succeed));
			if (toZone) {
				commitShareAndShowScoreDialog(SHARE_TARGET_WEIXIN_ZONE, true);
			} else {
				commitShareAndShowScoreDialog(SHARE_TARGET_WEIXIN, true);
			}
		}
	}

	/**
	 * Cuts a string until its byte length is below the limit; null becomes an empty string. Each
	 * pass keeps at most limited / 3 characters and checks again. For example, 300 Chinese
	 * characters are 900 bytes in UTF-8, so a 512 limit keeps min(170, 299) = 170 characters, 510
	 * bytes, which is under 512 and returned.
	 */
	private static String trimWxString(String src, int limited) {
		if (src == null) {
			src = "";
		} else {
			int length = src.getBytes().length;
			// A string whose byte length equals the limit is also cut.
			if (length >= limited) {
				int minLen = Math.min(limited / 3, src.length() - 1);
				src = trimWxString(src.substring(0, minLen), limited);
			}
		}
		return src;
	}

}
