/*
 * Stand-in for the shop backend (see StubBackend): the location autocompletion of the location
 * picker, over the stand-in's own station list (data/stations.json).
 */
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import backendstub.StubBackend.Response;

public class MiscEndpoints implements StubBackend.Endpoints {

    @Override
    public void register(StubBackend backend) {
        JsonArray stations = StubBackend.data("stations.json").getAsJsonArray();
        // LocationAutoCompleteRequest: the stations whose "name, region" holds every typed word
        backend.route("GET", "locations/autocomplete", request -> {
            String text = request.query("text");
            if (text == null || text.trim().isEmpty()) {
                return Response.error(400, "No text");
            }
            String[] words = text.toLowerCase(Locale.GERMAN).trim().split("\\s+");
            JsonArray matches = new JsonArray();
            for (JsonElement element : stations) {
                JsonObject station = element.getAsJsonObject();
                String name = (station.get("name").getAsString() + ", " + station.get("region").getAsString()).toLowerCase(Locale.GERMAN);
                boolean all = true;
                for (String word : words) {
                    all &= name.contains(word);
                }
                if (all) {
                    matches.add(station);
                }
            }
            return Response.json(matches);
        });
    }
}
