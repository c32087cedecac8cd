// Stand-in for the Yahoo and Google feeds the app reads (quotes, search, charts, chart images,
// news), which can't be reached here. A JDK HTTP server on the loopback answers from the small
// table below, computing each reply from the request. install() starts it once per JVM and sends
// every https URL the app opens to it, with the same path and query; the app's code is unchanged.
package feed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers the app's feed requests: answer() splits each request into path and query and hands them
 * to one builder per endpoint. Quotes, chart data, chart images and company rows are all worked
 * out from the fixed STOCKS and RATES rows, and a pair of six-letter currency codes is priced from
 * the two per-dollar rates. News items come from NEWS, matched by tag. Unlike the live feeds,
 * prices never move and every chart is a made-up wave around the current price. install() starts
 * the server only once, because the feed.port property is set after the first run.
 */
public final class FeedServer {
    // symbol; exchange; exchange shown; name; price; previous close; volume; EPS; P/E; beta; market cap
    private static final String[] STOCKS = {
        "AAPL;NMS;NASDAQ;Apple Inc.;195.50;192.25;54000000;6.42;30.45;1.25;3010000000000",
        "MSFT;NMS;NASDAQ;Microsoft Corporation;410.20;415.80;21000000;11.80;34.76;0.90;3050000000000",
        "GOOG;NMS;NASDAQ;Alphabet Inc.;140.10;138.60;25000000;5.80;24.16;1.05;1750000000000",
        "IBM;NYQ;NYSE;International Business Machines;160.00;160.00;4000000;8.14;19.66;0.70;146000000000",
        "BRK.B;NYQ;NYSE;Berkshire Hathaway Inc.;410.00;408.00;3500000;18.40;22.28;0.85;885000000000",
        "TSLA;NMS;NASDAQ;Tesla, Inc.;250.00;260.00;98000000;3.10;80.65;2.30;795000000000",
        "AMZN;NMS;NASDAQ;Amazon.com, Inc.;150.00;147.00;42000000;2.90;51.72;1.15;1560000000000",
        "^DJI;DJI;Dow Jones;Dow Jones Industrial Average;38000.00;37900.00;300000000;;;;",
        "^IXIC;NIM;Nasdaq GIDS;NASDAQ Composite;15000.00;15100.00;5000000000;;;;",
        "^GSPC;SNP;SNP;S&P 500;4800.00;4780.00;2000000000;;;;",
        "^FTSE;FGI;FTSE Index;FTSE 100;7700.00;7650.00;600000000;;;;",
        "^N225;OSA;Osaka;Nikkei 225;33000.00;33200.00;100000000;;;;",
        "^HSI;HKG;HKSE;HANG SENG INDEX;16500.00;16400.00;2000000000;;;;",
        "000001.SS;SHH;Shanghai;SSE Composite Index;2950.00;2940.00;300000000;;;;",
    };
    // units of each currency per US dollar
    private static final String[] RATES = {
        "USD;1", "EUR;0.92", "JPY;148.5", "GBP;0.79", "CNY;7.18", "TWD;31.2", "HKD;7.82", "AUD;1.52",
        "CAD;1.35", "CHF;0.88", "KRW;1320", "SGD;1.34", "INR;83.1", "NZD;1.63", "THB;35.6", "MXN;17.1",
    };
    // tags (symbols, currencies, "world"); title; date
    private static final String[] NEWS = {
        "AAPL;Apple unveils new iPhone line-up;Mon, 08 Jan 2024 14:00:00 GMT",
        "AAPL;Apple shares rise after earnings;Fri, 05 Jan 2024 21:00:00 GMT",
        "MSFT;Microsoft expands cloud business;Tue, 09 Jan 2024 13:00:00 GMT",
        "USD world;Dollar steadies as markets await Fed;Wed, 10 Jan 2024 09:00:00 GMT",
        "EUR;Euro slips against the dollar;Wed, 10 Jan 2024 08:00:00 GMT",
        "JPY;Yen weakens on rate outlook;Tue, 09 Jan 2024 07:00:00 GMT",
        "world;Global stocks mixed in early trading;Wed, 10 Jan 2024 06:00:00 GMT",
    };
    private static final long TIME = 1704920400L; // the quotes' market time: 2024-01-10 21:00 UTC

    private FeedServer() {
    }

