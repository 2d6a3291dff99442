/*
 * Shows a short toast whose whole view is the TextView inflated from view_test_result, showing the
 * given text in white.
 */
package zenvivik.com.cn.superattention2.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import zenvivik.com.cn.superattention2.R;

public class TestResultToast {
    public static void showResultToast(Context context, String text) {
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root must be a TextView for this cast. Because it is inflated with no
        // parent, the root's layout attributes are not applied.
        @SuppressLint("InflateParams") TextView v = (TextView) inflate.inflate(
                R.layout.view_test_result, null);
        v.setText(text);
        v.setTextColor(Color.WHITE);
        toast.setView(v);
        toast.show();
    }
}
