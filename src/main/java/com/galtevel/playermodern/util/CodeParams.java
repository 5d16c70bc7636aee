/*
 * Keeps this device's copies of packages, channels and VOD items as Gson JSON strings in one
 * SharedPreferences file. Each copy sits under a kind prefix plus its id, so channel 42 is stored
 * under "channel_42". AuthService calls the apply methods on every loaded list, so server data
 * gains the stored flags. ChannelContainer calls the save methods when a flag changes, and the
 * list methods read everything back. The activation code lives in Prefs, not in this store, and
 * AppContextHolder.init must have run before any method here is called.
 */
package com.galtevel.playermodern.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtevel.playermodern.app.AppContextHolder;
import com.galtevel.playermodern.model.Channel;
import com.galtevel.playermodern.model.ChannelContainer;
import com.galtevel.playermodern.model.Package;
import com.galtevel.playermodern.model.UserInfo;
import com.galtevel.playermodern.model.VodChannel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The activation code sent to the server, and this device's own store of packages, channels and
 * VOD items with their favourite and lock flags and watch counts.
 */
public class CodeParams {
    private static final String STORE = "code_params";
    private static final String CHANNEL = "channel_";
    private static final String VOD = "vod_";
    private static final String PACKAGE = "package_";
    /**
     * One Gson instance is reused. It writes every field, including the flags and counts kept only
     * on this device.
     */
    private static final Gson gson = new Gson();

    private static SharedPreferences store() {
        return AppContextHolder.context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public static UserInfo create(String code) {
        return new UserInfo(code);
    }

    public static UserInfo getUserInfo() {
        // Reads the code from Prefs on each call, so a newly saved code is used by the next
        // request.
        return create(Prefs.getString("active_code"));
    }

    public static void saveChannel(Channel channel) {
        // apply writes to disk in the background, but the in-memory values change at once, so an
        // immediate read sees the new JSON.
        store().edit().putString(CHANNEL + channel.id, gson.toJson(channel)).apply();
    }

    public static void saveVodChannel(VodChannel vodChannel) {
        store().edit().putString(VOD + vodChannel.id, gson.toJson(vodChannel)).apply();
    }

    public static void savePackage(Package pack) {
        store().edit().putString(PACKAGE + pack.id, gson.toJson(pack)).apply();
    }

    public static Package getPackage(long id) {
        return stored(PACKAGE, id, Package.class);
    }

    /**
     * Channels played before, most played first, the latest first among equals.
     */
    public static List<Channel> getRegularChannels() {
        List<Channel> channels = new ArrayList<>();
        for (Channel channel : load(CHANNEL, Channel.class)) {
            // A channel counts as played once openTimes is above zero; stored channels that were
            // never opened are left out.
            if (channel.openTimes > 0) {
                channels.add(channel);
            }
        }
        Collections.sort(channels, new Comparator<Channel>() {
            @Override
            public int compare(Channel a, Channel b) {
                // Example: counts of 5 and 3 put the channel with 5 first. With both at 3, the
                // larger lastTime, the more recent one, comes first.
                return a.openTimes != b.openTimes ? b.openTimes - a.openTimes : Long.compare(b.lastTime, a.lastTime);
            }
        });
        return channels;
    }

    /**
     * Favourite channels, then VOD items, then packages.
     */
    public static List<ChannelContainer> getFavorites() {
        // Within each kind, items come in ascending id order, as load returns them.
        List<ChannelContainer> containers = new ArrayList<>();
        for (Channel channel : load(CHANNEL, Channel.class)) {
            if (channel.isFavorite) containers.add(new ChannelContainer(channel));
        }
        for (VodChannel vodChannel : load(VOD, VodChannel.class)) {
            if (vodChannel.isFavorite) containers.add(new ChannelContainer(vodChannel));
        }
        for (Package pack : load(PACKAGE, Package.class)) {
            if (pack.isFavorite) containers.add(new ChannelContainer(pack));
        }
        return containers;
    }

    /**
     * Gives loaded channels the flags and counts stored for them.
     */
    public static void applyChannels(List<Channel> channels) {
        for (Channel channel : channels) {
            Channel stored = stored(CHANNEL, channel.id, Channel.class);
            // With nothing stored for this id the server's values stay, so a new channel starts
            // with no flags and zero counts.
            if (stored != null) {
                channel.isFavorite = stored.isFavorite;
                channel.isLock = stored.isLock;
                channel.openTimes = stored.openTimes;
                channel.lastTime = stored.lastTime;
            }
        }
    }

    public static void applyVodChannels(List<VodChannel> vodChannels) {
        for (VodChannel vodChannel : vodChannels) {
            VodChannel stored = stored(VOD, vodChannel.id, VodChannel.class);
            if (stored != null) {
                vodChannel.isFavorite = stored.isFavorite;
                vodChannel.isLock = stored.isLock;
            }
        }
    }

    /**
     * Gives loaded packages their stored flags and keeps them, so they can be read back by id.
     */
    public static void applyPackages(List<Package> packages) {
        for (Package pack : packages) {
            Package stored = getPackage(pack.id);
            if (stored != null) {
                pack.isFavorite = stored.isFavorite;
                pack.isLock = stored.isLock;
            }
            // Saved even when no copy existed, so every listed package gets one, and its server
            // fields follow the latest listing.
            savePackage(pack);
        }
    }

    /**
     * Factory reset: every stored value, the active code included.
     */
    public static void clearAll() {
        // Both files are emptied. apply is asynchronous, but reads in this process already see the
        // empty stores.
        store().edit().clear().apply();
        Prefs.preferences().edit().clear().apply();
    }

    private static <T> T stored(String prefix, long id, Class<T> type) {
        // Gson returns null for a null string, so a key that is not there comes back as null.
        return gson.fromJson(store().getString(prefix + id, null), type);
    }

    private static <T> List<T> load(String prefix, Class<T> type) {
        // The TreeMap, keyed by the parsed id, orders the result by ascending id whatever order
        // the store uses.
        Map<Long, T> items = new TreeMap<>();
        for (Map.Entry<String, ?> entry : store().getAll().entrySet()) {
            // None of the three prefixes starts another, so each kind's keys are picked out
            // without overlap. The text after the prefix must parse as a long.
            if (entry.getKey().startsWith(prefix)) {
                items.put(Long.parseLong(entry.getKey().substring(prefix.length())), gson.fromJson((String) entry.getValue(), type));
            }
        }
        return new ArrayList<>(items.values());
    }
}
