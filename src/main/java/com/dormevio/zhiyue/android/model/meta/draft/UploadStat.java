package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Where a draft stands in its upload.
 */
public enum UploadStat {
    /**
     * DraftManager drops a draft only on SUCCEED; UN_PROCESS and FAILED keep it.
     */
    UN_PROCESS, SUCCEED, FAILED
}
