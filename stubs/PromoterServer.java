/*
 * A stand-in for the promotion server, which can't be had: a small working replacement, JDK only,
 * keeping its players in memory. Run it with `java stubs/PromoterServer.java [port]` (default
 * 8080). It prints each request's path and params and its reply.
 *
 * Every reply is JSON with `code`: 100000 for success, 100001 for a refused request. A player is
 * an (appId, userId) pair; the reward claims also need the serverId and roleId to send the reward
 * to. The reward levels need 1, 3 and 5 friends who verified the player's invite code.
 */
package com.lormebex.promoter.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public final class PromoterServer {

    private static final int SUCCESS = 100000;
    private static final int REFUSED = 100001;
    private static final int[] LEVEL_COUNTS = {1, 3, 5};
    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** The page images: a solid colour each. */
    private static final Map<String, Integer> IMAGES = Map.of(
            "left", 0xFF3366CC, "top", 0xFF7A3FA0, "down", 0xFF2A9D8F);

    private static final class Player {
        final String appId;
        String expandCode;
        int expandCount;
        boolean toExpand;
        boolean toExpandReward;
        final TreeSet<Integer> claimedLevels = new TreeSet<>();

        Player(String appId) {
            this.appId = appId;
        }

        int reachedLevels() {
            int reached = 0;
            while (reached < LEVEL_COUNTS.length && LEVEL_COUNTS[reached] <= expandCount) {
                reached++;
            }
            return reached;
        }
    }

    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Player> playersByCode = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;

    private PromoterServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public static PromoterServer start(int port) throws IOException {
        PromoterServer promoterServer = new PromoterServer(port);
        promoterServer.server.start();
        return promoterServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("promotion server on http://localhost:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/image/") && path.endsWith(".png")) {
            Integer colour = IMAGES.get(path.substring(7, path.length() - 4));
            if (colour != null) {
                System.out.println(path + " -> image");
                send(exchange, 200, "image/png", image(colour));
                return;
            }
        }
        Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8));
        String reply;
        synchronized (this) {
            reply = reply(path, params, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        }
        System.out.println(path + " " + params + " -> " + reply);
        if (reply == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=UTF-8",
                    reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply to one of the five paths, or null for any other path. */
    private String reply(String path, Map<String, String> params, String base) {
        String userId = params.get("userId");
        String appId = params.get("appId");
        if (!path.startsWith("/v1/expand/")) {
            return null;
        }
        if (isEmpty(userId) || isEmpty(appId)) {
            return refused("userId and appId are needed");
        }
        if (path.endsWith("reward.do")
                && (isEmpty(params.get("serverId")) || isEmpty(params.get("roleId")))) {
            return refused("serverId and roleId, where the reward goes, are needed");
        }
        Player player = players.computeIfAbsent(appId + "\n" + userId, key -> new Player(appId));
        switch (path) {
        case "/v1/expand/page_info.do":
            return pageInfo(player, base);
        case "/v1/expand/become_expand.do":
            if (player.expandCode == null) {
                do {
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < 6; i++) {
                        code.append(CODE_LETTERS.charAt(random.nextInt(CODE_LETTERS.length())));
                    }
                    player.expandCode = code.toString();
                } while (playersByCode.containsKey(player.expandCode));
                playersByCode.put(player.expandCode, player);
            }
            return "{\"code\":" + SUCCESS + ",\"expandCode\":\"" + player.expandCode + "\"}";
        case "/v1/expand/expand_user.do":
            Player inviter = playersByCode.get(params.get("expandCode"));
            if (inviter == null || inviter == player || !inviter.appId.equals(appId)) {
                return refused("no such code of another player of this app");
            }
            if (player.toExpand) {
                return refused("a code is verified already");
            }
            player.toExpand = true;
            inviter.expandCount++;
            return success();
        case "/v1/expand/expand_reward.do":
            for (int level = 1; level <= player.reachedLevels(); level++) {
                if (player.claimedLevels.add(level)) {
                    return success();
                }
            }
            return refused("no reached level is left to claim");
        case "/v1/expand/to_expand_reward.do":
            if (!player.toExpand || player.toExpandReward) {
                return refused("no verified code, or its reward is claimed already");
            }
            player.toExpandReward = true;
            return success();
        default:
            return null;
        }
    }

    private static String pageInfo(Player player, String base) {
        StringBuilder levels = new StringBuilder();
        for (int i = 0; i < LEVEL_COUNTS.length; i++) {
            levels.append(i == 0 ? "" : ",").append("{\"level\":").append(i + 1)
                    .append(",\"count\":").append(LEVEL_COUNTS[i]).append('}');
        }
        StringBuilder claimed = new StringBuilder();
        for (int level : player.claimedLevels) {
            claimed.append(claimed.length() == 0 ? "" : ",").append("{\"level\":").append(level)
                    .append('}');
        }
        boolean unclaimed = player.claimedLevels.size() < player.reachedLevels();
        return "{\"code\":" + SUCCESS
                + ",\"expandCount\":" + player.expandCount
                + ",\"maxExpandCount\":" + LEVEL_COUNTS[LEVEL_COUNTS.length - 1]
                + ",\"rewardLevel\":[" + levels + "]"
                + ",\"isHadReward\":" + (unclaimed ? 1 : 0)
                + ",\"getReward\":[" + claimed + "]"
                + ",\"isExpand\":" + (player.expandCode != null ? 1 : 0)
                + ",\"isToExpand\":" + (player.toExpand ? 1 : 0)
                + ",\"isToExpandReward\":" + (player.toExpandReward ? 1 : 0)
                + ",\"pageLeft\":\"" + base + "/image/left.png\""
                + ",\"pageTop\":\"" + base + "/image/top.png\""
                + ",\"pageDown\":\"" + base + "/image/down.png\""
                + ",\"downloadUrl\":\"" + base + "/download\"}";
    }

    private static String success() {
        return "{\"code\":" + SUCCESS + "}";
    }

    private static String refused(String message) {
        return "{\"code\":" + REFUSED + ",\"msg\":\"" + message + "\"}";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> params = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] image(int colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
