/*
 * Stand-in for the shop backend's customer endpoints (see StubBackend): login, password reset,
 * registration and personal data, login data, customer credit, customer storage,
 * and a stand-in for the Tickeos Connect sign-in service (its login page and token exchange).
 * Everything works on the customer records of customers.json and the forms of account.json (a
 * customer with "emailConfirmed": false is refused at login with account.json's unconfirmedEmailError).
 */
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import backendstub.StubBackend.Request;
import backendstub.StubBackend.Response;

public final class AccountEndpoints implements StubBackend.Endpoints {

    /** Form field name to customer record property. */
    private static final String[][] CUSTOMER_FIELDS = {
            {"email", "email"}, {"first_name", "firstName"}, {"last_name", "lastName"},
            {"street", "street"}, {"zip", "zip"}, {"city", "city"}};

    private final JsonObject forms = StubBackend.data("account.json").getAsJsonObject();
    /** Codes the Tickeos Connect login page handed out, not yet exchanged: code to customer. */
    private final Map<String, JsonObject> tconnectCodes = new ConcurrentHashMap<>();

    @Override
    public void register(StubBackend backend) {
        backend.route("POST", "customer/login", request -> login(backend, request));
        backend.route("POST", "customer/password/forgot", request -> forgotPassword(backend, request));
        backend.route("GET", "customer/fields", request -> Response.json(blocks(customerBlock(request.customer))));
        backend.route("POST", "customer", request -> saveCustomer(backend, request, null));
        backend.customerRoute("PUT", "customer", request -> saveCustomer(backend, request, request.customer));
        backend.customerRoute("GET", "customer", request -> Response.json(customerData(request.customer)));
        backend.customerRoute("GET", "customer/credentials/fields", request -> Response.json(blocks(credentialsBlock(request.customer))));
        backend.customerRoute("PUT", "customer/credentials", request -> saveCredentials(backend, request));
        backend.customerRoute("GET", "customer/credit", request -> Response.json(blocks(creditBlock(request.customer))));
        backend.customerRoute("GET", "customer/storage", request -> Response.json(storageResponse(storages(request.customer), null)));
        backend.customerRoute("PUT", "customer/storage", AccountEndpoints::putStorage);
        backend.customerRoute("DELETE", "customer/storage/{name}", request -> deleteStorage(request, null));
        backend.customerRoute("DELETE", "customer/storage/{name}/{key}", request -> deleteStorage(request, request.pathParams.get("key")));
        backend.route("GET", "tconnect/{server}/login", this::tconnectLoginPage);
        backend.route("POST", "tconnect/{server}/login", request -> tconnectLogin(backend, request));
        backend.route("POST", "tconnect/authorize", request -> tconnectAuthorize(backend, request));
    }

    // ---- login and password

    /** A customer whose e-mail address is not confirmed yet is refused with the offer to resend the mail. */
    private Response login(StubBackend backend, Request request) {
        JsonObject body = request.json();
        JsonObject customer = backend.checkPassword(string(body, "username"), string(body, "password"));
        if (customer == null) {
            return Response.error(401, "The user name or the password is wrong.");
        }
        if (customer.has("emailConfirmed") && !customer.get("emailConfirmed").getAsBoolean()) {
            return Response.json(403, forms.get("unconfirmedEmailError"));
        }
        JsonObject authorization = new JsonObject();
        authorization.addProperty("type", "Bearer");
        authorization.addProperty("token", backend.issueToken(customer));
        JsonArray authorizations = new JsonArray();
        authorizations.add(authorization);
        JsonObject answer = new JsonObject();
        answer.add("authorizations", authorizations);
        return Response.json(answer);
    }

    private static Response forgotPassword(StubBackend backend, Request request) {
        String email = string(request.json(), "email");
        JsonObject customer = backend.findCustomer(email);
        if (customer != null) {
            customer.addProperty("passwordResetToken", UUID.randomUUID().toString());
        }
        // The answer does not tell whether the address belongs to a customer.
        return message("If " + email + " belongs to an account, a link to reset its password has been sent there.");
    }

    // ---- personal data

    private JsonObject customerBlock(JsonObject customer) {
        JsonObject block = forms.getAsJsonObject("customerBlock").deepCopy();
        JsonArray fields = new JsonArray();
        for (JsonElement element : block.getAsJsonArray("fields")) {
            JsonObject field = element.getAsJsonObject();
            String name = field.get("name").getAsString();
            if (customer != null && name.equals("password")) {
                continue; // a customer changes the password with the login data
            }
            String property = property(name);
            if (customer != null && property != null && customer.has(property)) {
                setValue(field, customer.get(property).getAsString());
            }
            fields.add(field);
        }
        block.add("fields", fields);
        return block;
    }

