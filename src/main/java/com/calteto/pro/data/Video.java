/*
 * Holds one YouTube video. The id, youtubeId, name, favourite flag and cache state are the stored
 * columns and are what the five-argument constructor takes; the other fields start null and are
 * set only through setters. Thumbnail URLs are built from youtubeId on each call. Serializable so
 * lists of videos can travel in intent extras, as Main3 reads them.
 */
package com.calteto.pro.data;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Entity mapped to table VIDEO. The stream URLs, description and counts are filled from YouTube
 * and are not stored.
 */
public class Video implements Serializable {

    /**
     * Null until the video is stored.
     */
    private Long id;
    /**
     * Main2 joins these ids for the bookmark flags, and both thumbnail URLs are built from it.
     */
    private String youtubeId;
    private String name;
    /**
     * Main2 and Main3 select favourite videos by this column.
     */
    private boolean isFavorite;
    /** 0 = not cached; VideoDownloader writes the outcome of each download here. */
    private int cacheState;

    private String urlMedium;
    private String urlHd;
    private String information;
    /**
     * BigInteger holds a count with no size limit; each count stays null until set.
     */
    private BigInteger viewCount;
    private BigInteger likeCount;
    private BigInteger dislikeCount;

    public Video() {
    }

    public Video(Long id, String youtubeId, String name, boolean isFavorite, int cacheState) {
        this.id = id;
        this.youtubeId = youtubeId;
        this.name = name;
        this.isFavorite = isFavorite;
        this.cacheState = cacheState;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getCacheState() {
        return cacheState;
    }

    public void setCacheState(int cacheState) {
        this.cacheState = cacheState;
    }

    public String getUrlMedium() {
        return urlMedium;
    }

    public void setUrlMedium(String urlMedium) {
        this.urlMedium = urlMedium;
    }

    public String getUrlHd() {
        return urlHd;
    }

    public void setUrlHd(String urlHd) {
        this.urlHd = urlHd;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public BigInteger getViewCount() {
        return viewCount;
    }

    public void setViewCount(BigInteger viewCount) {
        this.viewCount = viewCount;
    }

    public BigInteger getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(BigInteger likeCount) {
        this.likeCount = likeCount;
    }

    public BigInteger getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(BigInteger dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public String getMediumThumbnailUrl() {
        return "http://i.ytimg.com/vi/" + youtubeId + "/mqdefault.jpg";
    }

    public String getHighThumbnailUrl() {
        return "http://i.ytimg.com/vi/" + youtubeId + "/hqdefault.jpg";
    }

    @Override
    public String toString() {
        // Leaves out the favourite flag, stream URLs, description and counts.
        return "Video [id=" + id + ", youtubeId=" + youtubeId + ", name=" + name + ", cacheState=" + cacheState + "]";
    }
}
