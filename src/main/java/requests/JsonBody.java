package requests;

import com.google.gson.JsonObject;

/**
 * A request body that writes itself as the JSON object sent to the server.
 */
public interface JsonBody {

    JsonObject toJson();
}
