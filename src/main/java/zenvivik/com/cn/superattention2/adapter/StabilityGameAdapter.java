/*
 * Shows each PasswordCrackItem as its cipherShow text, with its drawable resized and placed below
 * the text. The size comes from the drawable's own size, the screen density reported by
 * AppUtils.getDPI, and a fixed factor of 3.
 */
package zenvivik.com.cn.superattention2.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.framework.adapter.CommonAdapter;
import zenvivik.com.cn.superattention2.framework.adapter.ViewHolder;
import zenvivik.com.cn.superattention2.ui.colligate.PasswordCrackItem;
import zenvivik.com.cn.superattention2.utils.AppUtils;

/**
 * 稳定性游戏列表适配器
 */
public class StabilityGameAdapter extends CommonAdapter<PasswordCrackItem> {
    public StabilityGameAdapter(Context context, List<PasswordCrackItem> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, PasswordCrackItem item) {
        View view = holder.getConvertView();
        TextView tv_stability = (TextView) view.findViewById(R.id.tv_stability);
        // The drawable is loaded fresh for each bind, so setting bounds below does not carry over
        // to another row.
        Drawable drawable = mContext.getResources().getDrawable(item.drawableRes);
        // This converts from the drawable's own pixels to the 160-dpi baseline. For example, a DPI
        // of 320 gives 0.5.
        double scaleDrawable = 160.0/AppUtils.getDPI(mContext);
        // The product is truncated before it is tripled. For example, an intrinsic width of 61 at
        // scale 0.5 gives (int) 30.5 = 30, then 90 pixels; height is handled the same way.
        int width = (int)(drawable.getIntrinsicWidth()*scaleDrawable)*3;
        int height = (int)(drawable.getIntrinsicHeight()*scaleDrawable)*3;
        // setCompoundDrawables draws with the bounds already set on the drawable, so the bounds
        // must be set before the call.
        drawable.setBounds(0, 0, width, height);
        // Only the bottom slot is set. Passing null for the other three clears any drawable they
        // held from an earlier bind.
        tv_stability.setCompoundDrawables(null, null, null, drawable);
        tv_stability.setText(item.cipherShow);
    }
}
