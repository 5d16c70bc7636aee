/*
 * Gson body of the version request: version code and name, plus a url.
 */
package com.galtevel.playermodern.model;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    @SerializedName("version_code")
    public int versionCode;
    @SerializedName("version_name")
    public String versionName;
    public String url;
}
