package com.galtevel.playermodern.model;

import com.google.gson.annotations.SerializedName;

/**
 * A bouquet. Type "1" holds channels or VOD items, type "2" holds other packages. A parent id of
 * -1 marks the top level. isFavorite and isLock are set on this device only.
 */
public class Package {
    public long id;
    public String name;
    public String type;
    @SerializedName("parent_id")
    public long parentId = -1;
    public boolean isFavorite;
    public boolean isLock;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Long getParentId() {
        return parentId;
    }
}
