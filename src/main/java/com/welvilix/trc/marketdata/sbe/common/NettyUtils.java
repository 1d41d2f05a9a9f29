/*
 * Formats a channel's local and remote addresses plus its identity hash in hex, so log lines can
 * tell channels apart.
 */
package com.welvilix.trc.marketdata.sbe.common;

import io.netty.channel.Channel;

public class NettyUtils {

    public static String getChannelString(Channel channel) {
        return String.format("Channel [ local='%s', remote='%s', channel='%x' ]", channel.localAddress(), channel.remoteAddress(), System.identityHashCode(channel));
    }
}
