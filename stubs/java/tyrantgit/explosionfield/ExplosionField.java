/*
 * Stand-in for the ExplosionField library (not served here): an overlay attached to the window
 * that lets touches through, and an explosion that shrinks and fades the view away.
 */
package tyrantgit.explosionfield;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ExplosionField extends View {
    private static final long DURATION = 1024;

    public ExplosionField(Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
    }

    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        ExplosionField field = new ExplosionField(activity);
        rootView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    public void explode(View view) {
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(DURATION).start();
    }
}
