/*
 * Draws a vertical bar graph in which every bar rises from the same bottom edge to a height set by
 * its value within a configurable range, over a dashed rounded outline with an optional tab below
 * it. The constructor reads style attributes once into GraphStyle and Marker.Style. onMeasure
 * sizes the view from those styles and from the measured text, onSizeChanged fixes the bar
 * rectangle, and onDraw draws the outline, then each bar with its optional marker tag and line,
 * then the text and label below. Bars and markers keep back-references and ask the view to redraw
 * when they change. barBounds is assigned only in onSizeChanged, so drawing depends on a layout
 * pass having run first.
 */
package com.briratro.reveal.driver.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.briratro.reveal.driver.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StackedBarGraph extends View {

    private static final String TAG = "StackedBarGraph";
    private static final int DEFAULT_LOWER_RANGE = 0;
    private static final int DEFAULT_UPPER_RANGE = 100;
    /**
     * An 8 px on, 8 px off dash pattern shared by all instances; only the background outline
     * stroke uses it.
     */
    private static final DashPathEffect DASHED_PATH = new DashPathEffect(new float[] {8,
            8 }, 0);
    /**
     * Bars are drawn in list order and all start at the bottom edge, so a bar drawn later paints
     * over the lower part of any earlier, taller bar.
     */
    private final ArrayList<Bar> bars;
    /**
     * The outline drawing and every Bar.onDraw call share this Paint, so each drawing step sets
     * its own color, shader, style and stroke first.
     */
    private final Paint painter;
    /**
     * lowerRange and upperRange map a bar's value to the fraction of barBounds it fills; the
     * defaults are 0 and 100.
     */
    private float lowerRange;
    private float upperRange;
    private GraphStyle graphStyle;
    private Marker.Style markerStyle;
    private TextPainter text;
    private TextPainter label;
    /**
     * Assigned only in onSizeChanged; it is null until the first size change.
     */
    private RectF barBounds;
    /**
     * barBounds shrunk by 1 px on each side, used for the dashed outline.
     */
    private RectF backgroundBarBounds;

    public StackedBarGraph(Context context) {
        this(context, null);
    }

    public StackedBarGraph(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public StackedBarGraph(Context context, AttributeSet attributes, int defaultStyle) {
        super(context, attributes, defaultStyle);

        // The TypedArray must stay open until GraphStyle, Marker.Style and both TextPainters have
        // read from it, which is why recycle() comes after them.
        TypedArray type = context.obtainStyledAttributes(attributes, R.styleable
                .StackedBarGraph, defaultStyle, 0);

        bars = new ArrayList<>();
        painter = new Paint(Paint.ANTI_ALIAS_FLAG);
        lowerRange = type.getFloat(R.styleable.StackedBarGraph_lowerRange,
                DEFAULT_LOWER_RANGE);
        upperRange = type.getFloat(R.styleable.StackedBarGraph_upperRange,
                DEFAULT_UPPER_RANGE);
        graphStyle = new GraphStyle(context, type);
        markerStyle = new Marker.Style(context, type);
        text = new TextPainter(type.getString(R.styleable.StackedBarGraph_text),
                graphStyle.getTextSize(), graphStyle.getTextColor());
        label = new TextPainter(type.getString(R.styleable.StackedBarGraph_label),
                graphStyle.getLabelSize(), graphStyle.getLabelColor());
        type.recycle();

        // In the layout editor preview, sample bars and one visible marker give the view something
        // to show; at runtime bars come only from addBar.
        if (isInEditMode()) {
            addFakeBars();
        }
    }

    /**
     * requestLayout rather than invalidate, because the text height is part of the height computed
     * in onMeasure.
     */
    public void setText(String value) {
        text.setText(value);
        requestLayout();
    }

    /**
     * The text change and the relayout are both posted to the main thread.
     */
    public void postText(final String value) {
        // Each call makes a new main-looper Handler. The TextPainter is changed only inside run(),
        // so the text is measured on the main thread, the same thread that draws it, and the
        // caller may be on any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                text.setText(value);
                requestLayout();
            }
        });
    }

    public void setTextSize(float size) {
        text.setTextSize(size);
        requestLayout();
    }

    public void setTextSize(Context context, int resId) {
        // The dimension resource is turned into whole pixels before the float overload applies it.
        setTextSize(context.getResources().getDimensionPixelSize(resId));
    }

    public void setLabelSize(Context context, int resId) {
        setLabelSize(context.getResources().getDimensionPixelSize(resId));
    }

    public void setLabel(String value) {
        label.setText(value);
        requestLayout();
    }

    public void setLabelSize(float size) {
        label.setTextSize(size);
        requestLayout();
    }

    /**
     * Every public addBar overload ends in the private addBar(Bar, boolean); overloads without an
     * isAnimation argument pass false, so the list keeps insertion order. Color resources are
     * resolved through Resources.getColor.
     */
    public Bar addBar(Context context, int goalValue, int colorResource) {
        return addBar(context, goalValue, colorResource, null);
    }

    public Bar addBar(Context context, int goalValue, int colorResource, boolean isAnimation) {
        return addBar(context, goalValue, colorResource, null, isAnimation);
    }

    /**
     * Takes a color int directly rather than a resource id, and adds no pattern.
     */
    public Bar addBar(int goalValue, int color) {
        return addBar(new Bar(this, goalValue, color, null, markerStyle), false);
    }

    public Bar addBar(Context context, int goalValue, int colorResource, Bitmap pattern) {
        Resources resources = context.getResources();
        return addBar(new Bar(this, goalValue, resources.getColor(colorResource), pattern,
                markerStyle), false);
    }

    public Bar addBar(Context context, int goalValue, int colorResource, Bitmap pattern,
                      boolean isAnimation) {
        Resources resources = context.getResources();
        return addBar(new Bar(this, goalValue, resources.getColor(colorResource), pattern,
                markerStyle), isAnimation);
    }

    public void removeAllBars() {
        // Only invalidate is needed, since the number of bars plays no part in the measured size.
        bars.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // The usable area is the drawing rect minus padding. For example, a 300 x 500 view with 10
        // px padding on every side gives a 280 x 480 usable area.
        Rect rect = new Rect();
        getDrawingRect(rect);

        Rect usableRect = new Rect(getPaddingLeft(), getPaddingTop(),
                rect.right - getPaddingRight(), rect.bottom - getPaddingBottom());

        // A width or height of -1 (the MATCH_PARENT default from GraphStyle) is replaced by the
        // usable size. After that it is no longer -1, so later size changes keep the first value.
        if (graphStyle.getWidth() == -1) {
            graphStyle.setWidth(usableRect.width());
        }

        if (graphStyle.getHeight() == -1) {
            graphStyle.setHeight(usableRect.height());
        }

        // The bar is shifted right by the marker line width plus its end radius, because the
        // marker line reaches that far left of the bar and ends in a circle. With default marker
        // style at density 1, that is 24 + 4 = 28 px.
        barBounds = new RectF(usableRect.left + markerStyle.getLineWidth() + markerStyle
                .getLineEndRadius(), usableRect.top, usableRect.left + markerStyle
                .getLineWidth() + markerStyle.getLineEndRadius() + graphStyle.getWidth(),
                usableRect.top + graphStyle.getHeight());

        backgroundBarBounds = new RectF(barBounds);
        // The 1 px inset keeps the outline inside barBounds. Its bottom edge then lies at
        // barBounds.bottom - 1, which is where drawRoundRectWithTab puts the tab base.
        backgroundBarBounds.inset(1, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bars are drawn before the text, so text below the bar is never covered by a bar
        // fill.
        drawBars(canvas);

        drawText(canvas);
    }

    public void setRange(float lower, float upper) {
        lowerRange = lower;
        upperRange = upper;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // Desired width = padding + bar width + tag width + marker line width twice + line end
        // radius. This matches the layout: the line and end circle sit to the left of the bar, and
        // the tag starts one line width to the right of it. With a 100 px bar and default marker
        // style at density 1: 100 + 90 + 48 + 4 = 242 px plus padding.
        float width = getPaddingLeft() + getPaddingRight() + graphStyle.getWidth()
                + markerStyle.getWidth() + markerStyle.getLineWidth() * 2
                + markerStyle.getLineEndRadius();
        // Desired height stacks the bar, the tab if enabled, and for each non-empty text its
        // height plus one spacing, in the same order that drawText lays them out.
        float height = getPaddingTop() + getPaddingBottom() + graphStyle.getHeight()
                + (graphStyle.hasBarTab() ? graphStyle.getTabHeight() : 0) + (text
                .hasText() ? text.getBounds().height() : 0) + (text.hasText() ? graphStyle
                .getTextSpacing() : 0) + (label.hasText() ? label.getBounds().height() : 0)
                + (label.hasText() ? graphStyle.getTextSpacing() : 0);

        // resolveSizeAndState fits the desired size to the parent's MeasureSpec: an EXACTLY spec
        // wins and an AT_MOST spec caps the desired size.
        int widthSize = resolveSizeAndState((int) width, widthSpec, 1);
        int heightSize = resolveSizeAndState((int) height, heightSpec, 1);

        setMeasuredDimension(widthSize, heightSize);
    }

    private Bar addBar(Bar bar, boolean isAnimation) {
        // The bar is appended first, so a sort in invalidateBars can place it among the existing
        // bars.
        bars.add(bar);
        invalidateBars(isAnimation);
        return bar;
    }

    private void drawBars(Canvas canvas) {
        // The outline is stroked first with the dashed effect; the style is then switched to FILL
        // with no path effect, so the bars are solid fills.
        canvas.save();
        painter.setColor(Color.WHITE);
        painter.setShader(null);
        painter.setStrokeWidth(1);
        painter.setStyle(Paint.Style.STROKE);
        painter.setPathEffect(DASHED_PATH);

        drawRoundRectWithTab(canvas);

        painter.setStyle(Paint.Style.FILL);
        painter.setPathEffect(null);

        for (int i = 0; i < bars.size(); ++i) {
            Bar bar = bars.get(i);
            // Pixel height = bar area height times the value's fraction of the range, truncated to
            // int. For example, range 0..100, value 40 and a 400 px bar area give 160 px. Values
            // outside the range give fractions below 0 or above 1, which are not clamped.
            int height = (int) (barBounds.height() * bar.getPercentage(lowerRange,
                    upperRange));
            // Flags per bar: the first bar gets a rounded top, every bar gets a rounded bottom,
            // and only the last bar gets the tab, when the style enables it. With three bars and a
            // tab: bar 0 = TOP|BOTTOM (6), bar 1 = BOTTOM (4), bar 2 = BOTTOM|TABBED (5).
            int orientation = 0;
            orientation |= (graphStyle.hasBarTab() && i + 1 == bars.size()) ? Bar
                    .BAR_FLAGS_TABBED : 0;
            orientation |= (i == 0) ? Bar.BAR_FLAGS_ROUNDED_TOP : 0;
            orientation |= Bar.BAR_FLAGS_ROUNDED_BOTTOM;

            bar.onDraw(canvas, painter, barBounds, height, graphStyle, orientation);
        }

        canvas.restore();
    }

    private void drawRoundRectWithTab(Canvas canvas) {
        // The outline goes clockwise from the top-left: top edge, top-right arc, right edge,
        // bottom-right arc, bottom edge or tab, bottom-left arc, left edge, top-left arc. Each arc
        // lies in a square whose side equals radius, so the drawn corner has radius radius / 2. A
        // corner radius of 15 gives radius 22.5 and curves of 11.25 px.
        float radius = graphStyle.getCornerRadius() * 1.5f;

        float w = backgroundBarBounds.width();
        float h = backgroundBarBounds.height();
        float strokeWidth = painter.getStrokeWidth();
        float x0 = backgroundBarBounds.left;
        float y0 = backgroundBarBounds.top;
        float x1 = x0 + radius;
        // Subtracting the stroke width keeps the right and bottom edges of the stroke inside the
        // inset rectangle.
        float y1 = y0 + h - radius - strokeWidth;
        float x2 = x0 + w - radius - strokeWidth;
        float y2 = y0 + h - radius - strokeWidth;
        float x3 = x0 + w - radius - strokeWidth;
        float y3 = y0;
        float ri = radius;

        Path path = new Path();
        path.moveTo(x1, y0);
        path.lineTo(x2, y0);
        RectF rectF = new RectF(x3, y3, x0 + w - strokeWidth, y0 + ri);
        // arcTo without forceMoveTo joins the current point to the arc's start with a straight
        // line, which is how the gaps between the named points get closed.
        path.arcTo(rectF, 270, 90);
        path.lineTo(x0 + w - strokeWidth, y0 + h - radius - strokeWidth);
        rectF = new RectF(x2, y2, x0 + w - strokeWidth, y0 + h - strokeWidth);
        path.arcTo(rectF, 0, 90);

        // Draw the tab to the parent bar.
        float tabCenterX = barBounds.centerX();
        float tabBaseY = barBounds.bottom - 1.0f;
        float tabWidth = graphStyle.getTabWidth();
        float tabHeight = graphStyle.getTabHeight();
        if (graphStyle.hasBarTab()) {
            // With a tab, the bottom edge stops at the tab's right base, 1 px further right than
            // tabWidth / 2. The moveTo calls then start separate subpaths for the tab's two curved
            // sides, which meet at the tip tabHeight below the base. The path ends at the left
            // base, so the next arcTo draws the rest of the bottom edge from there.
            path.lineTo(tabCenterX + tabWidth / 2 + 1.0f, y0 + h - strokeWidth);
            path.moveTo(tabCenterX, tabBaseY + tabHeight);
            path.quadTo(tabCenterX, tabBaseY + tabHeight / 2, tabCenterX - tabWidth / 2, tabBaseY);
            path.moveTo(tabCenterX + tabWidth / 2, tabBaseY);
            path.quadTo(tabCenterX, tabBaseY + tabHeight / 2, tabCenterX, tabBaseY + tabHeight);
            path.moveTo(tabCenterX - tabWidth / 2, tabBaseY);
        }

        rectF = new RectF(x0, y1, x1, y1 + ri);
        path.arcTo(rectF, 90, 90);
        path.lineTo(x0, y0 + radius);
        rectF = new RectF(x0, y0, x1, y0 + ri);
        path.arcTo(rectF, 180, 90);

        canvas.drawPath(path, painter);
    }

    private void drawText(Canvas canvas) {
        // yOffset is a baseline. Adding each line's height before drawing puts that line's top
        // about one spacing below the previous element. For example, bar bottom 400, tab 46,
        // spacing 4 and text height 30 give a baseline of 480.
        float yOffset = barBounds.bottom;

        canvas.save();

        if (graphStyle.hasBarTab()) {
            yOffset += graphStyle.getTabHeight();
        }

        // Draw the main text under the bar.
        if (text.hasText()) {
            yOffset += graphStyle.getTextSpacing() + text.getBounds().height();
            text.draw(canvas, barBounds.centerX(), yOffset, Paint.Align.CENTER);
        }

        // Draw the text label under the main text.
        if (label.hasText()) {
            yOffset += graphStyle.getTextSpacing() + label.getBounds().height();
            label.draw(canvas, barBounds.centerX(), yOffset, Paint.Align.CENTER);
        }

        canvas.restore();
    }

    protected void invalidateBars(boolean isAnimation) {
        // With animation, bars are sorted by descending goal value, so the bar with the highest
        // goal is drawn first and shorter goals paint over it. The difference is cast to int, so
        // goals less than 1 apart compare as equal and keep their order, because Collections.sort
        // is stable.
        if (isAnimation) {
            Collections.sort(bars, new Comparator<Bar>() {
                @Override
                public int compare(Bar lhs, Bar rhs) {
                    return (int) (rhs.getGoalValue() - lhs.getGoalValue());
                }
            });
        }
        invalidate();
    }

    private void addFakeBars() {
        // These bars keep the value 0 given by the Bar constructor; only their goal values and
        // colors are set here.
        addBar(25, Color.rgb(246, 215, 71));
        addBar(50, Color.rgb(255, 146, 68));
        Bar bar = addBar(70, Color.rgb(246, 122, 115));
        Marker marker = bar.getMarker();
        marker.setText("170");
        marker.setLabel("MINUTES");
        marker.setVisible(true);
    }

    /**
     * This returns the live list itself, so changes made through it take effect on the next
     * redraw.
     */
    public ArrayList<Bar> getBars() {
        return bars;
    }

    public static class Bar {
        /**
         * The flags are bits combined by drawBars and tested in Bar.onDraw and getCornerRadii.
         */
        public static final int BAR_FLAGS_ROUNDED_TOP = 0x0002;
        public static final int BAR_FLAGS_ROUNDED_BOTTOM = 0x0004;
        public static final int BAR_FLAGS_TABBED = 0x0001;
        private StackedBarGraph parent;
        private float value;
        private float goalValue;
        private float oldValue;
        private int color;
        private Marker marker;
        /**
         * path, rect and radii are reused on every draw so no objects are allocated during
         * drawing; the path is reset after each use.
         */
        private Path path;
        private RectF rect;
        private float[] radii;
        private BitmapShader shader;

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            // Passing false redraws the bars without sorting them again.
            this.value = value;
            parent.invalidateBars(false);
        }

        public float getGoalValue() {
            return goalValue;
        }

        public void setGoalValue(float goalValue) {
            // This triggers no redraw; in this class goalValue is read only by the sort in
            // invalidateBars.
            this.goalValue = goalValue;
        }

        public float getOldValue() {
            return oldValue;
        }

        public void setOldValue(float oldValue) {
            this.oldValue = oldValue;
        }

        public Marker getMarker() {
            return marker;
        }

        public void setColor(int color) {
            this.color = color;
            parent.invalidate();
        }

        protected Bar(StackedBarGraph parent, float goalValue, int color,
                      Bitmap pattern, Marker.Style markerStyle) {
            this.parent = parent;
            // A new bar has value 0, so it draws at zero height until setValue is called.
            this.value = 0;
            this.goalValue = goalValue;
            this.color = color;
            this.marker = new Marker(this, markerStyle);
            this.path = new Path();
            this.rect = new RectF();
            this.radii = new float[8];
            if (pattern != null) {
                // The pattern is tiled in both directions across the bar. With no pattern the
                // shader stays null, and painter.setShader(null) in onDraw gives a plain color
                // fill.
                this.shader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }

        protected void onDraw(Canvas canvas, Paint painter, RectF parentRect, int height,
                              GraphStyle style, int orientation) {
            canvas.save();

            // The marker is drawn before the bar fill, so the fill covers any part of the marker
            // that overlaps the bar.
            if (marker.isVisible()) {
                marker.onDraw(canvas, parentRect, height);
            }

            painter.setColor(color);
            painter.setShader(shader);
            painter.setStrokeWidth(1.5f);
            painter.setStrokeCap(Paint.Cap.BUTT);

            rect.set(parentRect.left, parentRect.bottom - height, parentRect.right,
                    parentRect.bottom);
            // addRoundRect reads the eight radii as x/y pairs for the top-left, top-right,
            // bottom-right and bottom-left corners.
            path.addRoundRect(rect, getCornerRadii(orientation, style),
                    Path.Direction.CW);

            // The tab is added as an extra subpath hanging below the bottom edge, and only when
            // the bar has some height, so an empty last bar shows no tab.
            if ((orientation & BAR_FLAGS_TABBED) != 0 && height > 0) {
                float centerX = parentRect.centerX();
                float baseY = parentRect.bottom;
                float tabWidth = style.getTabWidth();
                float tabHeight = style.getTabHeight();
                path.moveTo(centerX, baseY + tabHeight);
                path.quadTo(centerX, baseY + tabHeight / 2, centerX - tabWidth / 2, baseY);
                path.lineTo(centerX + tabWidth / 2, baseY);
                path.quadTo(centerX, baseY + tabHeight / 2, centerX, baseY + tabHeight);
            }

            path.close();
            canvas.drawPath(path, painter);
            // reset() empties the shared path so the next draw does not also redraw this bar's
            // shape.
            path.reset();

            canvas.restore();
        }

        protected void invalidate() {
            parent.invalidate();
        }

        protected void invalidate(Rect rect) {
            parent.invalidate(rect);
        }

        protected void postInvalidate(Rect rect) {
            // postInvalidate can be called from any thread, unlike invalidate.
            parent.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
        }

        protected float getPercentage(float lowerRange, float upperRange) {
            // Linear position of value within the range. For example, value 75 in the range
            // 50..150 gives (75 - 50) / 100 = 0.25.
            return (value - lowerRange) / (upperRange - lowerRange);
        }

        private float[] getCornerRadii(int flags, GraphStyle style) {
            float topRadius = ((flags & BAR_FLAGS_ROUNDED_TOP) != 0) ? style
                    .getCornerRadius() : 0;
            float bottomRadius = ((flags & BAR_FLAGS_ROUNDED_BOTTOM) != 0) ? style
                    .getCornerRadius() : 0;
            // Slots 0 to 3 are the top-left and top-right corners and slots 4 to 7 are the
            // bottom-right and bottom-left corners, so one flag controls both top corners and the
            // other both bottom corners.
            radii[0] = radii[1] = radii[2] = radii[3] = topRadius;
            radii[4] = radii[5] = radii[6] = radii[7] = bottomRadius;
            return radii;
        }

        private Bar() {
            // Prevent creating empty instance.
        }
    }

    public static class Marker {
        /**
         * Each marker has its own Paint, Style copy and TextPainters; a marker starts hidden, with
         * its tag placed at the origin until onDraw moves it.
         */
        private Paint painter;
        private Bar parent;
        private Style style;
        private RectF tagBounds;
        private TextPainter text;
        private TextPainter label;
        private int color;
        private boolean isVisible;

        public boolean isVisible() {
            return isVisible;
        }

        public void setVisible(boolean visible) {
            isVisible = visible;
            parent.invalidate();
        }

        public void setColor(int color) {
            this.color = color;
            // Only the tag uses this color; drawLineMarker colors the line from the style.
            parent.invalidate();
        }

        public void setTextColor(int color) {
            text.setColor(color);
            parent.invalidate(text.getBounds());
        }

        public void setLabelColor(int color) {
            label.setColor(color);
            parent.invalidate(label.getBounds());
        }

        public void setText(String value) {
            text.setText(value);
            parent.invalidate(text.getBounds());
        }

        public void postText(String value) {
            text.setText(value);
            // The text is changed on the calling thread; only the redraw request is posted.
            parent.postInvalidate(text.getBounds());
        }

        public void setLabel(String value) {
            label.setText(value);
            parent.invalidate(label.getBounds());
        }

        protected Marker(Bar parent, Style style) {
            this.parent = parent;
            this.style = new Style(style);
            this.painter = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.tagBounds = new RectF(0, 0, style.getWidth(), style.getHeight());
            this.text = new TextPainter(style.getTextSize(), style.getTextColor());
            this.label = new TextPainter(style.getLabelSize(), style.getLabelColor());
            this.color = style.getColor();
            this.isVisible = false;
        }

        protected void onDraw(Canvas canvas, RectF barRect, int barHeight) {
            canvas.save();
            // The tag starts one line width to the right of the bar and is centered on the bar's
            // top edge. For example, bar bottom 400, bar height 160 and tag height 45 give top =
            // 400 - 160 - 22 = 218, since 45 / 2 is integer division.
            tagBounds.offsetTo((int) (barRect.right + style.getLineWidth()),
                    (int) barRect.bottom - barHeight - style.getHeight() / 2);
            // The tag is drawn before the line, and drawLineMarker depends on the FILL_AND_STROKE
            // style that drawTag sets, so its end circle is filled.
            drawTag(canvas, barRect, barHeight);
            drawLineMarker(canvas, barRect, barHeight);
            canvas.restore();
        }

        private void drawTag(Canvas canvas, RectF barRect, int barHeight) {
            painter.setColor(color);
            painter.setStyle(Paint.Style.FILL_AND_STROKE);

            // The pill shape is two circles of radius height / 2 at the ends, joined by a
            // rectangle between their centers.
            float r = style.getHeight() / 2.0f;
            canvas.drawCircle(tagBounds.left + r, tagBounds.top + r, r, painter);
            canvas.drawCircle(tagBounds.right - r, tagBounds.top + r, r, painter);
            canvas.drawRect(tagBounds.left + r, tagBounds.top, tagBounds.right - r,
                    tagBounds.bottom, painter);

            if (text.hasText()) {
                // The text block is centered vertically in the tag. The total always counts the
                // label height and one spacing, and an empty label measures 0 in height. The first
                // baseline is the block's top plus the text height, and the label is drawn only
                // when main text exists.
                float totalHeight = text.getBounds().height() + label.getBounds().height()
                        + style.getTextSpacing();
                float x = tagBounds.centerX();
                float y = tagBounds.centerY() - totalHeight / 2.0f;
                y += text.getBounds().height();
                text.draw(canvas, x, y, Paint.Align.CENTER);
                if (label.hasText()) {
                    y += style.getTextSpacing();
                    y += label.getBounds().height();
                    label.draw(canvas, x, y, Paint.Align.CENTER);
                }
            }
        }

        private void drawLineMarker(Canvas canvas, RectF barRect, int barHeight) {
            float strokeWidth = style.getLineStrokeWidth();
            // Moving down by half the stroke width puts the top edge of the stroke on the bar's
            // top edge.
            float posY = barRect.bottom - barHeight + strokeWidth / 2.0f;

            painter.setColor(style.getColor());
            painter.setStrokeWidth(style.getLineStrokeWidth());
            painter.setStrokeCap(Paint.Cap.BUTT);
            // The line runs from one line width left of the bar to one line width right of it,
            // where the tag begins, and ends on the left in a circle of lineEndRadius.
            canvas.drawLine(barRect.left - style.getLineWidth(), posY, barRect.right +
                    style.getLineWidth(), posY, painter);
            canvas.drawCircle(barRect.left - style.getLineWidth(), posY,
                    style.getLineEndRadius(), painter);
        }

        private Marker() {
            // Prevent creating empty instance
        }

        public static class Style {
            /**
             * Defaults are in dp, or sp for text sizes, and are turned into pixels with the screen
             * density. For example, DEFAULT_HEIGHT 45 dp at density 2 gives 90 px.
             */
            private static final int DEFAULT_COLOR = Color.rgb(0, 192, 242);
            private static final int DEFAULT_WIDTH = 90;
            private static final int DEFAULT_HEIGHT = 45;
            private static final int DEFAULT_LINE_WIDTH = 24;
            private static final int DEFAULT_LINE_STROKE_WIDTH = 3;
            private static final int DEFAULT_LINE_END_RADIUS = 4;
            private static final int DEFAULT_TEXT_SIZE = 26;
            private static final int DEFAULT_LABEL_SIZE = 10;
            private static final int DEFAULT_TEXT_SPACING = 4;
            private int color;
            private int width;
            private int height;
            private int lineWidth;
            private float lineStrokeWidth;
            private float lineEndRadius;
            private int textColor;
            private int labelColor;
            private int textSize;
            private int labelSize;
            private int textSpacing;

            public int getColor() {
                return color;
            }

            public int getTextColor() {
                return textColor;
            }

            public int getLabelColor() {
                return labelColor;
            }

            public int getTextSize() {
                return textSize;
            }

            public int getLabelSize() {
                return labelSize;
            }

            public int getTextSpacing() {
                return textSpacing;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public int getLineWidth() {
                return lineWidth;
            }

            public float getLineStrokeWidth() {
                return lineStrokeWidth;
            }

            public float getLineEndRadius() {
                return lineEndRadius;
            }

            protected Style(Context context, TypedArray type) {
                final Resources resources = context.getResources();
                final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

                color = type.getColor(R.styleable
                        .StackedBarGraph_tagColor, DEFAULT_COLOR);
                // Integer fields use getDimensionPixelSize, which rounds to whole pixels; the
                // float line sizes use getDimension and keep fractions.
                width = type.getDimensionPixelSize(R.styleable
                        .StackedBarGraph_tagWidth, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH,
                        displayMetrics));
                height = type.getDimensionPixelSize(R.styleable
                        .StackedBarGraph_tagHeight, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT,
                        displayMetrics));
                lineWidth = type.getDimensionPixelSize(R.styleable
                        .StackedBarGraph_tagLineWidth, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LINE_WIDTH,
                        displayMetrics));
                lineStrokeWidth = type.getDimension(R.styleable
                        .StackedBarGraph_tagLineStrokeWidth, TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LINE_STROKE_WIDTH,
                        displayMetrics));
                lineEndRadius = type.getDimension(R.styleable
                        .StackedBarGraph_tagLineEndRadius, TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LINE_END_RADIUS,
                        displayMetrics));
                textColor = type.getColor(R.styleable
                        .StackedBarGraph_tagTextColor, Color.WHITE);
                labelColor = type.getColor(R.styleable
                        .StackedBarGraph_tagLabelColor, Color.GRAY);
                textSize = type.getDimensionPixelSize(R.styleable
                        .StackedBarGraph_tagTextSize, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE,
                        displayMetrics));
                labelSize = type.getDimensionPixelSize(R.styleable
                        .StackedBarGraph_tagLabelSize, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, DEFAULT_LABEL_SIZE,
                        displayMetrics));
                textSpacing = type.getDimensionPixelSize(R.styleable
                        .StackedBarGraph_tagTextSpacing, (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SPACING,
                        displayMetrics));

            }

            /**
             * Each Marker copies the style with this constructor, so markers do not share one
             * Style object.
             */
            protected Style(Style style) {
                this.color = style.color;
                this.width = style.width;
                this.height = style.height;
                this.lineWidth = style.lineWidth;
                this.lineStrokeWidth = style.lineStrokeWidth;
                this.lineEndRadius = style.lineEndRadius;
                this.textColor = style.textColor;
                this.labelColor = style.labelColor;
                this.textSize = style.textSize;
                this.labelSize = style.labelSize;
                this.textSpacing = style.textSpacing;
            }
        }
    }

    private static class GraphStyle {
        private static final int DEFAULT_CORNER_RADIUS = 15;
        private static final int DEFAULT_TEXT_SIZE = 48;
        private static final int DEFAULT_LABEL_SIZE = 10;
        private static final int DEFAULT_TEXT_SPACING = 4;
        private static final int DEFAULT_TAB_WIDTH = 100;
        private static final int DEFAULT_TAB_HEIGHT = 46;
        /**
         * width and height default to MATCH_PARENT (-1), a sentinel that onSizeChanged replaces
         * with the usable size.
         */
        private int width;
        private int height;
        private float cornerRadius;
        private float textSize;
        private float labelSize;
        private float textSpacing;
        private int textColor;
        private int labelColor;
        private boolean hasBarTab;
        private float tabWidth;
        private float tabHeight;

        public int getWidth() {
            return width;
        }

        protected void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        protected void setHeight(int height) {
            this.height = height;
        }

        public float getCornerRadius() {
            return cornerRadius;
        }

        public boolean hasBarTab() {
            return hasBarTab;
        }

        public float getTextSize() {
            return textSize;
        }

        public float getLabelSize() {
            return labelSize;
        }

        public float getTextSpacing() {
            return textSpacing;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getLabelColor() {
            return labelColor;
        }

        public float getTabWidth() {
            return tabWidth;
        }

        public float getTabHeight() {
            return tabHeight;
        }

        protected GraphStyle(Context context, TypedArray type) {
            final Resources resources = context.getResources();
            final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            width = type.getDimensionPixelSize(R.styleable.StackedBarGraph_barWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            height = type.getDimensionPixelSize(R.styleable.StackedBarGraph_barHeight,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The corner radius and tab size defaults are raw pixels with no density conversion,
            // unlike the text size and spacing defaults.
            cornerRadius = type.getDimensionPixelSize(R.styleable
                    .StackedBarGraph_barCornerRadius, DEFAULT_CORNER_RADIUS);
            textSize = type.getDimension(R.styleable.StackedBarGraph_textSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            DEFAULT_TEXT_SIZE, displayMetrics));
            labelSize = type.getDimension(R.styleable.StackedBarGraph_labelSize,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                            DEFAULT_LABEL_SIZE, displayMetrics));
            textSpacing = type.getDimension(R.styleable.StackedBarGraph_textSpacing,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            DEFAULT_TEXT_SPACING, displayMetrics));
            textColor = type.getColor(R.styleable.StackedBarGraph_textColor, Color.WHITE);
            labelColor = type.getColor(R.styleable.StackedBarGraph_labelColor, Color.GRAY);
            hasBarTab = type.getBoolean(R.styleable.StackedBarGraph_barHasTab, false);
            tabWidth = type.getDimensionPixelSize(R.styleable.StackedBarGraph_barTabWidth,
                    DEFAULT_TAB_WIDTH);
            tabHeight = type.getDimensionPixelSize(R.styleable
                    .StackedBarGraph_barTabHeight, DEFAULT_TAB_HEIGHT);
        }
    }

    private static class TextPainter {
        /**
         * If a new measurement's height is within 1% of the current bounds height, the bounds are
         * left unchanged.
         */
        private static final float TEXT_HEIGHT_DEVIATION = 0.01F;
        private final Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Measured text extents relative to the drawing origin; measureText keeps them up to date
         * after every text or size change.
         */
        private final Rect bounds = new Rect();
        private String text;

        protected TextPainter(float textSize, int color) {
            this(null, textSize, color);
        }

        protected TextPainter(String text, float textSize, int color) {
            this.text = text;
            painter.setTextSize(textSize);
            painter.setColor(color);
            // Measuring in the constructor makes getBounds valid before the first setText call.
            measureText();
        }

        public Rect getBounds() {
            return bounds;
        }

        public void setText(String value) {
            this.text = value;
            measureText();
        }

        public void setTextSize(float size) {
            painter.setTextSize(size);
            measureText();
        }

        public void setColor(int color) {
            painter.setColor(color);
        }

        public void draw(Canvas canvas, float x, float y) {
            // Left alignment is the default when no alignment is given.
            draw(canvas, x, y, Paint.Align.LEFT);
        }

        public void draw(Canvas canvas, float x, float y, Paint.Align align) {
            painter.setTextAlign(align);
            canvas.drawText(text, x, y, painter);
        }

        public boolean hasText() {
            // Both null and the empty string count as no text, and then measureText sets the
            // bounds to empty.
            return text != null && !text.isEmpty();
        }

        private void measureText() {
            if (hasText()) {
                if (!text.equalsIgnoreCase("--")) {
                    Rect rect = new Rect();
                    painter.getTextBounds(text, 0, text.length(), rect);
                    // Keep the old bounds unless the text height changed noticeably.
                    if (bounds.height() <= 0 || !((float) Math.abs(rect.height() - bounds.height())
                            / bounds.height() < TEXT_HEIGHT_DEVIATION)) {
                        painter.getTextBounds(text, 0, text.length(), bounds);
                    }
                } else {
                    // The "--" placeholder is measured as two digits.
                    painter.getTextBounds("00", 0, 2, bounds);
                }
            } else {
                bounds.setEmpty();
            }
        }
    }
}
