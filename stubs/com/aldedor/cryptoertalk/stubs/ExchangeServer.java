/*
 * Stands in for the outside services that the app's exchange clouds call: the market-list APIs of
 * Cryptopia (api/GetTradePairs), Bittrex (api/v1.1/public/getmarkets), HitBTC (api/2/public/symbol),
 * Binance (api/v1/exchangeInfo) and Yobit (api/3/info), and the exchange-rate service
 * (query?function=CURRENCY_EXCHANGE_RATE). One HTTP server on 127.0.0.1, port chosen at start,
 * answers all of them from the small market table below, in the JSON shapes the app reads.
 */
package com.aldedor.cryptoertalk.stubs;

import com.aldedor.cryptoertalk.data.currency_data.CurrencyServiceAPICloud;
import com.aldedor.cryptoertalk.data.exchange_rate.CurrencyAPICloud;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ExchangeServer {

    /** Currencies: code, name, price in USD. A rate is the ratio of two prices. */
    private static final String[][] CURRENCIES = {
            {"BTC", "Bitcoin", "17000"},
            {"ETH", "Ethereum", "1250"},
            {"LTC", "Litecoin", "75"},
            {"XRP", "Ripple", "0.4"},
            {"DOGE", "Dogecoin", "0.08"},
            {"USDT", "Tether", "1"},
            {"USD", "United States Dollar", "1"},
            {"EUR", "Euro", "1.05"},
    };

    /** Markets: exchange, base (traded) currency, quote currency. */
    private static final String[][] MARKETS = {
            {"cryptopia", "LTC", "BTC"},
            {"cryptopia", "ETH", "BTC"},
            {"cryptopia", "DOGE", "LTC"},
            {"bittrex", "LTC", "BTC"},
            {"bittrex", "XRP", "ETH"},
            {"bittrex", "ETH", "USDT"},
            {"hitbtc", "ETH", "BTC"},
            {"hitbtc", "XRP", "USDT"},
            {"binance", "ETH", "BTC"},
            {"binance", "LTC", "USDT"},
            {"binance", "DOGE", "BTC"},
            {"yobit", "LTC", "BTC"},
            {"yobit", "DOGE", "ETH"},
    };

    private static HttpServer server;

    /** Starts the server once and returns its base URL, "http://127.0.0.1:PORT/". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts the server and points every exchange and exchange-rate host of the clouds at it. */
    public static String pointClouds() throws IOException {
        String url = start();
        CurrencyServiceAPICloud.CRYPTOPIA_URL = url;
        CurrencyServiceAPICloud.BITTREX_URL = url;
        CurrencyServiceAPICloud.HITBTC_URL = url;
        CurrencyServiceAPICloud.BINANCE_URL = url;
        CurrencyServiceAPICloud.YOBIT_URL = url;
        CurrencyAPICloud.BASE_URL = url;
        return url;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonElement body;
        int status = 200;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = error("method not allowed");
        } else if (path.equals("/api/GetTradePairs")) {
            body = cryptopia();
        } else if (path.equals("/api/v1.1/public/getmarkets")) {
            body = bittrex();
        } else if (path.equals("/api/2/public/symbol")) {
            body = hitbtc();
        } else if (path.equals("/api/v1/exchangeInfo")) {
            body = binance();
        } else if (path.equals("/api/3/info")) {
            body = yobit();
        } else if (path.equals("/query")) {
            body = exchangeRate(query(exchange.getRequestURI().getRawQuery()));
        } else {
            status = 404;
            body = error("not found: " + path);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Each exchange lists only its rows from MARKETS, so a handful of pairs, not the full market
     * list the real exchanges return.
     */
    private static JsonObject cryptopia() {
        JsonArray data = new JsonArray();
        int id = 1;
        for (String[] market : MARKETS) {
            if (market[0].equals("cryptopia")) {
                JsonObject pair = new JsonObject();
                pair.addProperty("Id", id++);
                pair.addProperty("Label", market[1] + "/" + market[2]);
                pair.addProperty("Currency", name(market[1]));
                pair.addProperty("Symbol", market[1]);
                pair.addProperty("BaseCurrency", name(market[2]));
                pair.addProperty("BaseSymbol", market[2]);
                pair.addProperty("Status", "OK");
                data.add(pair);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", true);
        reply.add("Data", data);
        return reply;
    }

    private static JsonObject bittrex() {
        JsonArray result = new JsonArray();
        for (String[] market : MARKETS) {
            if (market[0].equals("bittrex")) {
                JsonObject pair = new JsonObject();
                pair.addProperty("MarketCurrency", market[1]);
                pair.addProperty("BaseCurrency", market[2]);
                pair.addProperty("MarketCurrencyLong", name(market[1]));
                pair.addProperty("BaseCurrencyLong", name(market[2]));
                pair.addProperty("MarketName", market[2] + "-" + market[1]);
                pair.addProperty("IsActive", true);
                result.add(pair);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", "");
        reply.add("result", result);
        return reply;
    }

    private static JsonArray hitbtc() {
        JsonArray reply = new JsonArray();
        for (String[] market : MARKETS) {
            if (market[0].equals("hitbtc")) {
                JsonObject symbol = new JsonObject();
                symbol.addProperty("id", market[1] + market[2]);
                symbol.addProperty("baseCurrency", market[1]);
                symbol.addProperty("quoteCurrency", market[2]);
                symbol.addProperty("feeCurrency", market[2]);
                reply.add(symbol);
            }
        }
        return reply;
    }

    /**
     * Each symbol carries only its name, status and two assets, and the reply has no rateLimits or
     * per-symbol filters. Binance's exchangeInfo also returns those.
     */
    private static JsonObject binance() {
        JsonArray symbols = new JsonArray();
        for (String[] market : MARKETS) {
            if (market[0].equals("binance")) {
                JsonObject symbol = new JsonObject();
                symbol.addProperty("symbol", market[1] + market[2]);
                symbol.addProperty("status", "TRADING");
                symbol.addProperty("baseAsset", market[1]);
                symbol.addProperty("quoteAsset", market[2]);
                symbols.add(symbol);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("timezone", "UTC");
        reply.addProperty("serverTime", System.currentTimeMillis());
        reply.add("symbols", symbols);
        return reply;
    }

    private static JsonObject yobit() {
        JsonObject pairs = new JsonObject();
        for (String[] market : MARKETS) {
            if (market[0].equals("yobit")) {
                JsonObject info = new JsonObject();
                info.addProperty("decimal_places", 8);
                info.addProperty("hidden", 0);
                info.addProperty("fee", 0.2);
                pairs.add(market[1].toLowerCase(Locale.US) + "_" + market[2].toLowerCase(Locale.US), info);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("server_time", System.currentTimeMillis() / 1000);
        reply.add("pairs", pairs);
        return reply;
    }

    /** Rate of from in to (codes in any case, as the real API takes them), or an error reply for an unknown function, currency or a missing key. */
    private static JsonObject exchangeRate(Map<String, String> query) {
        String from = query.get("from_currency");
        String to = query.get("to_currency");
        String key = query.get("apikey");
        if (key == null || key.isEmpty()) {
            return error("the parameter apikey is invalid or missing");
        }
        if (!"CURRENCY_EXCHANGE_RATE".equals(query.get("function"))
                || price(from) == null || price(to) == null) {
            return error("Invalid API call");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject rate = new JsonObject();
        rate.addProperty("1. From_Currency Code", from);
        rate.addProperty("2. From_Currency Name", name(from));
        rate.addProperty("3. To_Currency Code", to);
        rate.addProperty("4. To_Currency Name", name(to));
        // The rate is the ratio of fixed prices, so a pair never changes: BTC in ETH is always
        // 17000 / 1250 = "13.60000000". The real service reports live rates.
        rate.addProperty("5. Exchange Rate", String.format(Locale.US, "%.8f", price(from) / price(to)));
        rate.addProperty("6. Last Refreshed", format.format(new Date()));
        rate.addProperty("7. Time Zone", "UTC");
        JsonObject reply = new JsonObject();
        reply.add("Realtime Currency Exchange Rate", rate);
        return reply;
    }

    private static Double price(String code) {
        for (String[] currency : CURRENCIES) {
            if (currency[0].equalsIgnoreCase(code)) {
                return Double.parseDouble(currency[2]);
            }
        }
        return null;
    }

    private static String name(String code) {
        for (String[] currency : CURRENCIES) {
            if (currency[0].equalsIgnoreCase(code)) {
                return currency[1];
            }
        }
        return null;
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Error Message", message);
        return reply;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    values.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