    /** Registers a customer (customer null) or changes the customer's data. */
    private Response saveCustomer(StubBackend backend, Request request, JsonObject customer) {
        JsonObject values = block(request.json(), "customer");
        JsonArray errors = new JsonArray();
        for (String required : new String[]{"email", "first_name", "last_name"}) {
            if (string(values, required).isEmpty()) {
                errors.add(error("customer", required, "This field is required."));
            }
        }
        String email = string(values, "email");
        if (!email.isEmpty() && !email.contains("@")) {
            errors.add(error("customer", "email", "This is not an e-mail address."));
        }
        JsonObject owner = backend.findCustomer(email);
        if (owner != null && owner != customer) {
            errors.add(error("customer", "email", "This e-mail address is already registered."));
        }
        if (customer == null && string(values, "password").length() < 8) {
            errors.add(error("customer", "password", "The password needs at least 8 characters."));
        }
        String zip = string(values, "zip");
        if (!zip.isEmpty() && !zip.matches("\\d{5}")) {
            errors.add(error("customer", "zip", "A postcode has 5 digits."));
        }
        JsonObject answer = new JsonObject();
        if (errors.size() > 0) {
            answer.add("errors", errors);
            return Response.json(answer);
        }
        JsonArray cities = citiesOf(zip);
        String city = string(values, "city");
        if (cities.size() > 0 && !contains(cities, city)) {
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("block", "customer");
            suggestion.addProperty("field", "city");
            suggestion.add("options", cities);
            JsonArray suggestions = new JsonArray();
            suggestions.add(suggestion);
            answer.add("suggestions", suggestions);
            return Response.json(answer);
        }
        synchronized (backend) {
            if (customer == null) {
                customer = new JsonObject();
                customer.addProperty("id", "c-" + (1001 + backend.customers().size()));
                customer.addProperty("password", string(values, "password"));
                backend.customers().add(customer);
            }
            for (String[] field : CUSTOMER_FIELDS) {
                customer.addProperty(field[1], string(values, field[0]));
            }
        }
        answer.addProperty("username", email);
        answer.addProperty("message", "Your personal data has been saved.");
        return Response.json(answer);
    }

    private static JsonObject customerData(JsonObject customer) {
        JsonObject data = new JsonObject();
        for (String[] field : CUSTOMER_FIELDS) {
            if (customer.has(field[1])) {
                data.add(field[1], customer.get(field[1]));
            }
        }
        return data;
    }

    private JsonArray citiesOf(String zip) {
        JsonArray cities = new JsonArray();
        for (JsonElement element : forms.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            if (place.get("zip").getAsString().equals(zip)) {
                JsonObject option = new JsonObject();
                option.add("value", place.get("city"));
                option.addProperty("description", zip + " " + place.get("city").getAsString());
                cities.add(option);
            }
        }
        return cities;
    }

