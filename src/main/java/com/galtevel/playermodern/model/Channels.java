/*
 * Gson body of the channel list request, with the live channels of one package.
 */
package com.galtevel.playermodern.model;

import java.util.List;

public class Channels {
    public List<Channel> channels;
}
