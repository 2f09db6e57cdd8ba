/*
 * Shows a full-screen dialog announcing a grab-floor result, with two stroked labels taken from
 * the name_floor string, a reward message, and share and close buttons. Share builds an
 * ArticleShareInfo from the article, using its first content image when there is one, and opens
 * the SNS share dialog with the article share targets.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.Share.ShareButton;
import com.dormevio.zhiyue.android.utils.Share.ShareTargetList;
import com.dormevio.zhiyue.android.utils.emoticon.meta.StrokeTextView;
import com.dormevio.zhiyue.android.view.activity.community.ArticleShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.List;

public class ArticleGrabDialog {

    final Activity activity;
    final SafeDialog dialog;
    final ZhiyueApplication zhiyueApplication;

    public ArticleGrabDialog(Activity activity) {
        this.activity = activity;
        zhiyueApplication = (ZhiyueApplication) activity.getApplication();
        // One dialog per instance; each show call re-inflates the layout and sets it as the
        // content view again.
        dialog = new SafeDialog(activity, R.style.signin_dialog);
    }

    /**
     * name_floor must contain a space. It is split on single spaces, with the first piece going to
     * floor_get and the second to floor_text, so "x y" shows "x" and "y". Any further pieces are
     * dropped, and a string with no space throws ArrayIndexOutOfBoundsException.
     */
    public void show(final String name_floor, String message,
            final Article article) {
        Window win = dialog.getWindow();
        // The window is sized to fill the screen before the content is set.
        win.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        final View root = View.inflate(activity, R.layout.dialog_article_grab,
                null);
        final String[] sourceStrArray = name_floor.split(" ");
        StrokeTextView floor_get = (StrokeTextView) root
                .findViewById(R.id.floor_get);
        floor_get.setText(sourceStrArray[0]);
        StrokeTextView floor_text = (StrokeTextView) root
                .findViewById(R.id.floor_text);
        floor_text.setText(sourceStrArray[1]);

        TextView text_grab_reward = (TextView) root
                .findViewById(R.id.text_grab_reward);
        text_grab_reward.setText(message);

        root.findViewById(R.id.btn_share).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onShare(article);
                    }
                });
        root.findViewById(R.id.btn_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.setContentView(root);
        // A tap outside dismisses the dialog, as the close button does.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The article must have content loaded, since getImageInfos is called on it directly. With no
     * images, the share info goes out without an image URL.
     */
    protected void onShare(Article article) {
        List<ImageInfo> candiateImageInfos = article.getContent()
                .getImageInfos();
        ShareInfo shareInfo = new ArticleShareInfo("", article.getTitle(),
                                                   article.getId(), article.getShareText(), 0, article.getShareUrl(),
                                                   candiateImageInfos, null, zhiyueApplication.getBaseAppParams()
                                                           .appChName());
        if (candiateImageInfos != null && !candiateImageInfos.isEmpty()) {
            ImageInfo imageInfo = candiateImageInfos.get(0);
            shareInfo.setImageUrl(zhiyueApplication.getArticleContentTransform()
                                          .getImageUrl(imageInfo.getImageId(), imageInfo));
        }

        ShareTargetList shareTargetList = new ShareTargetList(activity);
        List<ShareButton> shareButtons = shareTargetList.getArticleSahreList();

        // The numeric layout arguments are passed through unchanged to CuttDialog.
        CuttDialog.createShareToSNSDialog(zhiyueApplication, activity, activity
                                                  .getLayoutInflater(), "", 204, 20, 26, 20, 26, 0, shareButtons, 5, 0,
                                          0, 45, 3, 20, 3, shareInfo);
    }
}
