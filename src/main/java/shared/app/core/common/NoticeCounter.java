/*
 * Stores the count as an int under the key "0", the string form of 0, in the private "sifre"
 * preferences; apply() writes it asynchronously.
 */
package shared.app.core.common;

import android.content.Context;

/**
 * Keeps how many notices the user has seen, under the key main reads.
 */
public class NoticeCounter {

    public static void save(Context context, int count) {
        context.getSharedPreferences("sifre", Context.MODE_PRIVATE).edit().putInt(String.valueOf(0), count).apply();
    }
}
