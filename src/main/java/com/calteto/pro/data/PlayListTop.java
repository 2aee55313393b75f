/*
 * Plain Serializable record for one playlist, read and written column by column by PlayListTopDao
 * and read by Main3 from the "pickedPlaylist" intent extra.
 */
package com.calteto.pro.data;

import java.io.Serializable;

/**
 * Entity mapped to table PLAY_LIST_TOP: a playlist, bookmarked when stored.
 */
public class PlayListTop implements Serializable {

    /**
     * Null until inserted; PlayListTopDao then sets it from the new row id.
     */
    private Long id;
    /**
     * Main3 treats -1 as the cached entry and plays the bookmarked videos instead; Main2 builds
     * unsaved entries with 0.
     */
    private Long serverId;
    private String name;
    private boolean isFavorite;
    private String youtubeId;
    private String imageThumb;

    public PlayListTop() {
    }

    public PlayListTop(Long id, Long serverId, String name, boolean isFavorite, String youtubeId, String imageThumb) {
        this.id = id;
        this.serverId = serverId;
        this.name = name;
        this.isFavorite = isFavorite;
        this.youtubeId = youtubeId;
        this.imageThumb = imageThumb;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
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

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }
}
