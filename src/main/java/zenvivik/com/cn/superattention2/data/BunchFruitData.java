/*
 * Builds fruit-matching layouts: the constructor creates twenty Fruit objects, one per drawable in
 * imgRes, and each getData call reshuffles them, takes the first 9, 12 or 20 as the left set, and
 * pairs each with a new copy of the same fruit and drawable. The copies are shuffled separately,
 * then both sets are placed in rows, the left set stacking down from minTop and the right set
 * stacking up from maxBottom. The left Fruit instances are reused and re-initialized on every
 * call.
 */
package zenvivik.com.cn.superattention2.data;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zenvivik.com.cn.superattention2.R;
import zenvivik.com.cn.superattention2.ui.visual.Fruit;
import zenvivik.com.cn.superattention2.utils.AppUtils;

public class BunchFruitData {
    private final View container;
    private Context context;
    private int[] imgRes = new int[]{R.drawable.icon_shuiguo_0001,R.drawable.icon_shuiguo_0002,R.drawable.icon_shuiguo_0003,R.drawable.icon_shuiguo_0004,R.drawable.icon_shuiguo_0005,R.drawable.icon_shuiguo_0006,R.drawable.icon_shuiguo_0007,R.drawable.icon_shuiguo_0008,R.drawable.icon_shuiguo_0009,R.drawable.icon_shuiguo_0010,R.drawable.icon_shuiguo_0011,R.drawable.icon_shuiguo_0012,R.drawable.icon_shuiguo_0013,R.drawable.icon_shuiguo_0014,R.drawable.icon_shuiguo_0015,R.drawable.icon_shuiguo_0016,R.drawable.icon_shuiguo_0017,R.drawable.icon_shuiguo_0018,R.drawable.icon_shuiguo_0019,R.drawable.icon_shuiguo_0020};

    private ArrayList<Fruit> fruits = new ArrayList<>();
    private final float itemVerticalSpacing;
    private final float fruitSize;
    private final float containerWidth;
    private final float minTop;
    private final float maxBottom;

    public BunchFruitData(Context c, View container){
        context = c;
        this.container = container;
        minTop = context.getResources().getDimension(R.dimen.view_fruit_margin);
        itemVerticalSpacing = context.getResources().getDimension(R.dimen.item_fruit_vertical_spacing);
        containerWidth = context.getResources().getDimension(R.dimen.view_bunch_fruit_width);
        fruitSize = context.getResources().getDimension(R.dimen.view_fruit_size);
        // Lowest top for a fruit: screen height minus the top margin and one fruit height, which
        // keeps the bottom row one margin above the screen edge.
        maxBottom = AppUtils.ScreenUtils.getScreenHeight(context) - minTop - fruitSize;

        for(int id:imgRes){
            fruits.add(new Fruit(context,id,container));
        }
    }

