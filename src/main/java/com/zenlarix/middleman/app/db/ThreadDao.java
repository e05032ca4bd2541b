/*
 * Declares storage for per-thread download records, found by URL and thread id, whose finished
 * byte count is updated as downloading proceeds.
 */
package com.zenlarix.middleman.app.db;

import com.zenlarix.middleman.app.entity.ThreadBean;

import java.util.List;

public interface ThreadDao {

    void insertThread(ThreadBean threadBean);

    void deleteThread(String url);

    void updateThread(String url,int thread_id, int finished);

    List<ThreadBean> getThreads(String url);

    boolean isExists(String url,int thread_id);

}
