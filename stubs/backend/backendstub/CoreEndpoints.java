/*
 * Stand-in for the shop backend (see StubBackend): the endpoints of the library's core requests.
 */
package backendstub;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import backendstub.StubBackend.Response;

public class CoreEndpoints implements StubBackend.Endpoints {

    @Override
    public void register(StubBackend backend) {
        // EmailSendRequest: counts the mails sent to a known customer
        backend.route("POST", "customer/email/resend", request -> {
            JsonObject customer = backend.findCustomer(request.json().get("username").getAsString());
            if (customer == null) {
                return Response.error(404, "Unknown customer");
            }
            int sent = customer.has("mailsSent") ? customer.get("mailsSent").getAsInt() : 0;
            customer.addProperty("mailsSent", sent + 1);
            return Response.empty(204);
        });
        // TClientAuthRequest: a token for a known client, acting for the calling customer
        backend.customerRoute("POST", "tconnect/client/auth", request -> {
            String client = request.json().get("clientName").getAsString();
            if (!backend.settings().getAsJsonArray("clients").contains(new JsonPrimitive(client))) {
                return Response.error(404, "Unknown client " + client);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("accessToken", backend.issueToken(request.customer));
            return Response.json(answer);
        });
    }
}
