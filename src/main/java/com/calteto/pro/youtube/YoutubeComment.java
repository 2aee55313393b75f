/*
 * Carries one comment read from a video's comment feed, namely author name, text, title, publish
 * date and avatar URL, filled by YoutubeClient.getVideoComments through its setters.
 */
package com.calteto.pro.youtube;

public class YoutubeComment
{
    private String userName;
    private String comment;
    private String title;
    private String publishedDate;
    private String thumbnailUrl;

    public String getUserName()
    {
        return this.userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getComment()
    {
        return this.comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * Title and publish date have setters only and are read back here just by toString; the date
     * stays the raw feed string with no parsing.
     */
    public void setPublishedDate(String publishedDate)
    {
        this.publishedDate = publishedDate;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public String toString()
    {
        // thumbnailUrl is left out of this text.
        return "YoutubeComment [userName=" + this.userName + ", title=" + this.title + ", comment=" + this.comment + ", publishedDate=" + this.publishedDate + "]";
    }

    public String getThumbnailUrl()
    {
        return this.thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }
}