    // Starts the server once per JVM and sends the app's https URLs to it.
    public static synchronized void install() throws IOException {
        if (System.getProperty("feed.port") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", FeedServer::answer);
        server.start();
        System.setProperty("feed.port", String.valueOf(server.getAddress().getPort()));
        // Only https gets redirected here, while every other protocol gets null and keeps the
        // JDK's default handler. The JDK accepts this factory only once per JVM, so the feed.port
        // check above is what lets install() be called more than once.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String file = url.getFile().replace("^", "%5E").replace(" ", "%20");
                return new URL("http://127.0.0.1:" + System.getProperty("feed.port") + file).openConnection();
            }
        });
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        byte[] body;
        String type = "application/json";
        int status = 200;
        if (path.equals("/v7/finance/quote")) {
            body = quotes(query.get("symbols")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/v1/finance/search")) {
            body = search(query.get("q")).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/v8/finance/chart/")) {
            double[] series = series(path.substring("/v8/finance/chart/".length()), query.get("range"));
            status = series == null ? 404 : 200;
            body = chart(series).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/finance/getchart")) {
            double[] series = series(query.get("q"), query.get("p"));
            status = series == null ? 404 : 200;
            type = "image/png";
            body = series == null ? new byte[0] : png(series);
        } else if (path.equals("/news")) {
            type = "application/rss+xml";
            body = rss(query.get("q")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/finance/info")) {
            body = googleQuotes(query.get("q")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/finance") && query.containsKey("cid")) {
            body = companyRows(query.get("cid")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/finance")) {
            body = cids(query.get("q")).getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String[] stock(String symbol) {
        for (String row : STOCKS) {
            String[] fields = row.split(";", -1);
            if (fields[0].equalsIgnoreCase(symbol)) {
                return fields;
            }
        }
        return null;
    }

    private static Double perUsd(String code) {
        for (String row : RATES) {
            if (row.startsWith(code + ";")) {
                return Double.valueOf(row.substring(4));
            }
        }
        return null;
    }

    private static String number(double value) {
        return String.format(Locale.US, "%.4f", value);
    }

    // "EURJPY=X": yen per euro, from the per-dollar table
    private static Double crossRate(String pair) {
        String codes = pair.endsWith("=X") ? pair.substring(0, pair.length() - 2) : pair;
        if (codes.length() != 6) {
            return null;
        }
        Double base = perUsd(codes.substring(0, 3));
        Double quote = perUsd(codes.substring(3));
        return base == null || quote == null ? null : quote / base;
    }

    private static String quotes(String symbols) {
        List<String> result = new ArrayList<>();
        for (String symbol : (symbols == null ? "" : symbols).split(",")) {
            String[] s = stock(symbol);
            Double rate = crossRate(symbol);
            if (s != null) {
                double price = Double.parseDouble(s[4]);
                double close = Double.parseDouble(s[5]);
                StringBuilder q = new StringBuilder("{\"symbol\":\"" + s[0] + "\",\"exchange\":\"" + s[1]
                        + "\",\"shortName\":\"" + s[3] + "\",\"regularMarketPrice\":" + s[4]
                        + ",\"regularMarketPreviousClose\":" + s[5]
                        + ",\"regularMarketChange\":" + number(price - close)
                        + ",\"regularMarketChangePercent\":" + number((price - close) * 100 / close)
                        + ",\"regularMarketTime\":" + TIME + ",\"regularMarketOpen\":" + s[5]
                        + ",\"regularMarketDayLow\":" + number(Math.min(price, close) * 0.99)
                        + ",\"regularMarketDayHigh\":" + number(Math.max(price, close) * 1.01)
                        + ",\"fiftyTwoWeekLow\":" + number(price * 0.8) + ",\"fiftyTwoWeekHigh\":" + number(price * 1.2)
                        + ",\"regularMarketVolume\":" + s[6]);
                String[] optional = {"epsTrailingTwelveMonths", "trailingPE", "beta", "marketCap"};
                for (int i = 0; i < optional.length; i++) {
                    if (!s[7 + i].isEmpty()) {
                        q.append(",\"").append(optional[i]).append("\":").append(s[7 + i]);
                    }
                }
                result.add(q.append("}").toString());
            } else if (rate != null) {
                result.add("{\"symbol\":\"" + symbol + "\",\"regularMarketPrice\":" + number(rate)
                        + ",\"regularMarketTime\":" + TIME + "}");
            }
        }
        return "{\"quoteResponse\":{\"result\":[" + String.join(",", result) + "],\"error\":null}}";
    }

    private static String search(String text) {
        List<String> result = new ArrayList<>();
        String q = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (String row : STOCKS) {
            String[] s = row.split(";", -1);
            if (!q.isEmpty() && (s[0].toLowerCase(Locale.ROOT).contains(q) || s[3].toLowerCase(Locale.ROOT).contains(q))) {
                result.add("{\"symbol\":\"" + s[0] + "\",\"shortname\":\"" + s[3] + "\",\"exchange\":\"" + s[1]
                        + "\",\"exchDisp\":\"" + s[2] + "\"}");
            }
        }
        return "{\"quotes\":[" + String.join(",", result) + "]}";
    }

    // a close a point, ending at the price; its length follows the range
    private static double[] series(String symbol, String range) {
        String[] s = stock(symbol);
        Double price = s != null ? Double.valueOf(s[4]) : crossRate(symbol);
        if (price == null) {
            return null;
        }
        int points;
        switch (range == null ? "" : range.toLowerCase(Locale.ROOT)) {
            case "5d": case "6d": points = 5; break;
            case "1mo": case "1m": points = 22; break;
            case "3mo": points = 13; break;
            case "6mo": case "6m": points = 26; break;
            case "1y": points = 52; break;
            case "3y": points = 36; break;
            case "5y": points = 60; break;
            default: points = 30; break;
        }
        double[] closes = new double[points];
        for (int i = 0; i < points; i++) {
            // The live chart feed sends real history, but here each close is a ±2% sine wave
            // ending at the price. For example, with 5 points the values are price*(1+0.02*sin(k))
            // for k = -4..0, so the last one is exactly the price.
            closes[i] = price * (1 + 0.02 * Math.sin(i - points + 1));
        }
        return closes;
    }

    private static String chart(double[] closes) {
        if (closes == null) {
            return "{\"chart\":{\"result\":null,\"error\":{\"code\":\"Not Found\"}}}";
        }
        List<String> times = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < closes.length; i++) {
            times.add(String.valueOf(TIME - (closes.length - 1 - i) * 86400L));
            values.add(number(closes[i]));
        }
        return "{\"chart\":{\"result\":[{\"timestamp\":[" + String.join(",", times)
                + "],\"indicators\":{\"quote\":[{\"close\":[" + String.join(",", values) + "]}]}}],\"error\":null}}";
    }

    private static byte[] png(double[] closes) throws IOException {
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 200);
        g.setColor(Color.BLUE);
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (double c : closes) {
            min = Math.min(min, c);
            max = Math.max(max, c);
        }
        for (int i = 1; i < closes.length; i++) {
            g.drawLine((i - 1) * 400 / closes.length, (int) (190 - (closes[i - 1] - min) * 180 / (max - min)),
                    i * 400 / closes.length, (int) (190 - (closes[i] - min) * 180 / (max - min)));
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String rss(String text) {
        StringBuilder items = new StringBuilder();
        String q = text == null ? "" : text.toUpperCase(Locale.ROOT);
        for (String row : NEWS) {
            String[] n = row.split(";");
            if (!q.isEmpty() && (" " + n[0].toUpperCase(Locale.ROOT) + " ").contains(" " + q + " ")) {
                items.append("<item><title>").append(n[1]).append("</title><link>https://news.example.com/")
                        .append(n[1].toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"))
                        .append("</link><pubDate>").append(n[2]).append("</pubDate><description>").append(n[1])
                        .append("</description></item>");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>" + text
                + "</title>" + items + "</channel></rss>";
    }

    // "EXCHANGE:SYMBOL" (Google writes "-" for "^" and ".DJI" for the Dow)
    private static String[] googleStock(String id) {
        String symbol = id.substring(id.indexOf(':') + 1).replace("-", "^");
        return stock(symbol.equals(".DJI") ? "^DJI" : symbol);
    }

    private static String googleQuote(String[] s, String id) {
        double price = Double.parseDouble(s[4]);
        double change = price - Double.parseDouble(s[5]);
        // Every quote gets the same fixed last-trade time text, whatever the symbol, and the
        // change carries a "+" only when it is above zero.
        return "{\"id\":\"" + id + "\",\"t\":\"" + s[0] + "\",\"e\":\"" + s[1] + "\",\"l\":\"" + s[4]
                + "\",\"c\":\"" + (change > 0 ? "+" : "") + String.format(Locale.US, "%.2f", change)
                + "\",\"cp\":\"" + String.format(Locale.US, "%.2f", change * 100 / Double.parseDouble(s[5]))
                + "\",\"lt\":\"Jan 10, 4:00PM EST\"}";
    }

    private static String googleQuotes(String ids) {
        List<String> result = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            String[] s = googleStock(id);
            if (s != null) {
                result.add(googleQuote(s, id));
            }
        }
        return "// [" + String.join(",", result) + "]";
    }

    // the company id of a stock is its row in the table
    private static String cids(String ids) {
        List<String> result = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            String[] s = googleStock(id);
            if (s != null) {
                result.add("{\"id\":\"" + stockRow(s[0]) + "\"}");
            }
        }
        return "{\"searchresults\":[" + String.join(",", result) + "]}";
    }

    private static int stockRow(String symbol) {
        for (int i = 0; i < STOCKS.length; i++) {
            if (STOCKS[i].startsWith(symbol + ";")) {
                return i;
            }
        }
        return -1;
    }

    private static String companyRows(String cids) {
        List<String> rows = new ArrayList<>();
        for (String cid : cids.split(",")) {
            if (cid.matches("\\d+") && Integer.parseInt(cid) < STOCKS.length) {
                String[] s = STOCKS[Integer.parseInt(cid)].split(";", -1);
                double change = Double.parseDouble(s[4]) - Double.parseDouble(s[5]);
                rows.add("{\"values\":[\"" + cid + "\",\"" + s[3] + "\",\"" + s[1] + "\",\"" + s[0] + "\",\"" + s[4]
                        + "\",\"USD\",\"" + String.format(Locale.US, "%+.2f", change) + "\",\""
                        + String.format(Locale.US, "%.2f", change * 100 / Double.parseDouble(s[5])) + "\"]}");
            }
        }
        return "{\"company\":{\"related\":{\"rows\":[" + String.join(",", rows) + "]}}}";
    }
}
