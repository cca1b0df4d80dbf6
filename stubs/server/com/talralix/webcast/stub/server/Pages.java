package com.talralix.webcast.stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talralix.webcast.stub.server.BackendServer.Reply;
import com.talralix.webcast.stub.server.BackendServer.Req;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The stand-in's web pages shown in the app's web view: login, profile, package forms, help and other pages. */
final class Pages {
    private static final String[] DEVICE_FIELDS = {"redirectAction", "deviceid", "deviceUUID", "deviceModel", "deviceOs"};
    private final Store st;

    Pages(Store st) {
        this.st = st;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    private static String form(Req r, String action, String fields, String button) {
        StringBuilder f = new StringBuilder("<form method=\"get\" action=\"" + Store.SITE + action + "\">");
        for (String k : DEVICE_FIELDS) {
            if (r.has(k)) {
                f.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.get(k))).append("\">");
            }
        }
        return f.append(fields).append("<p><input type=\"submit\" value=\"").append(button).append("\"></p></form>").toString();
    }

    private static String field(String label, String name, String type, String value) {
        return "<p><label>" + label + " <input type=\"" + type + "\" name=\"" + name + "\" value=\"" + esc(value) + "\"></label></p>";
    }

    private static Reply ok(String title, String body) {
        return Reply.html(200, page(title, body));
    }

    Reply handle(Req r) {
        ObjectNode p = st.profile(r.device);
        String deviceQuery = "?deviceid=" + (r.device == null ? "-1" : r.device);
        switch (r.name) {
            case "startloginflow2":
            case "login":
                if (r.has("mobileNo")) {
                    String mobile = r.get("mobileNo").trim();
                    if (!mobile.matches("\\+?\\d{6,15}")) {
                        return login(r, "Please enter your mobile number (digits only).");
                    }
                    ObjectNode n = st.login(mobile, r.get("name").trim(), r.get("email").trim(), r.get("deviceUUID"),
                            r.get("deviceModel"), r.get("deviceOs"));
                    return Reply.redirect(Store.SITE + "LoginComplete?profileId=" + n.get("profileId").asInt()
                            + "&deviceid=" + n.get("deviceid").asText() + "&mobileNo=" + enc(mobile)
                            + "&name=" + enc(n.get("name").asText()) + "&email=" + enc(n.get("email").asText())
                            + "&image=" + enc("https://www.webcast.example/images/profile-" + n.get("profileId").asInt() + ".png")
                            + "&get_involved_id=" + n.get("get_involved_id").asInt());
                }
                if (p == null) {
                    return login(r, null);
                }
                return r.get("redirectAction").equalsIgnoreCase("Feedback") ? feedback(r) : profile(p);
            case "logincomplete":
                return ok("Logged in", "<p>Welcome, " + esc(r.get("name")) + ". You are logged in.</p>");
            case "addscratchcard":
                String refused = !r.has("scratchCode") ? ""
                        : r.get("scratchCode").trim().isEmpty() ? "<p><b>Please enter a scratch code.</b></p>"
                        : "<p><b>The code " + esc(r.get("scratchCode").trim()) + " is not valid. No package was added.</b></p>";
                return ok("Add Package", refused + (p == null ? "<p>Log in first to add a package to this device.</p>"
                        + link(Store.SITE + "startLoginFlow2" + deviceQuery, "Log in") : "")
                        + form(r, "AddScratchCard", field("Scratch code", "scratchCode", "text", ""), "Add package"));
            case "transferpackage":
                refused = !r.has("transferKey") ? "" : "<p><b>No package can be transferred with this key.</b></p>";
                return ok("Transfer Package", refused + "<p>Move a package from your old device to this one.</p>"
                        + form(r, "TransferPackage", field("Mobile number of the old device", "mobileNo", "tel", "")
                        + field("Transfer key", "transferKey", "text", ""), "Transfer"));
            case "help":
                JsonNode help = st.pages.path(r.get("fn"));
                if (r.get("fn").isEmpty()) {
                    return ok("Help", "<p>Choose a topic.</p>" + link(Store.SITE + "Help?fn=privacyPolicy.html", "Privacy Policy")
                            + link(Store.SITE + "Help?fn=termsConditions.html", "Terms and Conditions")
                            + link(Store.SITE + "Help?fn=aboutUs.html", "About Us") + link(Store.SITE + "Feedback", "Feedback"));
                }
                return help.isMissingNode() ? null : ok(help.path("title").asText(), help.path("body").asText());
            case "page":
                JsonNode page = st.pages.path(r.get("name"));
                return page.isMissingNode() ? null : ok(page.path("title").asText(), page.path("body").asText());
            case "feedback":
                return feedback(r);
            case "logoff2":
                return ok("Logged out", "<p>You have been logged out of this device.</p>");
            case "studykit":
                ObjectNode s = st.satsang(r.get("id").matches("\\d+") ? Integer.parseInt(r.get("id")) : -1);
                return s == null || !s.has("_kit") ? null
                        : ok("Self-study kit: " + s.path("WebcastAppEventName").asText(), s.path("_kit").asText());
            case "packages":
                StringBuilder b = new StringBuilder();
                for (JsonNode k : st.packages) {
                    b.append("<h2>").append(esc(k.path("ProductTitle").asText())).append("</h2><p>")
                            .append(esc(k.path("ProductDescription").asText())).append("</p>");
                }
                return ok("Packages", b + "<p>Buy a package from the Purchase item of the app's menu"
                        + (p == null ? " after logging in.</p>" + link(Store.SITE + "startLoginFlow2" + deviceQuery, "Log in") : ".</p>"));
            default:
                return null;
        }
    }

    private Reply login(Req r, String error) {
        return ok("Login", (error == null ? "" : "<p><b>" + esc(error) + "</b></p>")
                + "<p>Log in with your mobile number to use your packages on this device.</p>"
                + form(r, "startLoginFlow2", field("Mobile number", "mobileNo", "tel", r.get("mobileNo"))
                + field("Name", "name", "text", r.get("name")) + field("E-mail", "email", "email", r.get("email")), "Log in"));
    }

    private Reply feedback(Req r) {
        if (r.has("message")) {
            return ok("Feedback", "<p>Thank you for your feedback.</p>");
        }
        return ok("Feedback", form(r, "Feedback", field("Your message", "message", "text", ""), "Send"));
    }

    private Reply profile(ObjectNode p) {
        StringBuilder b = new StringBuilder("<p>Name: " + esc(p.path("name").asText()) + "</p><p>Mobile number: "
                + esc(p.path("mobileNo").asText()) + "</p><p>E-mail: " + esc(p.path("email").asText()) + "</p><p>Device id: "
                + esc(p.path("deviceid").asText()) + "</p><h2>Packages</h2>");
        for (JsonNode c : p.withArray("codes")) {
            JsonNode k = st.pack(c.path("package").asText());
            b.append("<p>").append(esc(k == null ? c.path("package").asText() : k.path("ProductTitle").asText())).append(" (")
                    .append(esc(c.path("code").asText())).append("): ").append(Store.isActive(c) ? "active until " : "expired on ")
                    .append(c.path("until").asText()).append("</p>");
        }
        if (p.withArray("codes").isEmpty()) {
            b.append("<p>No package yet.</p>");
        }
        String q = "?deviceid=" + p.path("deviceid").asText();
        return ok("My Profile", b + link(Store.SITE + "AddScratchCard" + q, "Add Package")
                + link(Store.SITE + "TransferPackage" + q, "Transfer Package") + link(Store.SITE + "Packages" + q, "Packages"));
    }
}
