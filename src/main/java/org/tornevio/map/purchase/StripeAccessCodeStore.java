package org.tornevio.map.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import kotlin.text.StringsKt;

/**
 * Access code Stripe salvati nelle SharedPreferences, uno per preset
 * (chiave "preset_" + numero del preset).
 */
public final class StripeAccessCodeStore {

    public final SharedPreferences prefs;

    public StripeAccessCodeStore(Context context) {
        prefs = context.getApplicationContext()
                .getSharedPreferences("stripe_access_codes", Context.MODE_PRIVATE);
    }

    /** Codice assegnato a quel preset, o null se non configurato o vuoto. */
    public @Nullable String get(int preset) {
        // A missing key gives null. Preset 3, for example, reads key "preset_3".
        String code = prefs.getString("preset_" + preset, null);
        if (code == null) return null;
        // Surrounding whitespace is removed first, so a stored value of only spaces counts as
        // unset and returns null.
        code = StringsKt.trim(code).toString();
        return StringsKt.isBlank(code) ? null : code;
    }
}
