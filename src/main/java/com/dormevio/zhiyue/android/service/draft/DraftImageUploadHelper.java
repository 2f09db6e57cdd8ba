/*
 * Uploads a draft's pictures one at a time in list order and builds the ';'-joined id text for
 * posting. imageText is set only when every upload succeeds.
 */
package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * Uploads a draft's pictures and gives their ids, ';'-separated, in imageText.
 */
public class DraftImageUploadHelper {

    public String imageText;

    /** Null when every picture went up, else the failure. */
    public ActionMessage uploadAndGenSimpleText(ZhiyueModel zhiyueModel, List<ImageDraftImpl> images)
            throws HttpException, DataParserException {
        StringBuilder ids = new StringBuilder();
        if (images != null) {
            for (ImageDraftImpl image : images) {
                ImageInfo info;
                try {
                    // A read error on any file stops the loop at once with code -1 and leaves
                    // imageText as it was.
                    info = zhiyueModel.uploadAvatar(new File(image.getPath()));
                } catch (IOException e) {
                    return new ActionMessage(-1, "图片读取失败");
                }
                // A null answer or a blank id also counts as a failure, and the ids gathered so
                // far are discarded.
                if (info == null || StringUtils.isBlank(info.getImageId())) {
                    return new ActionMessage(-1, "图片上传失败");
                }
                // The separator goes only between ids, so ids a, b and c give "a;b;c".
                ids.append(ids.length() > 0 ? ";" : "").append(info.getImageId());
            }
        }
        // A null or empty list gives an empty imageText and a null result.
        imageText = ids.toString();
        return null;
    }
}