    private static boolean contains(JsonArray options, String value) {
        for (JsonElement option : options) {
            if (option.getAsJsonObject().get("value").getAsString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    // ---- login data

    private JsonObject credentialsBlock(JsonObject customer) {
        JsonObject block = forms.getAsJsonObject("credentialsBlock").deepCopy();
        setValue(block.getAsJsonArray("fields").get(0).getAsJsonObject(), customer.get("email").getAsString());
        return block;
    }

    private static Response saveCredentials(StubBackend backend, Request request) {
        JsonObject customer = request.customer;
        JsonObject values = block(request.json(), "login");
        String username = string(values, "username");
        String newPassword = string(values, "new_password");
        JsonArray errors = new JsonArray();
        if (!customer.get("password").getAsString().equals(string(values, "password"))) {
            errors.add(error("login", "password", "The current password is wrong."));
        }
        JsonObject owner = backend.findCustomer(username);
        if (!username.contains("@")) {
            errors.add(error("login", "username", "This is not an e-mail address."));
        } else if (owner != null && owner != customer) {
            errors.add(error("login", "username", "This e-mail address is already registered."));
        }
        if (!newPassword.isEmpty() && newPassword.length() < 8) {
            errors.add(error("login", "new_password", "The password needs at least 8 characters."));
        }
        JsonObject answer = new JsonObject();
        if (errors.size() > 0) {
            answer.add("errors", errors);
            return Response.json(answer);
        }
        synchronized (backend) {
            customer.addProperty("email", username);
            if (!newPassword.isEmpty()) {
                customer.addProperty("password", newPassword);
            }
        }
        answer.addProperty("username", username);
        answer.addProperty("message", "Your login data has been saved.");
        if (!newPassword.isEmpty()) {
            // A new password ends this session: the customer logs in again with it.
            backend.revokeToken(request.header("Authorization").substring("Bearer ".length()));
            JsonObject nextAction = new JsonObject();
            nextAction.addProperty("action", "LOGOUT");
            answer.add("nextAction", nextAction);
        }
        return Response.json(answer);
    }

    // ---- credit

    private JsonObject creditBlock(JsonObject customer) {
        JsonObject block = forms.getAsJsonObject("creditBlock").deepCopy();
        long cents = customer.has("credit") ? customer.get("credit").getAsLong() : 0;
        JsonObject field = block.getAsJsonArray("fields").get(0).getAsJsonObject();
        field.addProperty("label", field.get("label").getAsString()
                + String.format(Locale.GERMANY, ": %d,%02d EUR", cents / 100, cents % 100));
        return block;
    }

    // ---- customer storage: {name: {key: {value, updatedAt}}} in the customer record

    private static JsonObject storages(JsonObject customer) {
        synchronized (customer) {
            if (!customer.has("storage")) {
                customer.add("storage", new JsonObject());
            }
            return customer.getAsJsonObject("storage");
        }
    }

    private static JsonObject storageResponse(JsonObject storages, String only) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> storage : storages.entrySet()) {
            if (only != null && !only.equals(storage.getKey())) {
                continue;
            }
            JsonArray items = new JsonArray();
            for (Map.Entry<String, JsonElement> item : storage.getValue().getAsJsonObject().entrySet()) {
                JsonObject json = item.getValue().getAsJsonObject().deepCopy();
                json.addProperty("key", item.getKey());
                items.add(json);
            }
            JsonObject json = new JsonObject();
            json.addProperty("name", storage.getKey());
            json.add("items", items);
            list.add(json);
        }
        JsonObject answer = new JsonObject();
        answer.add("storage", list);
        return answer;
    }

    /** Keeps each sent item unless the stored copy is more recent. */
    private static Response putStorage(Request request) {
        JsonObject body = request.json();
        String name = string(body, "name");
        JsonObject storages = storages(request.customer);
        synchronized (request.customer) {
            if (!storages.has(name)) {
                storages.add(name, new JsonObject());
            }
            JsonObject storage = storages.getAsJsonObject(name);
            for (JsonElement element : body.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                String key = string(item, "key");
                JsonObject stored = storage.getAsJsonObject(key);
                if (stored == null || string(stored, "updatedAt").compareTo(string(item, "updatedAt")) <= 0) {
                    JsonObject value = new JsonObject();
                    value.add("value", item.get("value"));
                    value.addProperty("updatedAt", string(item, "updatedAt"));
                    storage.add(key, value);
                }
            }
            return Response.json(storageResponse(storages, name));
        }
    }

    private static Response deleteStorage(Request request, String key) {
        String name = request.pathParams.get("name");
        JsonObject storages = storages(request.customer);
        synchronized (request.customer) {
            JsonObject storage = storages.getAsJsonObject(name);
            if (storage == null || (key != null && !storage.has(key))) {
                return Response.error(404, "Not stored: " + name + (key != null ? "/" + key : ""));
            }
            if (key == null) {
                storages.remove(name);
            } else {
                storage.remove(key);
            }
            return Response.json(storageResponse(storages, name));
        }
    }

    // ---- Tickeos Connect sign-in service stand-in

    private JsonObject tconnectServer(String id) {
        for (JsonElement element : forms.getAsJsonArray("tconnectServers")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private Response tconnectLoginPage(Request request) {
        if (tconnectServer(request.pathParams.get("server")) == null) {
            return Response.error(404, "Unknown Tickeos Connect server");
        }
        String page = "<html><body><form method=\"post\">"
                + "<input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Log in</button></form></body></html>";
        return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Checks the form's e-mail and password and redirects to the server's redirect URL with a code. */
    private Response tconnectLogin(StubBackend backend, Request request) {
        JsonObject server = tconnectServer(request.pathParams.get("server"));
        Map<String, String> form = new java.util.HashMap<>();
        for (String pair : request.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        JsonObject customer = server == null ? null : backend.checkPassword(form.get("email"), form.get("password"));
        if (customer == null) {
            return Response.error(401, "The user name or the password is wrong.");
        }
        String code = UUID.randomUUID().toString();
        tconnectCodes.put(server.get("id").getAsString() + "/" + code, customer);
        request.exchange.getResponseHeaders().set("Location", server.get("redirectUrl").getAsString() + "?code=" + code);
        return Response.empty(302);
    }

    private Response tconnectAuthorize(StubBackend backend, Request request) {
        JsonObject body = request.json();
        JsonObject customer = tconnectCodes.remove(string(body, "serverId") + "/" + string(body, "requestCode"));
        if (customer == null) {
            return Response.error(401, "Unknown or used Tickeos Connect code.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("accessToken", backend.issueToken(customer));
        answer.add("email", customer.get("email"));
        answer.add("firstName", customer.get("firstName"));
        answer.add("lastName", customer.get("lastName"));
        return Response.json(answer);
    }

    // ---- helpers

    private static String property(String field) {
        for (String[] pair : CUSTOMER_FIELDS) {
            if (pair[0].equals(field)) {
                return pair[1];
            }
        }
        return null;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static JsonObject block(JsonObject values, String name) {
        JsonElement block = values.get(name);
        return block != null && block.isJsonObject() ? block.getAsJsonObject() : new JsonObject();
    }

    private static void setValue(JsonObject field, String value) {
        JsonObject content = new JsonObject();
        content.addProperty("default", value);
        field.add("content", content);
    }

    private static JsonObject blocks(JsonObject block) {
        JsonArray blocks = new JsonArray();
        blocks.add(block);
        JsonObject answer = new JsonObject();
        answer.add("layoutBlocks", blocks);
        return answer;
    }

    private static JsonObject error(String block, String field, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("block", block);
        error.addProperty("field", field);
        error.addProperty("message", message);
        return error;
    }

    private static Response message(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        return Response.json(answer);
    }
}
