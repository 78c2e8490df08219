/*
 * Builds id/name pairs from a JSON array. providersFromJsonArray passes each element through
 * com.google.gson.j_2::m and then providerFromJson, and gathers the results with g() inside
 * l9.j_2.t. The private constructor means that path is the only way to make one.
 */
package io.britera.android.patient.core.model;

import bd.b_2;

import com.google.gson.g_2;

import java.io.Serializable;
import java.util.List;

public class Provider implements Serializable {
    private String name;
    private int id;

    private Provider(int id, String name) {
        l9.k_2.c(b_2.i(name));
        this.id = id;
        this.name = name;
    }

    public static List<Provider> providersFromJsonArray(g_2 jsonArray) {
        return l9.j_2.t(uc.b_2.f(jsonArray)
                .j(com.google.gson.j_2::m)
                .j(Provider::providerFromJson)
                .g());
    }

    /**
     * Reads "id" through a().intValue() and "name" through p(). The constructor then runs the name
     * through l9.k_2.c(b_2.i(...)) before storing it.
     */
    private static l9.j_2<Provider> providerFromJson(com.google.gson.m_2 jsonObject) {
        return l9.j_2.n(new Provider(jsonObject.A("id").a().intValue(), jsonObject.A("name").p()));
    }

    public int getId() {
        return id;
    }
    public String getName() {
        return name;
    }
}
