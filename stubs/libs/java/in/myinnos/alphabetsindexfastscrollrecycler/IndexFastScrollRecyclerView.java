// Stand-in for IndexFastScrollRecyclerView (in.myinnos.alphabetsindexfastscrollrecycler): a
// RecyclerView that draws a letter bar on its right from the adapter's sections (when the adapter
// is a SectionIndexer); touching a letter scrolls to that section's first row.
package in.myinnos.alphabetsindexfastscrollrecycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.SectionIndexer;

/**
 * Draws and handles the bar itself: layoutBar recomputes the bar rectangle from margin, width and
 * density on every draw and touch, and currentSection, set only by touches on the bar, picks the
 * highlighted letter and the centered preview shown while dragging.
 */
public class IndexFastScrollRecyclerView extends RecyclerView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density = getResources().getDisplayMetrics().density;

    private int textSize = 12;
    private int barColor = Color.BLACK;
    private int cornerRadius = 5;
    private float transparentValue = 0.6f;
    private float barMargin = 10;
    private float barWidth = 20;
    private int previewPadding = 5;
    private int textColor = Color.WHITE;
    private boolean barVisible = true;
    private int highlightColor = Color.GRAY;
    private boolean highlightVisible = true;

    private int currentSection = -1;
    private boolean dragging;

    public IndexFastScrollRecyclerView(Context context) {
        super(context);
    }

    /**
     * attrs reaches only RecyclerView here; the library also reads its index bar settings (text
     * size, colors, width and the like) from XML attributes, which this stub ignores.
     */
    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexFastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Letter size in sp. */
    public void setIndexTextSize(int size) { textSize = size; invalidate(); }
    public void setIndexBarColor(String color) { barColor = Color.parseColor(color); invalidate(); }
    /** Corner radius in dp. */
    public void setIndexBarCornerRadius(int radius) { cornerRadius = radius; invalidate(); }
    /** Bar opacity, 0 to 1. */
    public void setIndexBarTransparentValue(float value) { transparentValue = value; invalidate(); }
    /** Margin around the bar in dp. */
    public void setIndexbarMargin(float margin) { barMargin = margin; invalidate(); }
    /** Bar width in dp. */
    public void setIndexbarWidth(float width) { barWidth = width; invalidate(); }
    /** Padding of the letter preview shown while the bar is touched, in dp. */
    public void setPreviewPadding(int padding) { previewPadding = padding; invalidate(); }
    public void setIndexBarTextColor(String color) { textColor = Color.parseColor(color); invalidate(); }
    public void setIndexBarVisibility(boolean shown) { barVisible = shown; invalidate(); }
    public void setIndexbarHighLateTextColor(String color) { highlightColor = Color.parseColor(color); invalidate(); }
    public void setIndexBarHighLateTextVisibility(boolean shown) { highlightVisible = shown; invalidate(); }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private Object[] sections() {
        Adapter<?> adapter = getAdapter();
        Object[] s = adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
        return s == null ? new Object[0] : s;
    }

    /** Places the bar; false when there is nothing to show. */
    private boolean layoutBar() {
        float m = barMargin * density;
        bar.set(getWidth() - m - barWidth * density, m, getWidth() - m, getHeight() - m);
        return barVisible && sections().length > 0 && bar.width() > 0 && bar.height() > 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!layoutBar()) return;
        Object[] sections = sections();
        paint.setColor(barColor);
        paint.setAlpha((int) (255 * transparentValue));
        canvas.drawRoundRect(bar, cornerRadius * density, cornerRadius * density, paint);
        paint.setTextSize(sp(textSize));
        paint.setTextAlign(Paint.Align.CENTER);
        float cell = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            boolean lit = highlightVisible && i == currentSection;
            paint.setColor(lit ? highlightColor : textColor);
            if (lit) paint.setFakeBoldText(true);
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(),
                    bar.top + cell * i + (cell + paint.getTextSize()) / 2 - paint.descent() / 2, paint);
            paint.setFakeBoldText(false);
        }
        if (dragging && currentSection >= 0 && currentSection < sections.length) {
            // A square preview of the touched letter in the middle of the list.
            paint.setTextSize(sp(textSize * 4));
            float half = paint.getTextSize() / 2 + previewPadding * density;
            paint.setColor(barColor);
            paint.setAlpha((int) (255 * transparentValue));
            canvas.drawRect(getWidth() / 2f - half, getHeight() / 2f - half,
                    getWidth() / 2f + half, getHeight() / 2f + half, paint);
            paint.setColor(textColor);
            canvas.drawText(String.valueOf(sections[currentSection]), getWidth() / 2f,
                    getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    /** Handles a touch on the bar; true when it was one. */
    private boolean barTouch(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragging = layoutBar() && bar.contains(ev.getX(), ev.getY());
            if (!dragging) return false;
        } else if (!dragging) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            invalidate();
            return true;
        }
        Object[] sections = sections();
        int section = (int) ((ev.getY() - bar.top) / (bar.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        if (section != currentSection || action == MotionEvent.ACTION_DOWN) {
            currentSection = section;
            int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
            LayoutManager lm = getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
            } else if (lm != null) {
                lm.scrollToPosition(position);
            }
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch that starts on the bar is taken here and handled in onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && layoutBar()
                && bar.contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return barTouch(ev) || super.onTouchEvent(ev);
    }
}
