package com.raltatec.ourphotoalbum.shooter.discovery;

import com.a.a.a.g;
import com.a.a.a.m;
import com.a.a.k;
import com.a.a.p;
import com.raltatec.ourphotoalbum.model.DiscoveryDetailsRequest;
import com.raltatec.ourphotoalbum.model.ShooterBO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

final class ShooterDetailsRequest extends m<List<ShooterBO>> {

    public ShooterDetailsRequest(final String url, final DiscoveryDetailsRequest request,
            final p.b_2<List<ShooterBO>> listener, final p.a_2 errorListener) {
        super(1 /* POST */, url, new Gson().toJson(request), listener, errorListener);
    }

    @Override
    protected p<List<ShooterBO>> a(final k response) {

        try {
            final String json = new String(response.b, g.a(response.c,"utf-8"));

            final Type shooterType = new TypeToken<ArrayList<ShooterBO>>() {
            }.getType();
            return p.a(new Gson().fromJson(json, shooterType), g.a(response));
        } catch (final UnsupportedEncodingException e) {
            return p.a(new com.a.a.m(e));
        }
    }
}
