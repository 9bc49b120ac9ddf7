/*
 * Wraps a list of channel names; toString embeds it, e.g. ShieldChannel{channel=[a, b]}, or null
 * when unset.
 */
package com.calrovio.http.bean;

import java.util.List;

/**
 * 自定义屏蔽的频道，按 epgname
 */
public class ShieldChannel {
    private List<String> channel;

    public List<String> getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "ShieldChannel{channel=" + channel + '}';
    }
}
