package com.galtevel.playermodern.model;

import com.google.gson.annotations.SerializedName;

/**
 * A film or an episode. isFavorite and isLock are kept on this device.
 */
public class VodChannel {
    public long id;
    public String name;
    public String url;
    @SerializedName("package_id")
    public long packId;
    public String year;
    public String description;
    public boolean isFavorite;
    public boolean isLock;
}
