// Stand-in for the server that stores the positions of the devices whose MACs it is started with.
package com.ObviMex.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceServer {

    public final Map<String, String> positions = new ConcurrentHashMap<>();
    public final HttpServer server;

    public DeviceServer(int port, String... macs) throws IOException {
        for (String mac : macs)
            positions.put(mac, "");
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/setDevicePosition", this::setDevicePosition);
        server.start();
    }

    private void setDevicePosition(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2)
                form.put(pair[0], URLDecoder.decode(pair[1], UTF_8));
        }
        String mac = form.getOrDefault("mac_address", ""), reply = "unknown device";
        if (positions.containsKey(mac)) {
            positions.put(mac, form.getOrDefault("position", ""));
            reply = "success";
        }
        byte[] body = reply.getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        new DeviceServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
    }
}
