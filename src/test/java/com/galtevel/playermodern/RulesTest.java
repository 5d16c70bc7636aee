/*
 * Checks app rules against stored state: the login code checks, which played channels count as
 * regular and in what order, favourites of each kind, the flags loaded channels take from storage,
 * and what clearAll removes. Each test seeds storage through CodeParams or Prefs, then reads it
 * back.
 */
package com.galtevel.playermodern;

import com.galtevel.playermodern.model.Channel;
import com.galtevel.playermodern.model.ChannelContainer;
import com.galtevel.playermodern.model.Channels;
import com.galtevel.playermodern.model.Package;
import com.galtevel.playermodern.model.VodChannel;
import com.galtevel.playermodern.net.AuthService;
import com.galtevel.playermodern.util.CodeParams;
import com.galtevel.playermodern.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Saves the channel so later CodeParams queries see it; assertions compare the name "C" plus
     * the id.
     */
    private static Channel channel(long id, int openTimes, long lastTime) {
        Channel channel = new Channel();
        channel.id = id;
        channel.name = "C" + id;
        channel.openTimes = openTimes;
        channel.lastTime = lastTime;
        CodeParams.saveChannel(channel);
        return channel;
    }

    private static List<String> titles(List<ChannelContainer> containers) {
        List<String> titles = new ArrayList<>();
        for (ChannelContainer container : containers) titles.add(container.getTitle());
        return titles;
    }

    @Test
    public void codeChecksAtTheirEdges() {
        // A space fails the digit check; "1" is too short and "71" is reversed, so neither passes
        // the "17" check.
        assertTrue(LoginActivity.isAllDigits("0123456789"));
        assertFalse(LoginActivity.isAllDigits("17 5"));
        assertFalse(LoginActivity.startsWith17("1"));
        assertFalse(LoginActivity.startsWith17("71"));
        assertTrue(LoginActivity.startsWith17("17"));
    }

    @Test
    public void regularChannelsAreThePlayedOnesMostPlayedFirst() {
        // Channel 2 was never opened, so it is expected to be left out despite its latest time. C3
        // leads with five opens, and C4 comes before C1 because both have three opens but C4 was
        // played later (200 against 100).
        channel(1, 3, 100);
        channel(2, 0, 900);
        channel(3, 5, 50);
        channel(4, 3, 200);
        List<String> names = new ArrayList<>();
        for (Channel channel : CodeParams.getRegularChannels()) names.add(channel.name);
        assertEquals(Arrays.asList("C3", "C4", "C1"), names);
    }

    @Test
    public void favouritesOfEachKindAreKeptAndLoadedItemsCarryStoredFlags() throws Exception {
        Package pack = new Package();
        pack.id = 7;
        pack.name = "Drama";
        VodChannel vod = new VodChannel();
        vod.id = 8;
        vod.name = "Film";
        new ChannelContainer(pack).setIsFavorite(true);
        new ChannelContainer(vod).setIsFavorite(true);
        new ChannelContainer(channel(9, 0, 0)).setIsFavorite(true);
        // Channel 10 is only locked, so it should stay out of favourites; the others are expected
        // as channels, then the film, then the package.
        new ChannelContainer(channel(10, 0, 0)).setIsLock(true);
        assertEquals(Arrays.asList("C9", "Film", "Drama"), titles(CodeParams.getFavorites()));

        TestServer server = new TestServer().answer("api.channels/", "{'channels':[{'id':10,'name':'C10'},{'id':9,'name':'C9'}]}");
        final List<Channel> loaded = new ArrayList<>();
        AuthService.getChannels(1, CodeParams.getUserInfo()).subscribe((Channels channels) -> loaded.addAll(channels.channels));
        // The answer arrives on another thread, so the main looper is run until the list fills or
        // ten seconds pass.
        TestServer.await(() -> !loaded.isEmpty());
        server.stop();
        // The JSON carries no flags, so these come from storage: index 0 is id 10, locked but not
        // a favourite, and index 1 is id 9, the favourite.
        assertTrue(loaded.get(0).isLock);
        assertFalse(loaded.get(0).isFavorite);
        assertTrue(loaded.get(1).isFavorite);
    }

    @Test
    public void clearAllForgetsEverythingAndTheActiveCode() {
        Prefs.putString("active_code", "1712345678");
        // Two opens would put channel 1 among the regular channels, so its absence after clearAll
        // shows play counts are cleared too.
        new ChannelContainer(channel(1, 2, 0)).setIsFavorite(true);
        Package pack = new Package();
        pack.id = 5;
        CodeParams.savePackage(pack);
        CodeParams.clearAll();
        assertEquals("", Prefs.getString("active_code"));
        assertTrue(CodeParams.getFavorites().isEmpty());
        assertTrue(CodeParams.getRegularChannels().isEmpty());
        assertNull(CodeParams.getPackage(5));
    }
}
