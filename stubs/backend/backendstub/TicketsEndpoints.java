/*
 * Stand-in for the shop backend (see StubBackend): the ticket endpoints. Ticket sync, template
 * download, claim, return-trip activation and receipts, over the purchases of the calling customer
 * (token) or of an anonymous buyer (query parameter anonymous_id).
 *
 * Data model: a customer's purchases are the array "purchases" of the customer record; an
 * anonymous buyer's live here by anonymous id. Get either with purchases(...) (the buy endpoint
 * adds to it). A purchase is one ticket: purchase_id, customer_code, title, product_id, begin/end
 * (epoch ms), purchase_datetime, and optionally return_trip (bool) with return_trip_activated_at,
 * claimable, trip (name of the trip it belongs to). Earlier purchases and credits come from
 * data/purchases.json, with times relative to now (begin_hours/end_hours).
 */
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.imageio.ImageIO;

import backendstub.StubBackend.Request;
import backendstub.StubBackend.Response;
import de.rendavia.mticket.crypto.SymmetricKeyDecryption;

public class TicketsEndpoints implements StubBackend.Endpoints {
    private static final long HOUR = 3600_000L;
    private static final Map<String, JsonArray> ANONYMOUS = new HashMap<>();
    private static JsonArray sSeededFor;

    private final KeyPair signingKey;

