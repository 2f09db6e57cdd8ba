package com.dormevio.zhiyue.android.model.meta.draft;

import java.io.File;

/**
 * A voice comment: the recording's file and duration, with the text typed beside it.
 */
public class AudioCommentDraft extends CommentDraft {

    final String audioFile;
    /**
     * The duration stays the string it was given.
     */
    final String duration;

    public AudioCommentDraft(long time, String articleId, String commentId, String text, String format,
            String audioFile, String duration, UploadStat uploadStat, String commentType) {
        super(articleId, commentId, text, uploadStat, commentType);
        this.audioFile = audioFile;
        this.duration = duration;
    }

    /** True when the recording's file exists and holds something. */
    public boolean isFileValid() {
        // File.length is 0 for a missing file, so a missing recording and an empty one both count
        // as invalid.
        return audioFile != null && new File(audioFile).length() > 0;
    }

    public String getAudioFile() {
        return audioFile;
    }

    public String getDuration() {
        return duration;
    }
}