    public Pair<List<Fruit>,List<Fruit>> getData(int type){
        List<Fruit> leftFruits = new ArrayList<>(),rightFruits = new ArrayList<>();
        // Shuffling before taking a prefix varies the subset and its order on each call; an
        // unknown type still shuffles but returns two empty lists.
        Collections.shuffle(fruits);
        switch (type){
            case 0:
                for(int i = 0;i < 9;i ++){
                    Fruit leftFruit = fruits.get(i);
                    leftFruits.add(leftFruit);
                    // The copy starts with drawable 0, then takes the left fruit's fruit and
                    // drawable, so each right item matches exactly one left item.
                    Fruit rightFruit = new Fruit(context,0,container);
                    rightFruit.setFruit(leftFruit.getFruit());
                    rightFruit.setDrawableRes(leftFruit.getDrawableRes());
                    rightFruits.add(rightFruit);
                }
                Collections.shuffle(rightFruits);
                // Five columns; with a width of 500 each is 100 wide, so i = 2 centres at 250 and
                // its left edge is 250 minus half a fruit.
                float spc = containerWidth / 5;
                for(int i = 0;i < leftFruits.size();i ++){
                    Fruit leftFruit = leftFruits.get(i),rightFruit = rightFruits.get(i);
                    if(i < 5){
                        float left1 = spc / 2 + spc * i;
                        leftFruit.init(left1 - fruitSize / 2,minTop);
                        rightFruit.init(left1 - fruitSize / 2,maxBottom);
                    }else{
                        // Items 5 to 8 sit at column boundaries spc to 4*spc, not centred, one
                        // fruit plus two spacings below the first row.
                        float left2 = spc * (i % 5) + spc;
                        float top2 = minTop + itemVerticalSpacing * 2 + fruitSize;
                        leftFruit.init(left2,top2);
                        rightFruit.init(left2,maxBottom - itemVerticalSpacing * 2 - fruitSize);;
                    }
                }
                break;
            case 1:
                for(int i = 0;i < 12;i ++){
                    Fruit leftFruit = fruits.get(i);
                    leftFruits.add(leftFruit);
                    Fruit rightFruit = new Fruit(context,0,container);
                    rightFruit.setFruit(leftFruit.getFruit());
                    rightFruit.setDrawableRes(leftFruit.getDrawableRes());
                    rightFruits.add(rightFruit);
                }
                Collections.shuffle(rightFruits);
                spc = containerWidth / 6;
                for(int i = 0;i < leftFruits.size();i ++){
                    Fruit leftFruit = leftFruits.get(i),rightFruit = rightFruits.get(i);
                    // i % 6 picks the column and i / 6 the row; i = 8 is column 2 of row 1, one
                    // fruit plus two spacings from the edge row.
                    float left = spc / 2 + spc * (i % 6);
                    leftFruit.init(left - fruitSize / 2,minTop + (itemVerticalSpacing * 2 + fruitSize) * (i / 6));
                    rightFruit.init(left - fruitSize / 2,maxBottom - (itemVerticalSpacing * 2 + fruitSize) * (i / 6));
                }
                break;
            case 2:
                for(int i = 0;i < 20;i ++){
                    Fruit leftFruit = fruits.get(i);
                    leftFruits.add(leftFruit);
                    Fruit rightFruit = new Fruit(context,0,container);
                    rightFruit.setFruit(leftFruit.getFruit());
                    rightFruit.setDrawableRes(leftFruit.getDrawableRes());
                    rightFruits.add(rightFruit);
                }
                Collections.shuffle(rightFruits);
                // Nine columns, floored to whole pixels; rows in this layout are one spacing plus
                // one fruit apart.
                float spaceWidth = (float)Math.floor(containerWidth * 1.0 / 9);
                for(int i = 0;i < leftFruits.size();i ++) {
                    Fruit leftFruit = leftFruits.get(i), rightFruit = rightFruits.get(i);
                    if(i < 9){
                        float left1 = spaceWidth / 2 + spaceWidth * i;
                        leftFruit.init(left1 - fruitSize / 2,minTop);
                        rightFruit.init(left1 - fruitSize / 2,maxBottom);
                    }else if(i >= 9 && i < 17){
                        // Items 9 to 16 take eight boundary slots, from spaceWidth at i = 9 to
                        // 8*spaceWidth at i = 16.
                        float left2 = spaceWidth * (i % 9) + spaceWidth;
                        leftFruit.init(left2,minTop + itemVerticalSpacing + fruitSize);
                        rightFruit.init(left2,maxBottom - itemVerticalSpacing - fruitSize);
                    }else{
                        // Items 17 to 19 give i % 16 = 1, 2, 3, so their left edges are 2, 4 and 6
                        // column widths in a third row.
                        float left3 = spaceWidth * 2 * (i % 16);
                        leftFruit.init(left3,minTop + (itemVerticalSpacing + fruitSize) * 2);
                        rightFruit.init(left3,maxBottom - (itemVerticalSpacing + fruitSize) * 2);
                    }
                }
                break;
            default:
                break;
        }
        return new Pair<>(leftFruits,rightFruits);
    }
}
