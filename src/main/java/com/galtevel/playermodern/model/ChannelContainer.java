/*
 * Wraps one channel, VOD item or package so that mixed lists can show and flag them alike. Each
 * constructor sets one of the three fields. Every accessor checks the channel first, then the VOD
 * item, and otherwise uses the package. The flag setters write to the wrapped object and then
 * store it through CodeParams, so the object itself changes and the flag is kept on the device.
 */
package com.galtevel.playermodern.model;

import com.galtevel.playermodern.util.CodeParams;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a mixed list: a channel, a VOD item or a package. Flag changes are written to the
 * wrapped item and kept on this device.
 */
public class ChannelContainer {
    private Channel channel;
    private VodChannel vodChannel;
    private Package pack;

    public ChannelContainer(Channel channel) {
        this.channel = channel;
    }

    public ChannelContainer(VodChannel vodChannel) {
        this.vodChannel = vodChannel;
    }

    public ChannelContainer(Package pack) {
        this.pack = pack;
    }

    /**
     * Keeps the input order with one container per item; an empty list gives an empty list. The
     * two methods below work the same way.
     */
    public static List<ChannelContainer> convertChannel(List<Channel> channels) {
        List<ChannelContainer> containers = new ArrayList<>();
        for (Channel channel : channels) {
            containers.add(new ChannelContainer(channel));
        }
        return containers;
    }

    public static List<ChannelContainer> convertVodChannel(List<VodChannel> vodChannels) {
        List<ChannelContainer> containers = new ArrayList<>();
        for (VodChannel vodChannel : vodChannels) {
            containers.add(new ChannelContainer(vodChannel));
        }
        return containers;
    }

    public static List<ChannelContainer> convertPackage(List<Package> packages) {
        List<ChannelContainer> containers = new ArrayList<>();
        for (Package pack : packages) {
            containers.add(new ChannelContainer(pack));
        }
        return containers;
    }

    public Channel getChannel() {
        return channel;
    }

    public VodChannel getVodChannel() {
        return vodChannel;
    }

    public Package getPack() {
        return pack;
    }

    public String getTitle() {
        return channel != null ? channel.name : vodChannel != null ? vodChannel.name : pack.name;
    }

    public boolean isFavorite() {
        return channel != null ? channel.isFavorite : vodChannel != null ? vodChannel.isFavorite : pack.isFavorite;
    }

    public boolean isLock() {
        return channel != null ? channel.isLock : vodChannel != null ? vodChannel.isLock : pack.isLock;
    }

    public void setIsFavorite(boolean isFavorite) {
        if (channel != null) {
            channel.isFavorite = isFavorite;
        } else if (vodChannel != null) {
            vodChannel.isFavorite = isFavorite;
        } else {
            pack.isFavorite = isFavorite;
        }
        // Saving stores the whole item, so CodeParams.getFavorites finds it on its next read.
        save();
    }

    public void setIsLock(boolean isLock) {
        if (channel != null) {
            channel.isLock = isLock;
        } else if (vodChannel != null) {
            vodChannel.isLock = isLock;
        } else {
            pack.isLock = isLock;
        }
        save();
    }

    /**
     * Each kind goes under its own key prefix plus the item's id in CodeParams, so saving again
     * replaces the earlier copy.
     */
    private void save() {
        if (channel != null) {
            CodeParams.saveChannel(channel);
        } else if (vodChannel != null) {
            CodeParams.saveVodChannel(vodChannel);
        } else {
            CodeParams.savePackage(pack);
        }
    }
}
