/*
 * Stands in for api.ai's query service (API v1, shut down), which the real api.ai SDK (ai.api:sdk
 * 2.0.7 with libai 1.6.12) asks: POST {serviceUrl}query?v=...&sessionId=... with a bearer client
 * token and the JSON request {"query": [text, ...], "lang", "sessionId", ...}. One HTTP server on
 * 127.0.0.1, port chosen at start, matches the first query text against the small intents table
 * below and answers the SDK's AIResponse JSON: result (resolvedQuery, action, parameters,
 * metadata, fulfillment.speech, score) and status. A query that no intent matches gets the
 * fallback intent.
 */
package com.aldedor.cryptoertalk.stubs;

import com.aldedor.cryptoertalk.tools.BotFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiAiServer {

    /** The currency entity: the words said for a currency, then its value. */
    private static final String[][] CURRENCIES = {
            {"bitcoin|btc", "BTC"},
            {"ethereum|ether|eth", "ETH"},
            {"litecoin|ltc", "LTC"},
            {"ripple|xrp", "XRP"},
            {"dogecoin|doge", "DOGE"},
    };

    /**
     * Intents, tried in order: name, action, pattern found in the query (case-insensitive; "@currency"
     * stands for a currency word, the "currency" parameter), answer ("$currency" is replaced).
     */
    private static final String[][] INTENTS = {
            {"Default Welcome Intent", "input.welcome", "^(hi|hello|hey)\\b",
                    "Hello! Ask me about a currency or a trading tool."},
            {"currency.info", "currency.info", "\\b(what is|what's|tell me about) @currency\\b",
                    "$currency is a cryptocurrency. Add it to your watch list to follow the tweets that name it."},
            {"tools.pivot", "tools.pivot", "\\bpivot",
                    "The pivot point is (high + low + close) / 3. R1 = 2 x pivot - low, S1 = 2 x pivot - high."},
            {"tools.fibonacci", "tools.fibonacci", "\\bfibonacci\\b",
                    "Fibonacci retracements sit at 23.6%, 38.2%, 50%, 61.8% and 78.6% of the move from low to high."},
            {"smalltalk.bye", "smalltalk.bye", "\\b(bye|goodbye|thanks|thank you)\\b",
                    "You're welcome. Happy trading!"},
    };

    private static final String[] FALLBACK = {"Default Fallback Intent", "input.unknown",
            "Sorry, I didn't get that. Ask me about a currency or a trading tool."};

    private static HttpServer server;

    /** Starts the server once and returns its service URL, "http://127.0.0.1:PORT/v1/". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/v1/query", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    /** Starts the server and points BotFragment's AIConfiguration at it. */
    public static String pointBot() throws IOException {
        BotFragment.serviceUrl = start();
        return BotFragment.serviceUrl;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, status(405, "method_not_allowed", "Only POST is served"));
            return;
        }
        // Any non-blank Bearer token passes here. The real service rejects a client token it does
        // not know.
        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.trim().length() <= 6) {
            send(exchange, 401, status(401, "unauthorized", "Authentication parameters missing"));
            return;
        }
        JsonObject request;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            request = new JsonParser().parse(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, status(400, "bad_request", "Malformed request JSON"));
            return;
        }
        JsonArray query = request.has("query") && request.get("query").isJsonArray()
                ? request.getAsJsonArray("query") : new JsonArray();
        if (query.size() == 0) {
            send(exchange, 400, status(400, "bad_request", "Query or event must be specified"));
            return;
        }
        String text = query.get(0).getAsString();
        JsonObject response = status(200, "success", null);
        response.addProperty("id", UUID.randomUUID().toString());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        response.addProperty("timestamp", format.format(new Date()));
        response.addProperty("lang", request.has("lang") ? request.get("lang").getAsString() : "en");
        if (request.has("sessionId")) {
            response.addProperty("sessionId", request.get("sessionId").getAsString());
        }
        response.add("result", result(text));
        send(exchange, 200, response);
    }

    private static JsonObject result(String text) {
        String[] intent = FALLBACK;
        JsonObject parameters = new JsonObject();
        String currencyWords = "";
        for (String[] currency : CURRENCIES) {
            currencyWords += (currencyWords.isEmpty() ? "" : "|") + currency[0];
        }
        // The intent is the first regular-expression hit in table order, not the real agent's
        // trained language matching, so wording outside these patterns gets the fallback.
        for (String[] candidate : INTENTS) {
            Matcher matcher = Pattern.compile(candidate[2].replace("@currency", "(?<currency>" + currencyWords + ")"),
                    Pattern.CASE_INSENSITIVE).matcher(text);
            if (matcher.find()) {
                intent = new String[]{candidate[0], candidate[1], candidate[3]};
                if (candidate[2].contains("@currency")) {
                    for (String[] currency : CURRENCIES) {
                        if (matcher.group("currency").toLowerCase(Locale.US).matches(currency[0])) {
                            parameters.addProperty("currency", currency[1]);
                        }
                    }
                }
                break;
            }
        }
        String speech = parameters.has("currency")
                ? intent[2].replace("$currency", parameters.get("currency").getAsString()) : intent[2];
        JsonObject metadata = new JsonObject();
        metadata.addProperty("intentId", UUID.nameUUIDFromBytes(intent[0].getBytes(StandardCharsets.UTF_8)).toString());
        metadata.addProperty("intentName", intent[0]);
        metadata.addProperty("webhookUsed", "false");
        JsonObject fulfillment = new JsonObject();
        fulfillment.addProperty("speech", speech);
        JsonObject result = new JsonObject();
        result.addProperty("source", "agent");
        result.addProperty("resolvedQuery", text);
        result.addProperty("action", intent[1]);
        result.addProperty("actionIncomplete", false);
        result.add("parameters", parameters);
        // Contexts are always empty and nothing is kept per sessionId, so a later query never sees
        // an earlier one. The real agent keeps contexts for a session.
        result.add("contexts", new JsonArray());
        result.add("metadata", metadata);
        result.add("fulfillment", fulfillment);
        // The score is fixed at 1.0 for a match and 0.0 for the fallback. The real service reports
        // its matching confidence here.
        result.addProperty("score", intent == FALLBACK ? 0.0 : 1.0);
        return result;
    }

    private static JsonObject status(int code, String errorType, String errorDetails) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("errorType", errorType);
        if (errorDetails != null) {
            status.addProperty("errorDetails", errorDetails);
        }
        JsonObject body = new JsonObject();
        body.add("status", status);
        return body;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
