/*
 * Writes the session under the key "sifrekontrol" in the private "sifre" preferences, replacing
 * any earlier value; apply() saves asynchronously.
 */
package com.alritix.app.helper;

import android.content.Context;

/**
 * Keeps the session that the server's login reply returns, where every screen reads it.
 */
public class SessionStore {

    public static void save(Context context, String session) {
        context.getSharedPreferences("sifre", Context.MODE_PRIVATE).edit().putString("sifrekontrol", session).apply();
    }
}
