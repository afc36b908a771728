/*
 * Draws a 3x3 grid of circles and records the order in which one finger drag passes over them,
 * counting each circle at most once. onSizeChanged fixes the centers and radius. onTouchEvent
 * feeds touch positions to addPoint. On lift, finishGesture joins the selected indexes into a
 * digit string and either compares it with saved (check mode) or hands it to onComplete. onDraw
 * renders selected, drawing and wrong, all of which are shared with the touch code. A wrong
 * pattern stays in the error color until resetWithDelay fires or a new touch starts.
 */
package com.project.dlcat.widget.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.project.dlcat.R;
import com.project.dlcat.widget.lock.listener.GestureLockListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码：3x3九个点，手指依次连接，抬起时得到连接的点序号（0-8，按行）组成的字符串。
 * 设置模式交给onComplete；验证模式与saved比较，回调onCorrect或onWrong
 */
public class GestureLockView extends View {

    private boolean checkMode;
    private String saved;
    private GestureLockListener listener;

    /** 九个点的圆心 */
    private float[] centerX = new float[9];
    private float[] centerY = new float[9];
    private float radius;
    /** 已连接的点 */
    private List<Integer> selected = new ArrayList<Integer>();
    /** 手指当前位置 */
    private float touchX, touchY;
    /**
     * True only between a down and its up. Moves after lift add nothing, and the live line to the
     * finger is drawn only while this is true.
     */
    private boolean drawing = false;
    /** 验证错误时用错误颜色显示 */
    private boolean wrong = false;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor;
    private int selectedColor;
    private int wrongColor;

    /**
     * A single instance, so removeCallbacks can find and cancel a pending reset.
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public GestureLockView(Context context, boolean checkMode, String saved, GestureLockListener listener) {
        super(context);
        this.checkMode = checkMode;
        this.saved = saved;
        this.listener = listener;
        normalColor = context.getResources().getColor(R.color.grey);
        selectedColor = context.getResources().getColor(R.color.purple);
        wrongColor = context.getResources().getColor(R.color.pink);
    }

    /** 加入到父布局中，铺满 */
    public void setParentView(FrameLayout parent) {
        parent.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** 延时清除手势 */
    public void resetWithDelay(long delay) {
        // Removing the pending reset first means repeated calls keep only the newest delay instead
        // of stacking resets.
        removeCallbacks(resetTask);
        postDelayed(resetTask, delay);
    }

    private void reset() {
        selected.clear();
        wrong = false;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 取居中的正方形，分成3x3格
        float side = Math.min(w, h);
        float cell = side / 3;
        float left = (w - side) / 2;
        float top = (h - side) / 2;
        radius = cell * 0.3f;
        for (int i = 0; i < 9; i++) {
            // Index i maps to column i % 3 and row i / 3, so 0-2 form the top row and 5 is the
            // middle row's right circle.
            centerX[i] = left + cell * (i % 3) + cell / 2;
            centerY[i] = top + cell * (i / 3) + cell / 2;
        }
    }

    /** 触点所在的点，不在任何点上返回-1 */
    private int findPoint(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            // Compares squared distances, so a touch exactly on the rim counts. Because the radius
            // is 0.3 of a cell, less than half, the circles cannot overlap and at most one
            // matches.
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels any pending delayed reset and clears the previous pattern,
                // including its wrong state, before starting.
                removeCallbacks(resetTask);
                reset();
                drawing = true;
                addPoint(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    addPoint(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    // The lift position is also checked, so a circle under the finger at release
                    // is included.
                    addPoint(touchX, touchY);
                    drawing = false;
                    finishGesture();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        int index = findPoint(x, y);
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
        }
    }

    private void finishGesture() {
        // A drag that touched no circle produces no callback at all.
        if (selected.isEmpty()) {
            return;
        }
        StringBuilder gesture = new StringBuilder();
        for (int index : selected) {
            // Each index is one digit, so the path 0, 4, 8 becomes "048"; check mode compares this
            // exactly with saved.
            gesture.append(index);
        }
        if (checkMode) {
            if (gesture.toString().equals(saved)) {
                listener.onCorrect();
            } else {
                // Set before the callback, so the invalidate at the end of onTouchEvent redraws
                // the pattern in the error color.
                wrong = true;
                listener.onWrong();
            }
        } else {
            listener.onComplete(gesture.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines and selected circles share one color, which switches to the error color for a
        // wrong pattern.
        int lineColor = wrong ? wrongColor : selectedColor;
        // 连线
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 6);
        paint.setColor(lineColor);
        // Draws one segment per consecutive pair, in selection order; one or zero points draw no
        // segment.
        for (int i = 1; i < selected.size(); i++) {
            int from = selected.get(i - 1);
            int to = selected.get(i);
            canvas.drawLine(centerX[from], centerY[from], centerX[to], centerY[to], paint);
        }
        // The line from the last point to the finger shows only while the drag is in progress.
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX[last], centerY[last], touchX, touchY, paint);
        }
        // 圆圈，选中的加实心圆点
        for (int i = 0; i < 9; i++) {
            boolean isSelected = selected.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            // Circle rims use a thinner stroke (radius / 10) than the connecting lines (radius /
            // 6).
            paint.setStrokeWidth(radius / 10);
            paint.setColor(isSelected ? lineColor : normalColor);
            canvas.drawCircle(centerX[i], centerY[i], radius, paint);
            if (isSelected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX[i], centerY[i], radius / 3, paint);
            }
        }
    }
}
