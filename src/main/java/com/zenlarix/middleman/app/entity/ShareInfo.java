/*
 * Holds the five text values of a share (id, title, text, link and image link) as plain strings
 * with no checks. They can be set at construction, replaced together through initData, or changed
 * one at a time through the setters.
 */
package com.zenlarix.middleman.app.entity;

/**
 *
 * 分享信息对象
 *
 */
public class ShareInfo {

    private String shareTitle;
    private String shareImageUrl;
    private String shareUrl;
    private String shareText;
    private String shareId;


    public ShareInfo() {
    }

    /**
     * Arguments go in the order id, title, text, link, image link, which differs from the field
     * order, so callers must pass them in this sequence.
     */
    public ShareInfo(String shareId,String shareTitle, String shareText, String shareUrl, String shareImageUrl) {
        this.shareTitle = shareTitle;
        this.shareImageUrl = shareImageUrl;
        this.shareUrl = shareUrl;
        this.shareText = shareText;
        this.shareId=shareId;
    }

    /**
     * Overwrites all five fields at once, with the same argument order as the constructor, so one
     * instance can be reused; null arguments are stored as null.
     */
    public void initData(String shareId,String shareTitle, String shareText, String shareUrl, String shareImageUrl){
        this.shareTitle = shareTitle;
        this.shareImageUrl = shareImageUrl;
        this.shareUrl = shareUrl;
        this.shareText = shareText;
        this.shareId=shareId;
    }



    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public String getShareText() {
        return shareText;
    }


    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }


    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareId() {
        return shareId;
    }
}
