/*
 * Runs the last registration step, where the user enters a nickname and a password twice, and may
 * add an avatar, before the member account is created. onCreate sets up a one-step flow inherited
 * from VipStepsActivity. It also adds text watchers that switch between two submit views, and
 * hooks up the avatar and submit clicks. An avatar passes from the picture dialog (request codes 1
 * and 2) to a crop (request code 3) to UploadAvatarTask, and the uploaded path lands in the avatar
 * list that submit reads. Submit calls memberConfirm or memberCreate depending on the inherited
 * upload-message state, and on success it finishes with RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UploadAvatarTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 注册填写信息页面
 */
public class VipEditDetailActivity extends VipStepsActivity {
	/**
	 * A new controller is built on each avatar click, and onActivityResult hands picker results
	 * for request codes 1 and 2 to it.
	 */
	PictureDialogController pictureDialogController;
	/**
	 * Each avatar click replaces this with an empty list, and each successful upload adds to it;
	 * submit reads only element 0, so the first path uploaded after the last click is the one
	 * sent.
	 */
	ArrayList<ImageDraftImpl> avatar;

	/**
	 * 创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_steps);
		application = (ZhiyueApplication) getActivity().getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());

		// The step arrays have one entry each, so index 0 is the only valid step. The submit
		// handler indexes stepButtonIds with currentStep, which starts at -1 here, before
		// goNextStep runs.
		contextDatas = new TreeMap<String, String>();
		stepViewIds = new int[] { R.id.vip_register_manager_detail };
		currentStep = -1;
		stepButtonIds = new int[] {R.id.btn_create_detail};

		super.initHeader1Btn(R.string.register, 0);
		initSlidingMenu(false);
		goNextStep();
		inputChangeListen();

		findViewById(R.id.avatar_image).setOnClickListener(changeAvatarLister);

		findViewById(R.id.btn_create_detail).setOnClickListener(createDetailListener);
	}

	/**
	 * 监听输入内容
	 */
	private void inputChangeListen() {
		((EditText) findViewById(R.id.input_create_name)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher rereads all three fields instead of using s, because the button
				// state depends on the three together.
				String create_name = ((EditText) findViewById(R.id.input_create_name)).getText().toString();
				String create_password = ((EditText) findViewById(R.id.input_create_password)).getText().toString();
				String create_password_confirm = ((EditText) findViewById(R.id.input_create_password_confirm)).getText()
						.toString();
				inputIsNotEmpyt(create_name, create_password, create_password_confirm);
			}
		});
		((EditText) findViewById(R.id.input_create_password)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String create_name = ((EditText) findViewById(R.id.input_create_name)).getText().toString();
				String create_password = ((EditText) findViewById(R.id.input_create_password)).getText().toString();
				String create_password_confirm = ((EditText) findViewById(R.id.input_create_password_confirm)).getText()
						.toString();
				inputIsNotEmpyt(create_name, create_password, create_password_confirm);
			}
		});
		((EditText) findViewById(R.id.input_create_password_confirm)).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String create_name = ((EditText) findViewById(R.id.input_create_name)).getText().toString();
				String create_password = ((EditText) findViewById(R.id.input_create_password)).getText().toString();
				String create_password_confirm = ((EditText) findViewById(R.id.input_create_password_confirm)).getText()
						.toString();
				inputIsNotEmpyt(create_name, create_password, create_password_confirm);
			}
		});
	}

	/**
	 * 修改按钮的颜色
	 * 
	 * @param nickname
	 * @param password
	 * @param passwordConfirm
	 */
	private void inputIsNotEmpyt(String nickname, String password, String passwordConfirm) {
		// The real submit button is shown only when all three fields pass; otherwise the
		// placeholder view takes its place, and the GONE button cannot be clicked.
		if (StringUtils.isNotBlank(nickname) && StringUtils.isNotBlank(password)
				&& StringUtils.isNotBlank(passwordConfirm)) {
			findViewById(R.id.btn_create_detail_unclickable).setVisibility(View.GONE);
			findViewById(R.id.btn_create_detail).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_create_detail_unclickable).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_create_detail).setVisibility(View.GONE);
		}
	}

	/**
	 * 换头像
	 */
	View.OnClickListener changeAvatarLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The list is created before the dialog is shown so that the dialog and the later
			// upload callback fill the same instance.
			avatar = new ArrayList<ImageDraftImpl>(0);
			pictureDialogController = new PictureDialogController(getActivity(),
					application.getSystemManager(), 1, 2);
			PictureDialogBuilder pictureDialogBuilder = new PictureDialogBuilder(getActivity(),
					pictureDialogController);
			pictureDialogBuilder.show(false, 1, avatar);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 and 2 are picker results. Each non-null image starts a 60 by 60 crop
		// whose last argument, 3, matches the crop branch below; if several images come back, each
		// starts its own crop.
		if (requestCode == 1 || requestCode == 2) {
			List<ImageDraftImpl> selectedInputedImageInfos = pictureDialogController.onActivityResult(requestCode,
					resultCode, data);
			if (selectedInputedImageInfos != null) {
				for (ImageDraftImpl selectedImageInfo : selectedInputedImageInfos) {
					if (selectedImageInfo != null) {
						ImageCrop.cropImageUri(this, Uri.fromFile(new File(selectedImageInfo.getPath())), 60, 60, 3);
						findViewById(R.id.text_add_avatar_tip).setVisibility(View.GONE);
					} else {
						notice("选择图片失败");
					}
				}
			}
			// This return keeps the picker branch from falling through to the crop-failure notice
			// at the end.
			return;
		} else if (requestCode == 3) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The cropped bitmap is read from the "data" extra. If that extra is absent,
					// photo is null and is passed to the upload as it is.
					Bitmap photo = extras.getParcelable("data");
					new UploadAvatarTask(application.getZhiyueModel(), photo,
							application.getSystemManager().getAppImageDir())
									.setCallback(new UploadAvatarTask.UploadAvatarCallback() {

										@Override
										public void handle(Bitmap photo, String imagePath, String status,
												Exception e) {
											// The callback checks in this order: an exception
											// first, then a non-blank status, taken as the failure
											// text. Only when neither is present does it show the
											// bitmap and record the path.
											if (e != null) {
												Notice.noticeException(getActivity(), e);
											} else if (StringUtils.isNotBlank(status)) {
												notice("上传图片失败：" + status);
											} else {
												((ImageView) findViewById(R.id.avatar_image)).setImageBitmap(photo);
												ImageDraftImpl imageDraft = new ImageDraftImpl(imagePath, true);
												avatar.add(imageDraft);
												notice("上传图片成功");
											}
										}
									}).execute();
					// This returns only once an upload has started; upload failures are reported
					// by the callback, not by the crop-failure notice below.
					return;
				}
			}
		}
		// Reached whenever the request code is not 1, 2 or 3, and also when the crop result has no
		// data or no extras.
		notice("截取图片失败");
	}

	View.OnClickListener createDetailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String name = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_name)).getText().toString();
			if (StringUtils.isBlank(name)) {
				notice(R.string.hint_error_username);
			} else if (name.length() > 20) {
				notice(R.string.hint_error_usernamelength);
			} else {
				String password1 = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_password)).getText()
						.toString();
				String password2 = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_password_confirm))
						.getText().toString();
				if (StringUtils.isBlank(password1)) {
					notice(R.string.error_password_null);
				} else if (!password1.equals(password2)) {
					notice(R.string.error_password_not_same);
				} else {
					// The step is captured as final so that the failure callbacks re-enable the
					// same button. Making it unclickable blocks repeat submits while a request is
					// in flight; on success the activity finishes without re-enabling it.
					final int btnStep = currentStep;
					Button btn = (Button) findViewById(stepButtonIds[btnStep]);
					btn.setClickable(false);

					// An empty string is sent when no upload has succeeded since the last avatar
					// click, or when none was made.
					String avatarName = "";
					if (avatar != null && avatar.size() > 0) {
						if (avatar.get(0) != null) {
							avatarName = avatar.get(0).getPath();
						}
					}
					doMemberCreate(name, password1, avatarName, btnStep);
				}
			}
		}
	};

	/**
	 * 执行创建操作
	 * 
	 * @param name
	 *            用户名
	 * @param password
	 * @param avatar
	 *            头像路径
	 * @param btnStep
	 */
	private void doMemberCreate(String name, String password, String avatar, final int btnStep) {
		// If the inherited message upload succeeded and left a code, the account is confirmed with
		// that code. Otherwise it is created from the "PHONE_NUM" and "VERIFY_CODE" intent extras,
		// each of which is null if the starting intent lacks it.
		if (uploadMessageState == UploadMessageState.SUCCESS
				&& StringUtils.isNotBlank(upLoadMessageCode)) {
			task.memberConfirm(name, password, upLoadMessageCode, avatar, application.isNav(), application.isFixNav(),
					new GenericAsyncTask.Callback<AppStartup>() {
						@Override
						public void onBegin() {
						}

						@Override
						public void handle(Exception ex, AppStartup startup, int notificationCount) {
							// Success requires no exception, a non-null startup and result 0; the
							// notification count is not used.
							if (ex == null && startup != null && startup.getResult() == 0) {
								// The checker may be null, so it is notified only when present.
								if (application.getNewMessageChecker() != null) {
									application.getNewMessageChecker().onAppCountChange();
								}

								// Listeners are told that the user changed before the result is
								// set and the activity closes.
								application.onUserChanged();
								getActivity().setResult(Activity.RESULT_OK);
								finish();
							} else {
								// A non-blank server message is shown when there is one; otherwise
								// a generic unknown-error string is used, for example when ex is
								// set and startup is null.
								String errMsg = null;
								if (startup != null && StringUtils.isNotBlank(startup.getMessage())) {
									errMsg = startup.getMessage();
								} else {
									errMsg = getString(R.string.error_unknown);
								}
								Button btn = (Button) findViewById(stepButtonIds[btnStep]);
								btn.setClickable(true);
								notice(errMsg);
							}
						}
					});
		} else {
			task.memberCreate(getIntent().getStringExtra("PHONE_NUM"), name, password,
					getIntent().getStringExtra("VERIFY_CODE"), avatar, application.isNav(), application.isFixNav(),
					new MemberAsyncTask.Callback() {
						@Override
						public void onBegin() {
							// Only the create branch shows the header progress indicator; the
							// confirm branch leaves it untouched.
							findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
						}

						// Only the AppStartup overload below reacts to the result; this one does
						// nothing.
						@Override
						public void handle(Exception ex, ActionMessage message) {
						}

						@Override
						public void handle(Exception ex, AppStartup startup) {
							// The progress indicator is hidden before the outcome is checked, so
							// it clears on both success and failure.
							findViewById(R.id.header_progress).setVisibility(View.GONE);
							if (ex == null && startup != null && startup.getResult() == 0) {
								if (application.getNewMessageChecker() != null) {
									application.getNewMessageChecker().onAppCountChange();
								}

								application.onUserChanged();
								getActivity().setResult(Activity.RESULT_OK);
								finish();
							} else {
								String errMsg = null;
								if (startup != null && StringUtils.isNotBlank(startup.getMessage())) {
									errMsg = startup.getMessage();
								} else {
									errMsg = getString(R.string.error_unknown);
								}
								Button btn = (Button) findViewById(stepButtonIds[btnStep]);
								btn.setClickable(true);
								notice(errMsg);
							}
						}
					});
		}
	}

}
