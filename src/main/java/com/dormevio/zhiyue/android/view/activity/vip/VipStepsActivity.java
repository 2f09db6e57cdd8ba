package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.Map;

/**
 * Frame of the sign-up steps: shows one step view at a time under a titled header. Like PHONE_NUM,
 * the code of an SMS the user sent up comes in the launching intent; once the server has checked
 * it, uploadMessageState is SUCCESS and the account is confirmed with that code.
 */
public class VipStepsActivity extends FrameActivity {

    /** Intent extra: the code of the SMS the user sent up. */
    public static final String UPLOAD_MESSAGE_CODE = "UPLOAD_MESSAGE_CODE";

    public enum UploadMessageState {
        SUCCESS, FAILED
    }

    ZhiyueApplication application;
    MemberAsyncTask task;
    Map<String, String> contextDatas;
    int[] stepViewIds;
    int[] stepButtonIds;
    /**
     * Index in stepViewIds of the shown step; goNextStep skips hiding when it is below 0.
     */
    int currentStep;
    UploadMessageState uploadMessageState;
    String upLoadMessageCode;

    /** Checks the upstream-SMS code, once the screen's onCreate has set task. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // super runs first, so the frame's setup and the task set in onCreate exist before the
        // check.
        super.onPostCreate(savedInstanceState);
        final String code = getIntent().getStringExtra(UPLOAD_MESSAGE_CODE);
        // Without a code no check runs and uploadMessageState stays null.
        if (StringUtils.isNotBlank(code)) {
            task.memberCheck(code, new ActionTask.ActionCallback() {
                @Override
                public void onBegin() {
                }

                @Override
                public void handle(Exception e, ActionMessage message) {
                    // Only no exception, a non-null message and code 0 count as SUCCESS; only then
                    // is the code kept.
                    if (e == null && message != null && message.getCode() == 0) {
                        upLoadMessageCode = code;
                        uploadMessageState = UploadMessageState.SUCCESS;
                    } else {
                        uploadMessageState = UploadMessageState.FAILED;
                    }
                }
            });
        }
    }

    /** Sets the header title; the header's one button is its back button, so btnResId is 0. */
    void initHeader1Btn(int titleResId, int btnResId) {
        ((TextView) findViewById(R.id.header_title)).setText(titleResId);
    }

    /** Hides the current step view and shows the next one. */
    void goNextStep() {
        if (currentStep >= 0) {
            findViewById(stepViewIds[currentStep]).setVisibility(View.GONE);
        }
        // Stepping past the last id throws, so callers must stop at stepViewIds.length - 1.
        currentStep++;
        findViewById(stepViewIds[currentStep]).setVisibility(View.VISIBLE);
    }
}
