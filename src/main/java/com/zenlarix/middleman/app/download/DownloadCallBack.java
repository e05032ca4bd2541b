/*
 * A listener that a download thread calls to report the bytes it wrote and how it ended.
 */
package com.zenlarix.middleman.app.download;

import com.zenlarix.middleman.app.entity.ThreadBean;

/**
 * 回调接口， 当线程完成下载任务或者退出时
 */
public interface DownloadCallBack {
    /**
     * Receives the length of the latest chunk only, not a running total.
     */
    void progressCallBack(int finished);
    void threadDownLoadFinished(ThreadBean threadInfo);
    void closeCallBack(ThreadBean threadBean);
    void pauseCallBack(ThreadBean threadBean);
}
