/*
 * Lays out Block objects in the training area for two levels: level 1 places eight plus-shaped
 * crosses and level 2 a grid of single blocks. Sizes come from dimension resources read on each
 * getData call and stored in fields. initCrossData then reads those fields, so they have to be set
 * before any cross is built, which getData does first.
 */
package zenvivik.com.cn.superattention2.data;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.visual.Block;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class PlayBallData {
    private float       blockSize;
    private float       blockSpacing;
    private int         containerWidth;
    private Context     context;
    private ViewGroup container;

    public PlayBallData(Context context) {
        this.context = context;
    }

    /**
     * Also stores the container on every call, replacing any earlier one.
     */
    public ArrayList<Block> getData(int level, ViewGroup container) {
        this.container = container;
        ArrayList<Block> datas     = new ArrayList<>();
        int              screenW   = AppUtils.ScreenUtils.getScreenWidth(context);
        // Usable width is the screen width minus the act_base_train_right_width dimension; the int
        // cast truncates the result.
        containerWidth = (int) (screenW - context.getResources().getDimension(R.dimen.act_base_train_right_width));

        blockSize = context.getResources().getDimension(R.dimen.view_block_size);
        blockSpacing = context.getResources().getDimension(R.dimen.alert_pop_left_margin);
        int cols;
        int rows;
        if (level == 1) {
            // 4 x 2 crosses of five blocks each
            cols = 4;
            rows = 2;
            float top = context.getResources().getDimension(R.dimen.view_cross_top_margin);
            // Integer division splits the width into equal columns. For example, containerWidth
            // 1000 gives itemW 250, and i = 5 lands in column 1, row 1, with the cross centered at
            // x = 125 + 250 = 375.
            int itemW = containerWidth / cols;
            // Row height is five pitches of block size plus spacing, truncated to int.
            int itemH = (int) (5 * (blockSize + blockSpacing));
            for (int i = 0; i < cols * rows; i++) {
                float x = itemW / 2 + (i % cols) * itemW;
                float y = itemH / 2 + top + (i / cols) * itemH;
                initCrossData(x, y, datas);
            }
        } else if (level == 2) {
            // 3 x 9 grid of single blocks
            cols = 3;
            rows = 9;
            float top = blockSize + blockSpacing;
            int itemW = containerWidth / cols;
            float itemH = blockSize * 2;
            for (int i = 0; i < cols * rows; i++) {
                Block block = new Block(context);
                // Column center minus half a block gives the block's left edge, and the loop adds
                // 27 blocks in all.
                float x = itemW / 2 + (i % cols) * itemW - blockSize / 2;
                // y starts at half a block below top, which is itself one pitch, and then steps by
                // 2 * blockSize per row.
                float y = blockSize / 2 + top + (i / cols) * itemH;
                block.init(x, y);
                datas.add(block);
            }
        }
        // Levels other than 1 and 2 return an empty list.
        return datas;
    }

    /**
     * Treats (preX, preY) as the cross center. The center block is shifted up and left by half its
     * size, and each arm sits one pitch (blockSpacing + blockSize) from it along one axis, using
     * positions read back from center.getLoc().
     */
    private void initCrossData(float preX, float preY, ArrayList<Block> datas) {
        Block center = new Block(context);
        Block left = new Block(context);
        Block right = new Block(context);
        Block bottom = new Block(context);
        Block top = new Block(context);
        center.init(preX - blockSize / 2, preY - blockSize / 2);
        left.init(center.getLoc().left - blockSpacing - blockSize, center.getLoc().top);
        right.init(center.getLoc().left + blockSpacing + blockSize, center.getLoc().top);
        bottom.init(center.getLoc().left, center.getLoc().top + blockSpacing + blockSize);
        top.init(center.getLoc().left, center.getLoc().top - blockSpacing - blockSize);
        // Adds five blocks per cross in the order center, left, right, bottom, top, so level 1
        // yields 40 blocks.
        datas.add(center);
        datas.add(left);
        datas.add(right);
        datas.add(bottom);
        datas.add(top);
    }
}
