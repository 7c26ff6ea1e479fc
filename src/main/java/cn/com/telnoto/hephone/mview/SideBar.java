/*
 * Draws a vertical index bar with one equal-height cell per entry. Each entry's title is drawn one
 * character per line, and lines separate the cells. initList appends entries built from the stored
 * Circle records, and updateList replaces them. Touches map the finger's y position to a cell,
 * which is highlighted and reported to the listener, and the optional text dialog view is shown.
 * On release or cancel, the highlight and the dialog are cleared.
 */
package cn.com.telnoto.hephone.mview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.telnoto.entity.Circle;
import cn.com.telnoto.hephone.R;
import cn.com.telnoto.util.RealmDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义侧边索引栏控件
 */

public class SideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 索引项
    private List<Mdata> list = new ArrayList<Mdata>();
    /**
     * Index of the highlighted entry; -1 means none is highlighted.
     */
    private int choose = -1;// 选中
    private Paint paint = new Paint();
    private View mTextDialog = null;
    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextDialog(View v){
        mTextDialog= v;
    }

    /**
     * Each entry's index is the running total of users in the circles before it. For example,
     * circles with 3 and 5 users get indices 0 and 3. If reading fails, the error is printed and
     * the entries added so far are kept.
     */
    public void initList(){
        try {
            List<Circle> cs = RealmDao.selectList(Circle.class);
            int index=0;
            for(int i=0;i<cs.size();i++){
                Circle c = cs.get(i);
                Mdata data = new Mdata();
                data.setTitle(c.getName());
                data.setIndex(index);
                index= index+c.getUsers().size();
                list.add(data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // With no entries nothing is drawn, which also avoids dividing by zero below.
        if(list.size()==0)return;
        int singleHeight = height / list.size();// 获取每一个索引项的高度

        for (int i = 0; i < list.size(); i++) {
            paint.setColor(Color.rgb(33, 66, 99));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(20);
            // 选中的状态
            if (i == choose) {
                paint.setColor(Color.parseColor("#3399dd"));
                paint.setFakeBoldText(true);
            }


            Mdata mdata = list.get(i);
            String title = mdata.getTitle();
            char[] cs = title.toCharArray();

            // Divides by the title length; an empty title, which draws no characters, counts as one.
            int singleCharHeight = (singleHeight / Math.max(1, cs.length));
            // Worked through for a 600-pixel bar with 3 entries and a 4-character title:
            // singleHeight=200, singleCharHeight=50*0.4=20 and offset=60. Character j of entry i
            // is therefore drawn at y=200*i+90+20*j.
            float offset = singleHeight*0.3f;
            singleCharHeight = (int) (singleCharHeight*0.4f);
            int textSize=30;
            for(int j=0;j<cs.length;j++){
                char c = cs[j];
                float yPos = singleHeight * i + 30+singleCharHeight * j;
                yPos = yPos+offset;
                paint.setTextSize(textSize);
                // x坐标等于中间偏右15再减去字符宽度
                float xPos = width / 2 + 15 - paint.measureText(String.valueOf(c));
                canvas.drawText(String.valueOf(c), xPos, yPos, paint);
            }

            // A divider goes between neighbouring cells only, so none is drawn after the last one.
            if (i < list.size() - 1) {
                canvas.drawLine(0, (i + 1) * singleHeight, getWidth(), (i + 1) * singleHeight, paint);
            }

            // Resetting here makes every entry start from default paint settings, so the highlight
            // colour does not carry over.
            paint.reset();// 重置画笔
        }

    }

    /**
     * 为SideBar设置显示的List
     * @param list
     */
    public void updateList(List<Mdata> list){
        // Redraws, so the bar shows the entries that touches now map to.
        this.list.clear();
        this.list.addAll(list);
        invalidate();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // For example, on a 600-pixel bar with 4 entries, y=350 gives 350/600*4=2.33, so entry 2.
        // A y above the bar or below it gives a value out of range, which the default branch
        // ignores.
        final int c = (int) (y / getHeight() * list.size());// 点击y坐标所占总高度的比例*list的长度就等于点中的索引项位置.

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing or cancelling clears the highlight, so the next touch reports again
                // even if it lands on the same cell.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.drawable.popup_text_bg);
                // The listener fires only when the finger enters a different valid cell, not on
                // every move within one.
                if (oldChoose != c) {
                    if (c >= 0 && c < list.size()) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(list.get(c));
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setVisibility(VISIBLE);
                        }
                        choose = c;
                        invalidate();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 向外公开的方法
     * @param onTouchingLetterChangedListener
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * 接口
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(Mdata s);
    }
}
