// Stand-in for the mobile ads initialisation that login calls, which can't be had here: it shows
// no ads.
package d.d.a.b.k;

import android.content.Context;

public class a {
    public static void a(Context context) {
    }
}
