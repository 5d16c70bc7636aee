/*
 * Gson body of the VOD list request; the items come under the name channels.
 */
package com.galtevel.playermodern.model;

import java.util.List;

public class VodChannels {
    public List<VodChannel> channels;
}
