package com.galtevel.playermodern.model;

import com.google.gson.annotations.SerializedName;

/**
 * A live channel. isFavorite, isLock, openTimes and lastTime are kept on this device.
 */
public class Channel {
    public long id;
    public String name;
    public String url;
    @SerializedName("package_id")
    public long packId;
    public boolean isFavorite;
    public boolean isLock;
    public int openTimes;
    public long lastTime;

    public String getName() {
        return name;
    }

    public Long getPackId() {
        return packId;
    }
}
