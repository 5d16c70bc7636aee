package com.galtevel.playermodern.model;

import java.util.List;

/**
 * The server's answer to an activation code. Status "001" accepts it; msg tells its expiry.
 */
public class Authentification {
    public List<Entry> authentification;

    public static class Entry {
        public String status;
        public String msg;
    }
}
