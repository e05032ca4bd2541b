/*
 * Downloads one byte range of a remote file over HTTP and writes it into the local file at the
 * same offset, so that each instance fills its own range. The thread resumes at the range start
 * plus its finished count, writes 1 KB chunks, and moves finished forward after each one. Other
 * threads stop it by setting the pause or close flags, which are checked between chunks. Ending
 * normally, on a close or pause, on a non-206 reply, or on an error, it reports through the
 * callback and then releases the stream, file and connection.
 */
package com.zenlarix.middleman.app.download;

import com.zenlarix.middleman.app.entity.Config;
import com.zenlarix.middleman.app.entity.FileBean;
import com.zenlarix.middleman.app.entity.ThreadBean;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/** 线程操作 */
public class DownloadThread extends Thread{

    /**
     * Carries the URL, the inclusive start and end offsets and the finished count. The thread
     * changes the finished count in place, so callbacks receive the current position.
     */
    private ThreadBean threadBean;
    private DownloadCallBack callBack;
    private FileBean fileBean;
    /**
     * Volatile, so a flag set from another thread is seen by the download loop.
     */
    private volatile Boolean isPause=false;
    private volatile Boolean isClose=false;


    public DownloadThread(FileBean fileBean,ThreadBean threadBean,DownloadCallBack callBack) {
        this.fileBean=fileBean;
        this.threadBean = threadBean;
        this.callBack = callBack;
    }

    public void setPause(Boolean pause) {
        isPause = pause;
    }

    public void setClose(boolean close) {
        isClose = close;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream is = null;
        try {
            URL url = new URL(threadBean.getUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");

            //设置下载位置
            int start=threadBean.getStart()+threadBean.getFinished();
            // A resumed thread whose range is already written has nothing left to fetch.
            if (start > threadBean.getEnd()) {
                callBack.threadDownLoadFinished(threadBean);
                return;
            }
            // The end offset is inclusive. For example, start 0, finished 512 and end 1023 send
            // "bytes=512-1023", which asks for the 512 remaining bytes.
            conn.setRequestProperty("Range", "bytes=" + start + "-"+threadBean.getEnd());

            File file = new File(Config.downLoadPath,fileBean.getFileName());
            // The "rwd" mode writes file content through to storage on every write.
            raf = new RandomAccessFile(file, "rwd");
            // Seeking to the absolute offset puts this range in its place, whatever order the
            // other ranges arrive in.
            raf.seek(start);

            //设置请求响应数据
            if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                is = conn.getInputStream();
                // Only a 206 Partial Content reply is written. Any other status, including a full
                // 200 reply, writes nothing and ends the thread as a pause at its saved offset.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    // Reports only this chunk's length; the listener adds the chunks up itself.
                    callBack.progressCallBack(len);
                    // Finished is advanced before the flags are checked, so a pause or close
                    // record includes the chunk just written.
                    threadBean.setFinished(threadBean.getFinished()+len);
                    // The flags are read only after a chunk is written, so a blocked read delays
                    // the stop. When both are set, close wins over pause.
                    if(isClose){
                        callBack.closeCallBack(threadBean);
                        return;
                    }else if(isPause){
                        callBack.pauseCallBack(threadBean);
                        return;
                    }
                }
                // Reached only when the stream reaches its end, which means the whole requested
                // range was received.
                callBack.threadDownLoadFinished(threadBean);
            } else {
                callBack.pauseCallBack(threadBean);
            }
        } catch (Exception e) {
            // A failure ends the thread as a pause, so the listener keeps its saved offset and can resume.
            e.printStackTrace();
            callBack.pauseCallBack(threadBean);
        } finally {
            // Runs on every exit, including the early return for an already complete range.
            try {
                if (is != null) is.close();
                if (raf != null) raf.close();
                if (conn != null) conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
