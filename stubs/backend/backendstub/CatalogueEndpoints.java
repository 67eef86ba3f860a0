/*
 * Stand-in for the shop backend's catalogue endpoints (see README, "Stand-ins"): the product sync
 * (categories and products, the manifest's messages, the Tickeos Connect servers of account.json),
 * product presets, the customer's personal top sellers and the product relation of external
 * products, all computed from stubs/backend/data/catalogue.json.
 */
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CatalogueEndpoints implements StubBackend.Endpoints {

    @Override
    public void register(StubBackend backend) {
        backend.route("GET", "products", request -> StubBackend.Response.json(products()));
        backend.route("GET", "products/presets", request -> StubBackend.Response.json(catalogue().get("presets")));
        backend.customerRoute("GET", "products/topsellers", request -> StubBackend.Response.json(topSellers(request.customer)));
        backend.route("POST", "products/relation", request -> relation(request.json()));
    }

    private static JsonObject catalogue() {
        return StubBackend.data("catalogue.json").getAsJsonObject();
    }

    /** The category tree and every product it names, the messages and the Tickeos Connect servers. */
    private static JsonObject products() {
        JsonObject catalogue = catalogue();
        JsonObject answer = new JsonObject();
        answer.add("categories", catalogue.get("categories"));
        answer.add("products", catalogue.get("products"));
        answer.add("messages", catalogue.get("messages"));
        answer.add("tconnect_servers", StubBackend.data("account.json").getAsJsonObject().get("tconnectServers"));
        return answer;
    }

    private static JsonObject product(JsonObject catalogue, String id) {
        for (JsonElement product : catalogue.getAsJsonArray("products")) {
            if (product.getAsJsonObject().getAsJsonObject("identifier").get("id").getAsString().equals(id)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    /** The customer's three most bought products, most bought first, each as a cart product. */
    private static JsonArray topSellers(JsonObject customer) {
        JsonObject catalogue = catalogue();
        JsonObject sales = catalogue.getAsJsonObject("sales").getAsJsonObject(customer.get("id").getAsString());
        List<Map.Entry<String, JsonElement>> ranked = new ArrayList<>(sales != null ? sales.entrySet() : new JsonObject().entrySet());
        ranked.sort((a, b) -> Integer.compare(b.getValue().getAsInt(), a.getValue().getAsInt()));
        JsonArray answer = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : ranked.subList(0, Math.min(3, ranked.size()))) {
            JsonObject product = product(catalogue, entry.getKey());
            JsonObject cartProduct = new JsonObject();
            cartProduct.add("product", product.get("identifier"));
            cartProduct.add("name", product.get("ticket_name"));
            JsonObject topSeller = new JsonObject();
            topSeller.addProperty("count", entry.getValue().getAsInt());
            topSeller.add("cart_product", cartProduct);
            answer.add(topSeller);
        }
        return answer;
    }

    /**
     * The shop product related to the external one. The field values the request carries (the
     * external product's form filled so far) come back as the product's field defaults.
     */
    private static StubBackend.Response relation(JsonObject body) {
        JsonObject catalogue = catalogue();
        String reference = body.getAsJsonObject("external_product").get("tms_reference").getAsString();
        JsonObject filled = body.has("layout_blocks") ? body.getAsJsonObject("layout_blocks") : new JsonObject();
        for (JsonElement element : catalogue.getAsJsonArray("relations")) {
            JsonObject relation = element.getAsJsonObject();
            if (!relation.get("tms_reference").getAsString().equals(reference)) {
                continue;
            }
            JsonObject product = product(catalogue, relation.get("product").getAsString()).deepCopy();
            for (JsonElement block : product.getAsJsonArray("layout_blocks")) {
                for (JsonElement element2 : block.getAsJsonObject().getAsJsonArray("fields")) {
                    JsonObject field = element2.getAsJsonObject();
                    JsonObject values = filled.getAsJsonObject(field.get("request_block").getAsString());
                    String name = field.get("name").getAsString();
                    if (values != null && values.has(name)) {
                        if (!field.has("content")) {
                            field.add("content", new JsonObject());
                        }
                        field.getAsJsonObject("content").add("default", values.get(name));
                    }
                }
            }
            JsonObject answer = new JsonObject();
            JsonObject identifier = new JsonObject();
            identifier.addProperty("id", reference);
            identifier.addProperty("type", "external");
            answer.add("identifier", identifier);
            answer.addProperty("ticket_matching_name", reference);
            answer.add("product", product);
            return StubBackend.Response.json(answer);
        }
        return StubBackend.Response.error(404, "No product relates to " + reference);
    }
}
