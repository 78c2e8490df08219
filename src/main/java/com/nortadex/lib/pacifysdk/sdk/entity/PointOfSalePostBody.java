/*
 * Carries an authenticity token, a point-of-sale string and a language. toJson turns them into a
 * JSON object with three string properties for a request body.
 */
package com.nortadex.lib.pacifysdk.sdk.entity;

import com.google.gson.JsonObject;
import com.nortadex.britera.framework.core.manager.LanguageManager;
import com.nortadex.britera.framework.core.model.Token;
import com.nortadex.britera.framework.core.serializer.JsonSerializable;

/**
 * Represents point of sale post body.
 */
public final class PointOfSalePostBody implements JsonSerializable {

    public final Token authenticityToken;
    public final String pointOfSale;
    public final LanguageManager.SupportedLanguage language;

    /**
     * Constructor.
     * @param authenticityToken authenticityToken - authenticity token.
     * @param pointOfSale pointOfSale - point of sale.
     * @param language language - supported language.
     */
    public PointOfSalePostBody(
            Token authenticityToken,
            String pointOfSale,
            LanguageManager.SupportedLanguage language
    ) {
        // Nothing is null-checked here. A null token or language makes toJson throw a
        // NullPointerException when it dereferences them.
        this.authenticityToken = authenticityToken;
        this.pointOfSale = pointOfSale;
        this.language = language;
    }

    @Override
    public JsonObject toJson() {
        final JsonObject jsObj = new JsonObject();
        jsObj.addProperty("authenticityToken", authenticityToken.toString());
        jsObj.addProperty("pointOfSale", pointOfSale);
        // The language goes under the key lang, as its language code rather than the enum value.
        jsObj.addProperty("lang", language.getLanguageCode());
        return jsObj;
    }
}
