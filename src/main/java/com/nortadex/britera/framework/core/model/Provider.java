/*
 * Builds immutable provider records, each an id and a non-blank name, from a Gson JsonArray of
 * objects. providersFromJsonArray walks the array and casts each element to a JsonObject. It then
 * turns each object into a Provider through providerFromJson and collects the results into a list.
 */
package com.nortadex.britera.framework.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.func.Optional;
import com.nortadex.britera.framework.core.func.Preconditions;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections4.FluentIterable;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.lang3.StringUtils;

public class Provider implements Serializable {
  private int id;
  private String name;

  private Provider(final int id, final String name) {
    // Construction fails through Preconditions.checkState when the name is null, empty or
    // whitespace.
    Preconditions.checkState(StringUtils.isNotBlank(name));

    this.id = id;
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public static List<Provider> providersFromJsonArray(final JsonArray jsonArray) {
    return Optional.presentInstancesAsList(FluentIterable.of(jsonArray)
                                    .transform(new Transformer<JsonElement, JsonObject>() {
                                      @Override
                                      public JsonObject transform(JsonElement input) {
                                        // getAsJsonObject throws IllegalStateException for any
                                        // element that is not a JSON object, so one bad element
                                        // aborts the whole conversion.
                                        return input.getAsJsonObject();
                                      }
                                    })
                                    .transform(new Transformer<JsonObject, Optional<Provider>>() {
                                      @Override
                                      public Optional<Provider> transform(JsonObject input) {
                                        return providerFromJson(input);
                                      }
                                    })
                                    .toList());
  }

  private static Optional<Provider> providerFromJson(JsonObject jsonObject) {
    return Optional.of(
        new Provider(
            jsonObject.get("id").getAsBigInteger().intValue(),
            jsonObject.get("name").getAsString()
        ));
  }
}
