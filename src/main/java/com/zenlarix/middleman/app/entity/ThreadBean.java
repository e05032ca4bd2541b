/*
 * Describes one download range of a URL, with start and end bounds and a finished count. The count
 * is the only field that can change after construction, through setFinished.
 */
package com.zenlarix.middleman.app.entity;

public class ThreadBean {

    private String url;
    private int start;
    private int end;
    private int finished;

    public ThreadBean(String url, int start, int end, int finished) {
        this.url = url;
        this.start = start;
        this.end = end;
        this.finished = finished;
    }

    public String getUrl() {
        return url;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }
}
