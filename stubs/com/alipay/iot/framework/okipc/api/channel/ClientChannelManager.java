// Stand-in for the OkIpc SDK's channels to the IoT system service: a call reaches the server that the example or a test put in with putServer.
package com.alipay.iot.framework.okipc.api.channel;

import com.alipay.iot.framework.okipc.api.protocol.Call;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientChannelManager {
    private static final ClientChannelManager sInstance = new ClientChannelManager();
    private static final Map<String, IpcChannel> sServers = new ConcurrentHashMap<>();

    /** The remote side of a server: answers one call, or throws as the remote target did. */
    public interface Server {
        Object onCall(Call call) throws Throwable;
    }

    /** Hook: the server answering calls to serverName, over a sync or an async channel (null removes it). */
    public static void putServer(String serverName, boolean sync, Server server) {
        if (server == null) {
            sServers.remove(serverName);
        } else {
            sServers.put(serverName, new IpcChannel(sync, server, null));
        }
    }

    public static ClientChannelManager getInstance() {
        return sInstance;
    }

    /** Null when no server of that name is there. */
    public IpcChannel createClientChannel(String channelName, String serverName) {
        IpcChannel server = serverName == null ? null : sServers.get(serverName);
        return server == null ? null : server.open(channelName);
    }

    public void releaseClientChannel(IpcChannel channel, String channelName, String serverName) {
        channel.close();
    }
}
