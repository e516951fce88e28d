package com.zalnelia.bluestack.util;

import java.util.HashMap;
import java.util.List;

/**
 * One ad server of a placement as the header-bidding adapters read it: its parameters, names,
 * priority and the bidders asked before it (null for a bidder itself).
 */
public class Server {
    private final HashMap<String, String> parameter;
    private final String name;
    private final String adapterName;
    private final int priority;
    private final List<Server> servers;

    public Server(HashMap<String, String> parameter, String name, String adapterName, int priority, List<Server> servers) {
        this.parameter = parameter;
        this.name = name;
        this.adapterName = adapterName;
        this.priority = priority;
        this.servers = servers;
    }

    public HashMap<String, String> getParameter() {
        return parameter;
    }

    public String getName() {
        return name;
    }

    public String getAdapterName() {
        return adapterName;
    }

    public int getPriority() {
        return priority;
    }

    public List<Server> getServers() {
        return servers;
    }
}
