// Stand-in for an outside SDK call (not served) that HomeActivity makes, under the name the code
// uses, only when GDTUtils.adMode == 3; the stand-in only logs it.
package d.v.v;

import android.app.Activity;
import android.util.Log;

public final class a_2 {

    private a_2() {
    }

    public static void a(Activity activity, int first, int second) {
        Log.d("a_2", activity.getClass().getSimpleName() + " " + first + " " + second);
    }
}
