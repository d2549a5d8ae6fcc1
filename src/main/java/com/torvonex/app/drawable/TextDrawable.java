/*
 * Takes every setting from a Builder into final fields and two Paints, lets ShapeDrawable fill the
 * shape with the base colour, then in draw() strokes the border and centres the text on top.
 * Width, height and font size of -1 mean follow the bounds, so one tile scales to whatever bounds
 * it is given. The Builder starts from defaults (grey fill, white light sans-serif text, no
 * border) and each build method sets the shape, text and colour before constructing the tile.
 */
package com.torvonex.app.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import java.util.Arrays;

/**
 * A letter tile: a round or rounded-square shape filled with one colour, a text (usually the first
 * letter of a name) centred on it, and an optional border in a darker shade. Used as the avatar of
 * merchants, sectors and users that have no picture.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final Paint borderPaint;
    private final String text;
    private final RectShape shape;
    private final int width;
    private final int height;
    private final int fontSize;
    private final int borderThickness;
    /**
     * Corner radius used only for the border stroke of non-oval shapes; stays 0 for round tiles
     * and plain rectangles.
     */
    private final float radius;

    private TextDrawable(Builder builder) {
        // The shape is filled by ShapeDrawable with getPaint(), whose colour is set at the end of
        // this constructor.
        super(builder.shape);
        shape = builder.shape;
        width = builder.width;
        height = builder.height;
        radius = builder.radius;
        text = builder.text;
        fontSize = builder.fontSize;
        borderThickness = builder.borderThickness;

        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.font);
        textPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint();
        // The border uses a darker shade of the fill colour rather than a colour of its own.
        borderPaint.setColor(darker(builder.color));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        borderPaint.setAntiAlias(true);

        getPaint().setColor(builder.color);
    }

    private static int darker(int color) {
        // Scales each channel by 0.9 and truncates, so a channel of 200 becomes 180; Color.rgb
        // makes the result fully opaque whatever the input alpha.
        return Color.rgb((int) (0.9f * Color.red(color)), (int) (0.9f * Color.green(color)), (int) (0.9f * Color.blue(color)));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        if (borderThickness > 0) {
            RectF rect = new RectF(r);
            // A stroke is centred on its path, so insetting by half the thickness keeps the whole
            // border inside the bounds: with thickness 4 the path sits 2 px in.
            rect.inset(borderThickness / 2f, borderThickness / 2f);
            // Ovals get an oval border; every other shape gets a rounded rectangle with the stored
            // radius, which is 0 for a plain rectangle.
            if (shape instanceof OvalShape) {
                canvas.drawOval(rect, borderPaint);
            } else {
                canvas.drawRoundRect(rect, radius, radius, borderPaint);
            }
        }
        // -1 means follow the bounds: with no width set and 96 px wide bounds, w is 96.
        int w = width < 0 ? r.width() : width;
        int h = height < 0 ? r.height() : height;
        // With no font size the text is half the smaller side: 96 by 64 bounds give 32 px text.
        textPaint.setTextSize(fontSize < 0 ? Math.min(w, h) / 2f : fontSize);
        // The translate is undone by restoreToCount, so the offset does not leak into later
        // drawing on the same canvas.
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        // CENTER alignment places x; ascent is negative, so subtracting half of descent plus
        // ascent lowers the baseline until the glyphs' vertical middle sits at h/2.
        canvas.drawText(text, w / 2f, h / 2f - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 unless width() was set, which tells the framework the drawable has no intrinsic size
        // and takes its bounds.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /** Chain: builder().beginConfig() ... endConfig().buildRound(...) or buildRoundRect(...). */
    public static class Builder {
        private String text = "";
        private int color = Color.GRAY;
        private int borderThickness = 0;
        private int width = -1;
        private int height = -1;
        private Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private RectShape shape = new RectShape();
        private int textColor = Color.WHITE;
        private int fontSize = -1;
        private boolean bold = false;
        private float radius = 0;

        private Builder() {
        }

        /**
         * beginConfig and endConfig return the same builder and change nothing; they only mark the
         * configuration part of the chain.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder withBorder(int thickness) {
            this.borderThickness = thickness;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder bold() {
            this.bold = true;
            return this;
        }

        /** A circle (oval within the bounds) of the given colour. */
        public TextDrawable buildRound(String text, int color) {
            this.shape = new OvalShape();
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }

        /** A square with corners rounded by the given radius (px). */
        public TextDrawable buildRoundRect(String text, int color, int radius) {
            float[] radii = new float[8];
            // All eight entries, an x and a y radius for each of the four corners, get the same
            // value, so every corner is rounded alike.
            Arrays.fill(radii, radius);
            this.radius = radius;
            // Null inset and inner radii give a solid shape with no hole.
            this.shape = new RoundRectShape(radii, null, null);
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }
    }
}