    public TicketsEndpoints() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        signingKey = generator.generateKeyPair();
    }

    /**
     * The live purchases of the customer, or of the anonymous buyer when customer is null (null
     * when there is neither).
     */
    public static synchronized JsonArray purchases(StubBackend backend, JsonObject customer, String anonymousId) {
        if (sSeededFor != backend.customers()) {
            // The stand-in was reset: anonymous purchases are forgotten, earlier purchases seeded anew.
            sSeededFor = backend.customers();
            ANONYMOUS.clear();
            JsonObject seed = StubBackend.data("purchases.json").getAsJsonObject();
            long now = System.currentTimeMillis();
            for (JsonElement element : backend.customers()) {
                JsonObject record = element.getAsJsonObject();
                JsonArray purchases = new JsonArray();
                JsonElement earlier = seed.getAsJsonObject("purchases").get(record.get("id").getAsString());
                if (earlier != null) {
                    for (JsonElement p : earlier.getAsJsonArray()) {
                        JsonObject purchase = p.getAsJsonObject().deepCopy();
                        purchase.addProperty("begin", now + purchase.remove("begin_hours").getAsLong() * HOUR);
                        purchase.addProperty("end", now + purchase.remove("end_hours").getAsLong() * HOUR);
                        purchase.addProperty("purchase_datetime", purchase.get("begin").getAsLong() - HOUR);
                        purchases.add(purchase);
                    }
                }
                if (record.has("purchases")) {
                    purchases.addAll(record.getAsJsonArray("purchases"));
                }
                record.add("purchases", purchases);
                JsonElement credits = seed.getAsJsonObject("credits").get(record.get("id").getAsString());
                record.add("credits", credits != null ? credits.deepCopy() : new JsonArray());
            }
        }
        if (customer != null) {
            return customer.getAsJsonArray("purchases");
        }
        if (anonymousId == null) {
            return null;
        }
        return ANONYMOUS.computeIfAbsent(anonymousId, id -> new JsonArray());
    }

    private static JsonArray purchasesOf(StubBackend backend, Request request) {
        return purchases(backend, request.customer, request.query("anonymous_id"));
    }

    private static JsonObject find(JsonArray purchases, String purchaseId) {
        if (purchases != null) {
            for (JsonElement element : purchases) {
                if (element.getAsJsonObject().get("purchase_id").getAsString().equals(purchaseId)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean is(JsonObject purchase, String flag) {
        return purchase.has(flag) && purchase.get(flag).getAsBoolean();
    }

    @Override
    public void register(StubBackend backend) {
        backend.route("GET", "tickets", request -> sync(backend, request));
        backend.route("GET", "tickets/{id}", request -> {
            JsonObject purchase = find(purchasesOf(backend, request), request.pathParams.get("id"));
            return purchase == null ? Response.error(404, "Unknown ticket") : Response.json(ticket(purchase));
        });
        backend.customerRoute("POST", "tickets/{id}/claim", request -> {
            JsonObject purchase = find(purchasesOf(backend, request), request.pathParams.get("id"));
            if (purchase == null || !is(purchase, "claimable")) {
                return Response.error(409, "This ticket cannot be claimed");
            }
            purchase.addProperty("claimable", false);
            JsonObject answer = new JsonObject();
            answer.addProperty("message", purchase.get("purchase_id").getAsString());
            return Response.json(answer);
        });
        backend.route("POST", "tickets/{id}/return-trip", request -> {
            JsonObject purchase = find(purchasesOf(backend, request), request.pathParams.get("id"));
            long now = System.currentTimeMillis();
            if (purchase == null || !is(purchase, "return_trip") || purchase.has("return_trip_activated_at")
                    || now < purchase.get("begin").getAsLong() || now >= purchase.get("end").getAsLong()) {
                return Response.error(409, "The return trip cannot be activated");
            }
            purchase.addProperty("return_trip_activated_at", now);
            return Response.json(meta(purchase, now, request.customer == null));
        });
        backend.route("POST", "receipt", request -> receipt(backend, request));
        backend.route("GET", "receipts/{file}", request -> {
            String id = request.pathParams.get("file").replace(".pdf", "");
            if (find(purchasesOf(backend, request), id) == null) {
                return Response.error(404, "Unknown purchase");
            }
            return new Response(200, "application/pdf", pdf("Receipt " + id));
        });
    }

    private Response sync(StubBackend backend, Request request) throws Exception {
        JsonArray purchases = purchasesOf(backend, request);
        if (purchases == null) {
            return Response.error(401, "Not logged in");
        }
        long now = System.currentTimeMillis();
        JsonArray tickets = new JsonArray();
        Map<String, JsonObject> trips = new LinkedHashMap<>();
        for (JsonElement element : purchases) {
            JsonObject purchase = element.getAsJsonObject();
            tickets.add(meta(purchase, now, request.customer == null));
            if (purchase.has("trip")) {
                JsonObject trip = trips.computeIfAbsent(purchase.get("trip").getAsString(), name -> {
                    JsonObject t = new JsonObject();
                    t.addProperty("name", name);
                    t.addProperty("valid_from", Long.MAX_VALUE);
                    t.addProperty("valid_to", Long.MIN_VALUE);
                    t.add("tickets", new JsonArray());
                    return t;
                });
                trip.addProperty("valid_from", Math.min(trip.get("valid_from").getAsLong(), purchase.get("begin").getAsLong()));
                trip.addProperty("valid_to", Math.max(trip.get("valid_to").getAsLong(), purchase.get("end").getAsLong()));
                trip.getAsJsonArray("tickets").add(purchase.get("purchase_id"));
            }
        }
        JsonArray tripList = new JsonArray();
        for (JsonObject trip : trips.values()) {
            int count = trip.getAsJsonArray("tickets").size();
            trip.addProperty("description", count + (count == 1 ? " ticket" : " tickets"));
            trip.addProperty("validity_text", trip.get("valid_to").getAsLong() > now ? "valid" : "expired");
            tripList.add(trip);
        }
        JsonObject answer = new JsonObject();
        answer.add("tickets", tickets);
        answer.add("trips", tripList);
        answer.add("credits", request.customer != null ? request.customer.getAsJsonArray("credits") : new JsonArray());
        answer.addProperty("color_file", colorFile(now));
        return Response.json(answer);
    }

    /** The ticket meta of a purchase, its state taken from its validity at now. */
    private static JsonObject meta(JsonObject purchase, long now, boolean anonymous) {
        String id = purchase.get("purchase_id").getAsString();
        long begin = purchase.get("begin").getAsLong();
        long end = purchase.get("end").getAsLong();
        JsonObject meta = new JsonObject();
        meta.addProperty("purchase_id", id);
        meta.add("customer_code", purchase.get("customer_code"));
        meta.add("title", purchase.get("title"));
        meta.addProperty("validity_begin", begin);
        meta.addProperty("validity_end", end);
        meta.addProperty("purchase_datetime", purchase.has("purchase_datetime") ? purchase.get("purchase_datetime").getAsLong() : begin);
        meta.addProperty("anonymous", anonymous);
        meta.addProperty("state", now < begin ? "upcoming" : now < end ? "valid" : "expired");
        JsonArray actions = new JsonArray();
        if (purchase.has("product_id")) {
            JsonObject rebuy = new JsonObject();
            rebuy.addProperty("type", "rebuy");
            rebuy.addProperty("label", "Buy again");
            rebuy.add("product_id", purchase.get("product_id"));
            actions.add(rebuy);
        }
        if (is(purchase, "claimable")) {
            JsonObject claim = new JsonObject();
            claim.addProperty("type", "claim");
            claim.addProperty("label", "Tap to claim");
            claim.addProperty("api_endpoint", "tickets/" + id + "/claim");
            actions.add(claim);
        }
        meta.add("actions", actions);
        if (is(purchase, "return_trip")) {
            JsonObject returnTrip = new JsonObject();
            returnTrip.addProperty("button_text", "Activate return trip");
            returnTrip.addProperty("api_endpoint", "tickets/" + id + "/return-trip");
            if (purchase.has("return_trip_activated_at")) {
                returnTrip.add("activated_at", purchase.get("return_trip_activated_at"));
            }
            JsonObject activation = new JsonObject();
            activation.add("return_trip", returnTrip);
            meta.add("activation", activation);
        }
        return meta;
    }

    /** The downloadable ticket: template, barcode and the signatures over meta and template. */
    private JsonObject ticket(JsonObject purchase) throws GeneralSecurityException, IOException {
        String id = purchase.get("purchase_id").getAsString();
        String aztec = id + ":" + purchase.get("customer_code").getAsString();
        JsonObject header = new JsonObject();
        header.add("title", purchase.get("title"));
        header.addProperty("subtitle", "Purchase " + id);
        header.addProperty("warn_time", 600);
        JsonObject images = new JsonObject();
        images.addProperty("aztec_barcode", Base64.getEncoder().encodeToString(barcode(aztec)));
        JsonArray pages = new JsonArray();
        pages.add("<html><body><h1>" + purchase.get("title").getAsString() + "</h1><p>Purchase " + id + "</p></body></html>");
        JsonObject content = new JsonObject();
        content.addProperty("type", "default");
        content.add("header", header);
        content.add("images", images);
        content.add("pages", pages);
        JsonObject template = new JsonObject();
        template.add("content", content);

        JsonObject ticket = new JsonObject();
        ticket.addProperty("purchase_id", id);
        ticket.add("template", template);
        ticket.addProperty("aztec_content", aztec);
        ticket.addProperty("certificate", Base64.getEncoder().encodeToString(signingKey.getPublic().getEncoded()));
        ticket.addProperty("meta_signature", sign(id + "|" + purchase.get("begin").getAsLong() + "|" + purchase.get("end").getAsLong()));
        ticket.addProperty("template_signature", sign(template.toString()));
        return ticket;
    }

    private String sign(String data) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signingKey.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * A stand-in for the barcode generator: a 2-colour PNG whose modules follow the content's
     * hash, not a readable Aztec code.
     */
    private static byte[] barcode(String content) throws IOException {
        int size = 21;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int hash = content.hashCode();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean dark = ((hash >>> ((x * 7 + y * 3) % 31)) & 1) == 1 || x == 0 || y == 0;
                image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The weekly ticket colours around now, gzipped and AES-encrypted (IV in front), base64. */
    private static String colorFile(long now) throws GeneralSecurityException, IOException {
        JsonArray colors = new JsonArray();
        String[] palette = {"#C62828", "#2E7D32", "#1565C0", "#F9A825"};
        Calendar cal = Calendar.getInstance(Locale.GERMAN);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTimeInMillis(now - 7 * 24 * HOUR);
        for (int i = 0; i < 3; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("year", cal.get(Calendar.YEAR));
            entry.addProperty("week", cal.get(Calendar.WEEK_OF_YEAR));
            entry.addProperty("color", palette[cal.get(Calendar.WEEK_OF_YEAR) % palette.length]);
            colors.add(entry);
            cal.add(Calendar.WEEK_OF_YEAR, 1);
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(colors.toString().getBytes(StandardCharsets.UTF_8));
        }
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SymmetricKeyDecryption.getAESKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(zipped.toByteArray());
        byte[] file = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, file, 0, iv.length);
        System.arraycopy(encrypted, 0, file, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(file);
    }

    /**
     * Receipts for purchases given with their customer code: mailed when the body has an e-mail
     * address (counted on the customer), else a URL of the PDF. An unknown purchase is refused.
     */
    private static Response receipt(StubBackend backend, Request request) {
        JsonObject body = request.json();
        JsonArray purchases = purchasesOf(backend, request);
        JsonArray receipts = new JsonArray();
        for (JsonElement element : body.getAsJsonArray("tickets")) {
            JsonObject asked = element.getAsJsonObject();
            JsonObject purchase = find(purchases, asked.get("purchase_id").getAsString());
            if (purchase == null || !asked.has("customer_code")
                    || !purchase.get("customer_code").getAsString().equals(asked.get("customer_code").getAsString())) {
                return Response.error(404, "Unknown purchase");
            }
            JsonObject receipt = new JsonObject();
            String id = purchase.get("purchase_id").getAsString();
            if (body.has("email") && !body.get("email").isJsonNull()) {
                String email = body.get("email").getAsString();
                if (request.customer != null) {
                    int sent = request.customer.has("receiptsSent") ? request.customer.get("receiptsSent").getAsInt() : 0;
                    request.customer.addProperty("receiptsSent", sent + 1);
                }
                receipt.addProperty("message", "The receipt for " + id + " was sent to " + email + ".");
            } else {
                receipt.addProperty("message", "Receipt " + id);
                receipt.addProperty("url", backend.url() + "receipts/" + id + ".pdf");
            }
            receipts.add(receipt);
        }
        JsonObject answer = new JsonObject();
        answer.add("receipts", receipts);
        return Response.json(answer);
    }

    /** A one-page PDF showing the text. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
