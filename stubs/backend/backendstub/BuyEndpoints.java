/*
 * Stand-in backend, buy area: cart price, the customer's payment methods and the buy request
 * (see StubBackend). Prices come from the catalogue's products (catalogue.json), vouchers and
 * payment methods from buy.json. A purchase is added where the ticket endpoints find it
 * (TicketsEndpoints.purchases: the customer's, or the anonymous buyer's by anonymous_id). A payment
 * with an additional step is paid on the payment provider's page, a billing stand-in (PAID_ON_PAGE).
 */
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class BuyEndpoints implements StubBackend.Endpoints {

    static final String CURRENCY = "EUR";
    /** Cart price request types: registered customer, anonymous purchaser, customer who just logged in. */
    static final int TYPE_REGISTERED = 1;
    static final int TYPE_ANONYMOUS = 2;

    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, JsonObject> vouchers = new LinkedHashMap<>();
    private final List<JsonObject> paymentMethods = new ArrayList<>();
    /** Stored payments per customer e-mail in buy.json, which a customer record starts with. */
    private final Map<String, JsonArray> storedPayments = new ConcurrentHashMap<>();
    /** Totals of the priced carts by transaction key, and the orders bought with them. */
    private final Map<String, BigDecimal> transactions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** Order numbers go on after the earlier purchases' (P-1001 in purchases.json), so ids stay unique. */
    /**
     * Transactions paid on the payment provider's page. The provider is a billing service, not
     * rebuilt: it answers unpaid, and only a test marks a transaction paid here.
     */
    public static final Set<String> PAID_ON_PAGE = ConcurrentHashMap.newKeySet();
    private final AtomicInteger purchaseNumber = new AtomicInteger(2000);

    private StubBackend backend;

    @Override
    public void register(StubBackend backend) {
        this.backend = backend;
        JsonArray catalogue;
        try {
            catalogue = StubBackend.data("catalogue.json").getAsJsonObject().getAsJsonArray("products");
        } catch (IllegalStateException noCatalogueYet) {
            catalogue = new JsonArray();
        }
        for (JsonElement product : catalogue) {
            products.put(id(product.getAsJsonObject().getAsJsonObject("identifier")), product.getAsJsonObject());
        }
        JsonObject data = StubBackend.data("buy.json").getAsJsonObject();
        for (JsonElement voucher : data.getAsJsonArray("vouchers")) {
            vouchers.put(voucher.getAsJsonObject().get("code").getAsString(), voucher.getAsJsonObject());
        }
        for (JsonElement method : data.getAsJsonArray("payment_methods")) {
            paymentMethods.add(method.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> stored : data.getAsJsonObject("stored_payments").entrySet()) {
            storedPayments.put(stored.getKey().toLowerCase(), stored.getValue().getAsJsonArray());
        }

        backend.route("POST", "cart/price", request -> StubBackend.Response.json(
                price(request.json(), request.customer, typeOf(request))));
        backend.route("POST", "buy", request -> StubBackend.Response.json(
                buy(request.json(), request.customer, request.query("anonymous_id"))));
        backend.customerRoute("GET", "payment/methods", request -> StubBackend.Response.json(
                paymentList(request.customer)));
        backend.customerRoute("POST", "payment/methods", request -> StubBackend.Response.json(
                addPayment(request.customer, request.json())));
        backend.customerRoute("DELETE", "payment/methods/{id}", request -> StubBackend.Response.json(
                removePayment(request.customer, request.pathParams.get("id"))));
        backend.customerRoute("PUT", "payment/methods/{id}/default", request -> StubBackend.Response.json(
                setDefaultPayment(request.customer, request.pathParams.get("id"))));
    }

    private static int typeOf(StubBackend.Request request) {
        String type = request.query("type");
        return type != null ? Integer.parseInt(type) : 0;
    }

    private static String id(JsonObject identifier) {
        return identifier != null && identifier.has("id") ? identifier.get("id").getAsString() : null;
    }

    private static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    // ---- cart price

    /**
     * Prices the cart: each product's price times its quantity, less the vouchers (a percentage of
     * the products it is for, or an amount off the total, never below zero). An unknown voucher
     * code is refused with an error at the voucher field.
     */
    JsonObject price(JsonObject body, JsonObject customer, int type) {
        boolean anonymous = customer == null || type == TYPE_ANONYMOUS;
        JsonObject cart = body.has("cart") ? body.getAsJsonObject("cart") : new JsonObject();
        JsonArray cartErrors = new JsonArray();
        JsonArray summaryErrors = new JsonArray();
        JsonArray pricedProducts = new JsonArray();
        JsonArray productFields = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        Map<String, BigDecimal> productTotals = new LinkedHashMap<>();

        for (JsonElement element : array(cart, "products")) {
            JsonObject product = element.getAsJsonObject().deepCopy();
            JsonObject catalogueProduct = products.get(id(product.getAsJsonObject("product")));
            if (product.get("guid") == null) {
                product.addProperty("guid", UUID.randomUUID().toString());
            }
            if (catalogueProduct == null || catalogueProduct.has("unsaleable") && catalogueProduct.get("unsaleable").getAsBoolean()) {
                cartErrors.add(error(null, null, "A product in the cart can no longer be bought."));
                continue;
            }
            int quantity = quantity(product);
            BigDecimal price = money(new BigDecimal(catalogueProduct.get("starting_price").getAsString())
                    .multiply(BigDecimal.valueOf(quantity)));
            product.addProperty("price", price);
            product.addProperty("currency", CURRENCY);
            product.addProperty("name", catalogueProduct.get("ticket_name").getAsString());
            product.addProperty("anonymous", catalogueProduct.has("anonymous") && catalogueProduct.get("anonymous").getAsBoolean());
            pricedProducts.add(product);
            String productId = id(product.getAsJsonObject("product"));
            productTotals.merge(productId, price, BigDecimal::add);
            total = total.add(price);
            productFields.add(field("summary_product", product.get("guid").getAsString(), "products",
                    (quantity > 1 ? quantity + " × " : "") + catalogueProduct.get("ticket_name").getAsString(),
                    content("price", price + " " + CURRENCY)));
            if (anonymous && !product.get("anonymous").getAsBoolean()) {
                cartErrors.add(error(null, null, catalogueProduct.get("ticket_name").getAsString()
                        + " can only be bought with a customer account."));
            }
        }

        JsonArray pricedVouchers = new JsonArray();
        JsonArray voucherFields = new JsonArray();
        BigDecimal discount = BigDecimal.ZERO;
        for (JsonElement element : array(cart, "vouchers")) {
            String code = element.getAsJsonObject().get("code").getAsString();
            JsonObject voucher = vouchers.get(code.toUpperCase());
            if (voucher == null) {
                summaryErrors.add(error("vouchers", "voucher", "The voucher code " + code + " is not valid."));
                continue;
            }
            BigDecimal off = voucherDiscount(voucher, productTotals, total.subtract(discount));
            discount = discount.add(off);
            JsonObject priced = new JsonObject();
            priced.addProperty("code", voucher.get("code").getAsString());
            JsonArray voucherProducts = new JsonArray();
            for (JsonElement productId : array(voucher, "products")) {
                JsonObject voucherProduct = new JsonObject();
                voucherProduct.add("product", products.containsKey(productId.getAsString())
                        ? products.get(productId.getAsString()).get("identifier") : identifier(productId.getAsString()));
                voucherProducts.add(voucherProduct);
            }
            priced.add("products", voucherProducts);
            priced.addProperty("discount", money(off));
            pricedVouchers.add(priced);
            voucherFields.add(field("summary_voucher", voucher.get("code").getAsString(), "vouchers_applied",
                    voucher.get("code").getAsString(), content("price", "-" + money(off) + " " + CURRENCY)));
        }
        total = money(total.subtract(discount).max(BigDecimal.ZERO));

        String transactionKey = UUID.randomUUID().toString();
        transactions.put(transactionKey, total);

        JsonObject pricedCart = new JsonObject();
        pricedCart.add("products", pricedProducts);
        pricedCart.add("vouchers", pricedVouchers);
        pricedCart.addProperty("total_price", total);
        pricedCart.addProperty("currency", CURRENCY);
        pricedCart.add("errors", cartErrors);
        JsonObject summary = new JsonObject();
        summary.add("layout_blocks", summaryBlocks(productFields, voucherFields, total, anonymous));
        summary.add("errors", summaryErrors);
        pricedCart.add("summary", summary);

        JsonObject response = new JsonObject();
        response.add("cart", pricedCart);
        response.add("payment_methods", offeredPayments(anonymous ? null : customer));
        response.addProperty("transaction_key", transactionKey);
        return response;
    }

    /** The product's "quantity" field value (the cart product's fields are its form values), else 1. */
    private static int quantity(JsonObject product) {
        if (product.has("fields") && product.get("fields").isJsonObject()
                && product.getAsJsonObject("fields").has("quantity")) {
            return Math.max(1, product.getAsJsonObject("fields").get("quantity").getAsInt());
        }
        return 1;
    }

    /** A voucher for products takes its percentage off those products; one without, its amount off the rest. */
    private static BigDecimal voucherDiscount(JsonObject voucher, Map<String, BigDecimal> productTotals, BigDecimal rest) {
        BigDecimal off;
        if (voucher.has("products")) {
            BigDecimal base = BigDecimal.ZERO;
            for (JsonElement productId : voucher.getAsJsonArray("products")) {
                base = base.add(productTotals.getOrDefault(productId.getAsString(), BigDecimal.ZERO));
            }
            off = base.multiply(voucher.get("percent").getAsBigDecimal()).divide(BigDecimal.valueOf(100));
        } else {
            off = voucher.get("amount").getAsBigDecimal();
        }
        return off.min(rest).max(BigDecimal.ZERO);
    }

    private static JsonArray summaryBlocks(JsonArray productFields, JsonArray voucherFields, BigDecimal total, boolean anonymous) {
        JsonArray blocks = new JsonArray();
        blocks.add(block("Products", productFields));
        JsonArray vouchers = voucherFields.deepCopy();
        vouchers.add(field("voucher", "voucher", "vouchers", "Voucher code", null));
        blocks.add(block("Vouchers", vouchers));
        JsonArray totalFields = new JsonArray();
        totalFields.add(field("fixed", "total", "summary", "Total", content("value", total + " " + CURRENCY)));
        blocks.add(block("Total", totalFields));
        JsonArray payment = new JsonArray();
        JsonObject choice = field("payment", "payment_choice", "payment_method", "Payment method", null);
        choice.addProperty("required", true);
        payment.add(choice);
        blocks.add(block("Payment", payment));
        if (anonymous) {
            JsonArray customer = new JsonArray();
            for (String[] f : new String[][]{{"email", "E-mail"}, {"firstName", "First name"}, {"lastName", "Last name"}}) {
                JsonObject field = field("text", f[0], "customer", f[1], null);
                field.addProperty("required", true);
                customer.add(field);
            }
            blocks.add(block("Your details", customer));
        }
        return blocks;
    }

    private static JsonObject block(String title, JsonArray fields) {
        JsonObject block = new JsonObject();
        block.addProperty("title", title);
        block.add("fields", fields);
        return block;
    }

    private static JsonObject field(String type, String name, String requestBlock, String label, JsonObject content) {
        JsonObject field = new JsonObject();
        field.addProperty("type", type);
        field.addProperty("name", name);
        field.addProperty("request_block", requestBlock);
        field.addProperty("label", label);
        if (content != null) {
            field.add("content", content);
        }
        return field;
    }

    private static JsonObject content(String key, String value) {
        JsonObject content = new JsonObject();
        content.addProperty(key, value);
        return content;
    }

    private static JsonObject identifier(String id) {
        JsonObject identifier = new JsonObject();
        identifier.addProperty("id", id);
        identifier.addProperty("type", "product");
        return identifier;
    }

    static JsonObject error(String block, String field, String message) {
        JsonObject error = new JsonObject();
        if (block != null) {
            error.addProperty("block", block);
            error.addProperty("field", field);
        }
        error.addProperty("message", message);
        return error;
    }

    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new JsonArray();
    }

    // ---- payment methods

    /** The customer's stored payments ({"id", "fields", "default"}), kept in the customer record. */
    private JsonArray stored(JsonObject customer) {
        if (!customer.has("stored_payments")) {
            JsonArray initial = storedPayments.get(customer.get("email").getAsString().toLowerCase());
            customer.add("stored_payments", initial != null ? initial.deepCopy() : new JsonArray());
        }
        return customer.getAsJsonArray("stored_payments");
    }

    /**
     * The payment methods open to the customer (null: an anonymous purchaser, who gets only those
     * without an account); the customer's stored ones marked stored, with their default.
     */
    JsonArray offeredPayments(JsonObject customer) {
        JsonArray offered = new JsonArray();
        for (JsonObject method : paymentMethods) {
            boolean forAnonymous = method.has("anonymous") && method.get("anonymous").getAsBoolean();
            if (customer == null && !forAnonymous) {
                continue;
            }
            JsonObject payment = method.deepCopy();
            payment.remove("anonymous");
            if (customer != null) {
                for (JsonElement element : stored(customer)) {
                    JsonObject entry = element.getAsJsonObject();
                    if (entry.get("id").getAsString().equals(method.get("id").getAsString())) {
                        payment.addProperty("stored", true);
                        payment.addProperty("customer_default", entry.get("default").getAsBoolean());
                        payment.addProperty("hint_text", masked(entry.getAsJsonObject("fields")));
                        payment.remove("layout_blocks");
                    }
                }
            }
            offered.add(payment);
        }
        return offered;
    }

    /** The last four characters of the stored account or card number. */
    private static String masked(JsonObject fields) {
        for (String key : new String[]{"iban", "Pan"}) {
            if (fields.has(key)) {
                String number = fields.get(key).getAsString();
                return "•••• " + number.substring(Math.max(0, number.length() - 4));
            }
        }
        return "";
    }

    private JsonObject paymentList(JsonObject customer) {
        JsonObject response = new JsonObject();
        response.add("payment_methods", offeredPayments(customer));
        return response;
    }

    private JsonObject method(String id) {
        for (JsonObject method : paymentMethods) {
            if (method.get("id").getAsString().equals(id)) {
                return method;
            }
        }
        return null;
    }

    /**
     * Stores the method with its parameters after checking each required field (and its pattern).
     * The first stored payment becomes the default.
     */
    synchronized JsonObject addPayment(JsonObject customer, JsonObject body) {
        JsonObject response = new JsonObject();
        JsonArray errors = new JsonArray();
        String id = body.has("payment_id") ? body.get("payment_id").getAsString() : null;
        JsonObject method = method(id);
        JsonObject fields = body.has("fields") ? body.getAsJsonObject("fields") : new JsonObject();
        if (method == null || !method.has("storable_standalone")) {
            errors.add(error(null, null, "This payment method cannot be stored."));
        } else {
            for (JsonElement block : array(method, "layout_blocks")) {
                for (JsonElement f : array(block.getAsJsonObject(), "fields")) {
                    JsonObject field = f.getAsJsonObject();
                    String name = field.get("name").getAsString();
                    String value = fields.has(name) && !fields.get(name).isJsonNull() ? fields.get(name).getAsString().trim() : "";
                    if (value.isEmpty() && field.has("required") && field.get("required").getAsBoolean()) {
                        errors.add(error("payment", name, field.get("label").getAsString() + " is missing."));
                    } else if (!value.isEmpty() && field.has("content") && field.getAsJsonObject("content").has("pattern")
                            && !value.replace(" ", "").matches(field.getAsJsonObject("content").get("pattern").getAsString())) {
                        errors.add(error("payment", name, field.get("label").getAsString() + " is not valid."));
                    }
                }
            }
        }
        if (errors.size() == 0) {
            JsonArray stored = stored(customer);
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (stored.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                    stored.remove(i);
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", id);
            entry.add("fields", fields.deepCopy());
            entry.addProperty("default", !hasDefault(stored));
            stored.add(entry);
        }
        response.add("errors", errors);
        response.add("payment_methods", offeredPayments(customer));
        return response;
    }

    private static boolean hasDefault(JsonArray stored) {
        for (JsonElement entry : stored) {
            if (entry.getAsJsonObject().get("default").getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Removes the stored method; when it was the default, the first remaining one takes over. */
    synchronized JsonObject removePayment(JsonObject customer, String id) {
        JsonArray stored = stored(customer);
        for (int i = stored.size() - 1; i >= 0; i--) {
            if (stored.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                stored.remove(i);
            }
        }
        if (stored.size() > 0 && !hasDefault(stored)) {
            stored.get(0).getAsJsonObject().addProperty("default", true);
        }
        return paymentList(customer);
    }

    /** Makes the stored method the only default. */
    synchronized JsonObject setDefaultPayment(JsonObject customer, String id) {
        JsonArray stored = stored(customer);
        boolean found = false;
        for (JsonElement element : stored) {
            found |= element.getAsJsonObject().get("id").getAsString().equals(id);
        }
        if (found) {
            for (JsonElement element : stored) {
                element.getAsJsonObject().addProperty("default", element.getAsJsonObject().get("id").getAsString().equals(id));
            }
        }
        return paymentList(customer);
    }

    // ---- buy

    /**
     * Buys the cart: the price must be the one this backend gave for the transaction key, and the
     * payment one this cart is offered (a method that needs parameters must be stored first; one
     * with an additional step is paid on the provider's page first, see PAID_ON_PAGE).
     * Creates a purchase (one ticket) per product and quantity, for the customer or, without a
     * login, for the anonymous buyer (anonymousId), who must give an e-mail address in the
     * "customer" fields. A repeated buy of the same transaction answers with the order already made.
     */
    synchronized JsonObject buy(JsonObject body, JsonObject customer, String anonymousId) {
        String transactionKey = body.has("transaction_key") && !body.get("transaction_key").isJsonNull()
                ? body.get("transaction_key").getAsString() : null;
        if (transactionKey != null && orders.containsKey(transactionKey)) {
            return orders.get(transactionKey);
        }
        JsonObject response = new JsonObject();
        JsonObject priced = price(body, customer, customer == null ? TYPE_ANONYMOUS : TYPE_REGISTERED);
        JsonObject pricedCart = priced.getAsJsonObject("cart");
        JsonArray generalErrors = new JsonArray();
        generalErrors.addAll(pricedCart.getAsJsonArray("errors"));
        generalErrors.addAll(pricedCart.getAsJsonObject("summary").getAsJsonArray("errors"));
        if (pricedCart.getAsJsonArray("products").size() == 0) {
            generalErrors.add(error(null, null, "The cart is empty."));
        }
        BigDecimal expected = transactionKey != null ? transactions.get(transactionKey) : null;
        BigDecimal total = pricedCart.get("total_price").getAsBigDecimal();
        BigDecimal paid = body.has("total_price") && !body.get("total_price").isJsonNull()
                ? body.get("total_price").getAsBigDecimal() : null;
        if (expected == null || expected.compareTo(total) != 0 || paid == null || paid.compareTo(total) != 0) {
            generalErrors.add(error(null, null, "The prices have changed. Please check your cart."));
        }
        if (generalErrors.size() > 0) {
            response.add("general_errors", generalErrors);
            return response;
        }

        JsonObject payment = choosePayment(body, priced.getAsJsonArray("payment_methods"));
        if (payment == null) {
            JsonArray paymentErrors = new JsonArray();
            paymentErrors.add(error("payment_method", "payment_choice", "Please choose a payment method."));
            response.add("payment_errors", paymentErrors);
            return response;
        }
        if (payment.has("layout_blocks") && !(payment.has("stored") && payment.get("stored").getAsBoolean())) {
            response.add("payment", payment);
            return response;
        }
        if (payment.has("additional_step") && !PAID_ON_PAGE.contains(transactionKey)) {
            response.add("browser", paymentPage(transactionKey));
            return response;
        }
        if (customer == null) {
            JsonObject purchaser = body.has("customer") && body.get("customer").isJsonObject() ? body.getAsJsonObject("customer") : new JsonObject();
            String email = purchaser.has("email") ? purchaser.get("email").getAsString().trim() : "";
            if (anonymousId == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                JsonArray errors = new JsonArray();
                errors.add(error("customer", "email", "Please give a valid e-mail address."));
                response.add("general_errors", errors);
                return response;
            }
        }

        JsonObject order = new JsonObject();
        String orderId = "P-" + purchaseNumber.incrementAndGet();
        order.addProperty("purchase_id", orderId);
        JsonArray tickets = new JsonArray();
        JsonArray purchases = TicketsEndpoints.purchases(backend, customer, anonymousId);
        for (JsonElement element : pricedCart.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            for (int i = 0; i < quantity(product); i++) {
                JsonObject purchase = purchase(orderId + "-" + (tickets.size() + 1), product);
                purchases.add(purchase);
                tickets.add(purchase);
            }
        }
        order.add("tickets", tickets);
        response.add("order", order);
        // The customer's credits as the purchase left them (it buys none).
        response.add("credits", customer != null ? customer.getAsJsonArray("credits").deepCopy() : new JsonArray());
        transactions.remove(transactionKey);
        orders.put(transactionKey, response);
        return response;
    }

    /** The payment provider's page for the transaction, with the URLs it opens when paid or cancelled. */
    private JsonObject paymentPage(String transactionKey) {
        JsonObject page = new JsonObject();
        page.addProperty("type", "interaction");
        page.addProperty("redirect_url", backend.url() + "payment/page/" + transactionKey);
        page.addProperty("done_url", backend.url() + "payment/done/" + transactionKey);
        page.addProperty("cancel_url", backend.url() + "payment/cancel/" + transactionKey);
        return page;
    }

    private static JsonObject choosePayment(JsonObject body, JsonArray offered) {
        String id = null;
        if (body.has("payment_method") && body.get("payment_method").isJsonObject()
                && body.getAsJsonObject("payment_method").has("payment_choice")) {
            JsonElement choice = body.getAsJsonObject("payment_method").get("payment_choice");
            id = choice.isJsonObject() ? choice.getAsJsonObject().get("id").getAsString() : choice.getAsString();
        }
        for (JsonElement element : offered) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A purchase as the ticket endpoints keep it, valid from now for a day. */
    private static JsonObject purchase(String purchaseId, JsonObject product) {
        long now = System.currentTimeMillis();
        JsonObject purchase = new JsonObject();
        purchase.addProperty("purchase_id", purchaseId);
        purchase.addProperty("customer_code", UUID.randomUUID().toString().substring(0, 4).toUpperCase());
        purchase.addProperty("title", product.get("name").getAsString());
        purchase.addProperty("product_id", id(product.getAsJsonObject("product")));
        purchase.addProperty("begin", now);
        purchase.addProperty("end", now + ChronoUnit.DAYS.getDuration().toMillis());
        purchase.addProperty("purchase_datetime", now);
        return purchase;
    }

}
