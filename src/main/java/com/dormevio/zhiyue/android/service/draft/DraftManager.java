package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the drafts that are not posted yet, each with its upload state.
 */
public class DraftManager {

    final List<CommentDraft> drafts = new ArrayList<CommentDraft>();

    /** Records the draft's upload state: a posted draft is let go, any other kept. */
    public synchronized void update(CommentDraft draft) {
        // Removing first means a draft updated twice is held only once. With no equals on drafts,
        // only the same instance is matched.
        drafts.remove(draft);
        if (draft.getUploadStat() != UploadStat.SUCCEED) {
            drafts.add(draft);
        }
    }
}
