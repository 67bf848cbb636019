/*
 * Part of the replacement backend (see Backend.java): what the app loads by URL rather than as API. The web
 * pages (the single-page app under static/yxt/, reset-password, invite, privacy, registration, the SS tool and
 * the payment stand-in page) are each a minimal HTML page, since the app's WebViews only need a page to load;
 * images under static/ (the login logo) and the captcha are small PNGs drawn here (no fonts needed); uploaded
 * files are served back under files/.
 */
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.imageio.ImageIO;

class WebApi {
    /** Segments a..g of each digit, as bits 0..6. */
    private static final int[] DIGITS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
    private static final Random RANDOM = new Random();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final Api api;

    WebApi(Api api) {
        this.api = api;
        api.open.put("static/*", (r, u) -> {
            if (r.path.endsWith(".png")) {
                return new Api.Reply(200, "image/png", logo());
            }
            String appType = r.query.get("appType");
            if ("resetpassword".equals(appType)) {
                return page("重置密码", "<h1>重置密码</h1><p>请联系学校管理员重置您的密码。</p>");
            }
            return page(appType != null ? appType : r.path, "<p>" + escape(r.path) + "</p>"
                    + (appType != null ? "<p>appType=" + escape(appType) + "</p>" : ""));
        });
        api.open.put("app/privacy.html", (r, u) -> page("隐私政策",
                "<h1>隐私政策</h1><p>本应用仅为提供学习服务收集账号、班级和学习记录等必要信息，不会向第三方出售您的个人信息。</p>"));
        api.open.put("register", (r, u) -> page("注册", "<h1>注册</h1><p>请使用手机号注册账号。</p>"));
        api.open.put("smalltool/susuan/index.html", (r, u) -> page("速算", "<h1>速算</h1><p>口算练习，限时作答。</p>"));
        api.open.put("briretix_mall/pay/mweb.html", (r, u) -> page("支付",
                "<p>支付服务未开通，订单 " + escape(String.valueOf(r.query.get("requestid"))) + " 未支付。</p>"));
        api.open.put("files/*", (r, u) -> {
            byte[] bytes = api.uploads.get(r.path.substring("files/".length()));
            if (bytes == null) {
                return Api.Reply.json(404, "{\"code\":404,\"obj\":null}");
            }
            String type = r.path.endsWith(".jpg") ? "image/jpeg" : r.path.endsWith(".zip") ? "application/zip"
                    : "application/octet-stream";
            return new Api.Reply(200, type, bytes);
        });
    }

    private static Api.Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + body + "</body></html>";
        return new Api.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A captcha image of the digits of text, drawn as seven-segment figures with some noise. */
    static byte[] captcha(String text) {
        BufferedImage img = new BufferedImage(24 * text.length() + 16, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf2f4f8));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        for (int k = 0; k < 6; k++) {
            g.setColor(new Color(RANDOM.nextInt(0xffffff)));
            g.drawLine(RANDOM.nextInt(img.getWidth()), RANDOM.nextInt(40), RANDOM.nextInt(img.getWidth()), RANDOM.nextInt(40));
        }
        g.setStroke(new BasicStroke(3));
        g.setColor(new Color(0x2a4d8f));
        for (int k = 0; k < text.length(); k++) {
            int x = 10 + 24 * k, y = 8 + RANDOM.nextInt(4), w = 14, h = 12;
            int bits = DIGITS[text.charAt(k) - '0'];
            int[][] segments = {{x, y, x + w, y}, {x + w, y, x + w, y + h}, {x + w, y + h, x + w, y + 2 * h},
                    {x, y + 2 * h, x + w, y + 2 * h}, {x, y + h, x, y + 2 * h}, {x, y, x, y + h}, {x, y + h, x + w, y + h}};
            for (int s = 0; s < 7; s++) {
                if ((bits & (1 << s)) != 0) {
                    g.drawLine(segments[s][0], segments[s][1], segments[s][2], segments[s][3]);
                }
            }
        }
        g.dispose();
        return png(img);
    }

    /** The login logo: a blue tile with an open book. */
    static byte[] logo() {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2a7de1));
        g.fillRoundRect(0, 0, 96, 96, 24, 24);
        g.setColor(Color.WHITE);
        g.fillPolygon(new int[] {18, 46, 46, 18}, new int[] {28, 34, 74, 68}, 4);
        g.fillPolygon(new int[] {50, 78, 78, 50}, new int[] {34, 28, 68, 74}, 4);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
