package com.talrino.util;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextPaint;

import com.talrino.JbakKeyboare.TextStyle;
import com.talrino.drawers.LayoutRules;

/**
 * This class performs layout of single or multiline text.
 * Each line is a {@link MessageToken} that holds the start and end position
 * of the line in the text and the line width as value.
 * The text size is reduced until the text fits in the given bounds.
 */
public class TextLayout extends NestedCursor {
    /**
     * Each flag is a distinct bit, so the flags can be combined in one FlagSet.
     */
    private static int
            FLAG_HAS_BREAK = 1,
            FLAG_AUTO_SIZE = 2,
            FLAG_FIXED_LINES = 4,
            FLAG_FIXED_HEIGHT = 8
            ;
    private CharSequence text;
    /**
     * maxHeight -1 and maxLines -1 mean no limit: breakLine checks for maxHeight > 0 and maxLines
     * >= 0.
     */
    private float textSize, maxHeight = -1, lineHeight, textWidth = 0;
    private RectF bounds = new RectF();
    private FlagSet flags = new FlagSet();
    private int maxLines = -1;

    public final void setText(CharSequence text) {
        // textWidth and bounds are reset so that layout() does not take its cached-size shortcut
        // unless maxSize is empty too.
        this.text = text;
        this.textWidth = 0;
        this.bounds.setEmpty();
    }

    public final float getTextHeight() {
        // Total height of the laid-out lines. For example, 3 lines at a line height of 20 give 60.
        return size() * lineHeight;
    }

    public final float getMaxLineWidth() {
        float max = 0;
        for (MessageToken line : (Iterable<MessageToken>) (Iterable) this)
            max = Math.max(max, line.getFloatValue());
        return max;
    }

    private static float[] obtainWidthBuffer(int minLength) {
        FloatPool.reset(null);
        // The buffer always holds at least 200 floats.
        return FloatPool.obtain(Math.max(200, minLength));
    }

    private static float sumWidths(float[] array, int startPos, int endPos) {
        // Sums the range [startPos, endPos). For example, widths 5, 6, 7 summed from 0 to 2 give
        // 11.
        float result = 0;
        while (startPos < endPos)
            result += array[startPos++];
        return result;
    }

    /**
     * Set end of the current forming line and add a new line to the list
     * @param lastLine       the line that is finished, may be null
     * @param widths         measured widths
     * @param breakIndex     start of new line
     * @param endPos         end of new line
     * @param startWidth initial width of the new line
     * @return  a new instance of MessageToken() or null when the line limit is reached */
    private MessageToken breakLine(MessageToken lastLine, float[] widths,
                    int breakIndex, int endPos,
                    float startWidth) {
        // Move whitespaces out of both ends of the finished line:
        if (lastLine != null) {
            // X is the line start and Y its exclusive end. Leading whitespace moves X forward and
            // trailing whitespace moves Y back, and the width is summed again only if something
            // moved.
            boolean moved = false;
            CharSequence endLine = getLineText(lastLine);
            while (endLine.length() > 0) {
                if (Character.isWhitespace(endLine.charAt(0))) {
                    lastLine.setPoint(lastLine.getX() + 1, lastLine.getY());
                    moved = true;
                } else if (Character.isWhitespace(endLine.charAt(endLine.length() - 1))) {
                    lastLine.setPoint(lastLine.getX(), lastLine.getY() - 1);
                    moved = true;
                } else break;
                endLine = getLineText(lastLine);
            }
            if (moved) {
                lastLine.value = sumWidths(widths, lastLine.getX(),
                        lastLine.getY());
            }
        }
        // Create next line when not reached the line limit:
        return (hasFlag(FLAG_FIXED_LINES) && maxLines >= 0 &&
                size() >= maxLines) ? null
                : (hasFlag(FLAG_FIXED_HEIGHT) && maxHeight > 0 &&
                getTextHeight() >= maxHeight) ? null
                : (MessageToken)
                add(new MessageToken(startWidth, breakIndex, endPos))
                        .last();
    }

    private boolean hasFlag(int flag) {
        return flags.isSet(flag);
    }

    private float measureLines(TextPaint textPaint, float maxWidth, TextStyle params) {
        // Font spacing is scaled by the lineHeightKey float, which defaults to 1.
        lineHeight = textPaint.getFontSpacing();
        lineHeight *= (Float) params.getAsOr(TextStyle.lineHeightKey, Float.class, 1f);
        textWidth = 0;
        float[] widths = obtainWidthBuffer(Math.max(text.length(), 100));
        clear();
        MessageToken currentLine = (MessageToken) add(new MessageToken(0, 0, 0)).last();
        // Check string length if line can be split into multiline
        int measuredCount = textPaint.getTextWidths(text, 0, text.length(), widths);
        // A single character, or a one-line limit with wordBreak set, is kept as one unbroken line
        // whose width is the sum of all character widths.
        if (measuredCount == 1 ||
                (hasFlag(FLAG_FIXED_LINES) &&
                        maxLines < 2 && measuredCount < widths.length &&
                        params.isFlagSet(TextStyle.wordBreak)
                )) {
            for (int i = 0; i < measuredCount; i++) {
                textWidth += widths[i];
            }
            currentLine.setPoint(0, text.length()).value = textWidth;
            return textWidth;
        }
        // With wordBreak set, lines break after the last whitespace or bracket. Otherwise they break
        // at the character that overflows.
        boolean doBreak = !params.isFlagSet(TextStyle.wordBreak);
        int lastWhitespace = -1;
        for (int i = 0; i < measuredCount; i++) {
            float characterWidth = widths[i];
            Character c = text.charAt(i);
            // Whitespace, opening and closing punctuation, and newlines are the allowed break
            // points.
            if (c == ' ' || Character.isWhitespace(c)
                    || Character.getType(c) == Character.START_PUNCTUATION
                    || Character.getType(c) == Character.END_PUNCTUATION
                    || c == '\n') {
                lastWhitespace = i;
            }
            // A new line starts when the next character would exceed maxWidth, or at a newline.
            if ((currentLine.getFloatValue() + characterWidth) > maxWidth || c == '\n') {
                if (!doBreak && lastWhitespace >= 0 && c != '\n') {
                    // break after the last whitespace
                    currentLine.setPoint(currentLine.getX(), lastWhitespace + 1).value
                            = sumWidths(widths, currentLine.getX(), lastWhitespace + 1);
                    // The new line begins after the break point and already holds the characters
                    // up to i, together with their summed width.
                    currentLine = breakLine(currentLine, widths,
                            lastWhitespace + 1, i,
                            sumWidths(widths, lastWhitespace + 1, i));
                } else {
                    // break at the current character
                    currentLine.setPoint(currentLine.getX(), currentLine.getY());
                    // The new line starts empty at the current end; character i is added to it
                    // below.
                    currentLine = breakLine(currentLine, widths, currentLine.getY(),
                            currentLine.getY(), 0);
                }
                // breakLine returns null once the line or height limit is reached, and the
                // remaining characters are not laid out.
                if (currentLine == null) {
                    break;
                }
                // Cleared so that a break point from the previous line is never reused.
                lastWhitespace = -1;
            }
            // Extends the current line to include character i and adds its width.
            currentLine.setPoint(currentLine.getX(), i + 1).value = currentLine.getFloatValue() + characterWidth;
        }
        FloatPool.release(widths);
        textSize = textPaint.getTextSize();
        // The reported width is the widest line.
        textWidth = getMaxLineWidth();
        return textWidth;
    }
    @Override
    public String toString() {
        TextBuilder sb = TextBuilder.create();
        DebugLog help = DebugLog.getLogger(TextLayout.class, "FLAG_");
        sb.appendEntry("text", text).appendEntry("flags", DebugLog.toText(flags, help));
        for (int i = 0; i < size(); i++)
            sb.appendLong(lineLengthAt(i)).appendChar('|').appendText(getLineText((MessageToken) get(i)));
        return sb.build();
    }
    /** Fetch the character from line in the specified position */
    private char charAt(MessageToken line, int position) {
        int lineLength = getLineLength(line);
        // Positions outside the line return character 0 instead of throwing.
        return (position < 0 || lineLength <= position) ?
                0 : text.charAt(line.getX() + position);
    }

    /**
     * Shrinks the paint's text size until the widest line fits maxWidth and returns the total
     * height. The first step is proportional: maxWidth 100, width 150 and size 30 give 20. After
     * that the size drops by 1 while it is at least 6.
     */
    public final float fitTextSize(TextStyle params, float maxWidth, TextPaint textPaint) {
        float result = 0;
        flags.setFlag(FLAG_FIXED_LINES, true);
        boolean proportionalStep = true;

        textSize = textPaint.getTextSize();
        maxLines = params.getMaxLines();
        result = measureLines(textPaint, maxWidth, params);
        while (result > maxWidth && textSize >= 6) {
            if (proportionalStep) {
                proportionalStep = false;
                textSize = (int) (maxWidth / result * textSize);
            } else textSize--;
            textPaint.setTextSize(textSize);
            result = measureLines(textPaint, maxWidth, params);
        }
        return result = getTextHeight();
    }

    /**
     * Breaks the text into lines for the given size and reduces the text size
     * until the text fits. The size is remembered so that it is not laid out again.
     */

    public final RectF layout(TextPaint textPaint, RectF maxSize, TextStyle params) {
        // If the size matches the last layout, the lines are kept and only the position is
        // updated.
        if (bounds != null && bounds.width() == maxSize.width()
                && bounds.height() == maxSize.height()) {
            bounds.set(maxSize);
        } else {
            // do not layout with negative width:
            int maxWidth = (int) (maxSize.width());
            // A negative width skips layout and leaves the lines as they were.
            if (maxWidth >= 0) {
                // This local limit governs only the fit checks below; breakLine reads the field
                // maxLines instead.
                int maxLines = params.getMaxLines();
                textSize = textPaint.getTextSize();
                // All flags are cleared here and FLAG_FIXED_LINES is not set again, so breakLine's
                // line limit does not apply during layout().
                flags.setBits(0);
                if (params.isFlagSet(TextStyle.fixedHeight)) {
                    flags.setFlag(FLAG_FIXED_HEIGHT, true);
                    this.maxHeight = maxSize.height();
                }
                // The clearFlag call at the end of the loop uses this flag to choose between a
                // proportional resize and a 1-point step.
                flags.setFlag(FLAG_AUTO_SIZE, true);

                flags.setFlag(FLAG_HAS_BREAK,
                        android.support.v4.app.f.a(text, -6, -1, true) >= 0);
                if (maxLines >= 3)
                    DebugLog.log("Big text");
                // two line text without breaks is split into two halves
                boolean doBreak = !flags.isSet(FLAG_HAS_BREAK) && maxLines == 2
                        && params.isFlagSet(TextStyle.splitInHalves);
                // Each pass lays out the text at the current size. The loop ends when the text is
                // empty or the result is accepted, and a size of 6 or below is always accepted.
                while (true) {
                    if (maxLines > 1 && (doBreak ||
                            !params.isFlagSet(TextStyle.wordBreak) ||
                            flags.isSet(FLAG_HAS_BREAK))) {
                        // Splits at the first character where the running width passes half the
                        // total. For a total width of 200, the first line ends where the width
                        // exceeds 100.
                        if (doBreak) {
                            float singleLineWidth = maxWidth;
                            clear();
                            float[] widths =
                                    obtainWidthBuffer(text.length());
                            lineHeight = textPaint.getFontSpacing();
                            int cnt = textPaint.getTextWidths
                                    (text, 0, text.length(), widths);
                            float width = 0;
                            for (int i = 0; i < cnt; i++) {
                                width += widths[i];
                            }
                            // Text that fits the width stays on a single line.
                            if (width <= singleLineWidth) {
                                textWidth = width;
                                wrap(new MessageToken(width, 0, text.length()));
                            } else {
                                float currentWidth = 0;
                                for (int i = 0; i < cnt; i++) {
                                    currentWidth += widths[i];
                                    if (currentWidth > width / 2f) {
                                        wrap(new MessageToken(currentWidth, 0, i + 1));
                                        add(new MessageToken(width - currentWidth, i + 1, text.length()));
                                        // The first part is wider than half the total and the
                                        // second part is narrower, so the first line is the
                                        // widest.
                                        textWidth = currentWidth;
                                        break;
                                    }
                                }
                            }
                        } else measureLines(textPaint, maxWidth, params);
                    } else {
                        // single line
                        clear();
                        lineHeight = textPaint.getFontSpacing();
                        textWidth = textPaint.measureText(text, 0, text.length());
                        // Ensures a node exists before its range is set.
                        if (isEmpty())
                            wrap(new MessageToken());
                        ((MessageToken) ((ObjectCursor) getValue()).key).setPoint(0, text.length()).value = textWidth;
                    }
                    // Empty text is laid out once and never resized.
                    if (text.length() <= 0)
                        break;
                    boolean fits;
                    if (textSize <= 6) {
                        fits = true;
                    } else if (hasFlag(FLAG_FIXED_HEIGHT)) {
                        // clip lines if getTextHeight() doesn't fit for maxSize.height:
                        final float maxHeight = maxSize.height();
                        while (getTextHeight() > maxHeight) removeLast();
                        fits = getTextHeight() <= maxHeight;
                    } else {
                        int lineCount = size();
                        boolean fitsWidth = textWidth <= maxSize.width();
                        fits = lineCount <= maxLines && getTextHeight() <= maxSize.height() &&
                                fitsWidth;
                        if (fits) {
                            // Analyze if text is correctly split at the line starts
                            for (int i = size() - 1; i > 0; i--) {
                                boolean badBreak;
                                if (!isEmpty() && i > 0) {
                                    MessageToken line = (MessageToken) get(i);
                                    char firstChar = charAt(line, 0);
                                    badBreak = !android.support.v4.app.f.a(charAt(line, 1), -8)
                                            && android.support.v4.app.f.a(firstChar, -8)
                                            && line.getX() != 0
                                            ? android.support.v4.app.f.a(text.charAt(line.getX() - 1), -8)
                                            : false;
                                } else badBreak = false;
                                if (badBreak) {
                                    fits = false;
                                    break;
                                }
                            }
                        } else if (fitsWidth && maxLines >= 3 && lineCount >= maxLines) {
                            // Long text that hits the line limit is accepted once some line has at
                            // least 30 characters.
                            int longest = 0;
                            for (int i = size() - 1; i >= 0; i--)
                                longest = Math.max(longest, lineLengthAt(i));
                            fits = longest >= 30;
                        } else fits = false;
                    }
                    if (fits) break;
                    // Proportional step, once and only for too wide text: maxWidth 100, textWidth
                    // 125 and size 20 give (int)(0.8 * 20 + 1) = 17. The other step lowers the size
                    // by 1.
                    if (textWidth > maxWidth && flags.clearFlag(FLAG_AUTO_SIZE))
                        textSize = (int) (maxWidth / textWidth * textSize + 1);
                    else textSize--;
                    textPaint.setTextSize(textSize);
                }
                // Remembered for the same-size check at the top.
                bounds.set(maxSize);
                return maxSize;
            }
        }
        return maxSize;
    }

    public final CharSequence getText() {
        return text;
    }

    public final void setBounds(RectF bounds) {
        // The given object is stored as is, and later layout() calls write into it.
        this.bounds = bounds;
    }

    public final boolean draw(Canvas canvas , TextPaint textPaint,
                              TextStyle style){
        boolean result = false;
        if (!isEmpty() && text != null && text.length() > 0) {
            // The paint's size is restored to the laid-out size before drawing.
            textPaint.setTextSize(textSize);
            if (DebugLog.reportTracked(style, "Draw text:"+toString()))
                DebugLog.log(toString());
            float xTextPos = LayoutRules.computeAligned(0,
                    this.bounds, textWidth, style.getPointX());
            Point position = style.getPoint(TextStyle.positionKey);
            float yTextPos = LayoutRules.computeAligned(1,
                    this.bounds, getTextHeight(),
                    position == null ? 7 : position.y);
            // A non-negative lineAlignKey value overrides the horizontal point as the per-line
            // alignment.
            int align = style.getInt(TextStyle.lineAlignKey, -1);
            align = align < 0 ? style.getPointX() : align;
            // drawText takes a baseline, so the first line is moved down by the ascent.
            yTextPos += Math.abs(textPaint.ascent());
        for (MessageToken line : (Iterable<MessageToken>) (Iterable) this) {
            // Each line is aligned within the width of the widest line.
            float x = xTextPos + LayoutRules.applyAlign(0, textWidth,
                    line.getFloatValue(), align);
            canvas.drawText(getLineText(line).toString(),
                    x, yTextPos, textPaint);
            yTextPos += lineHeight;
        }
        result = true;
        }
        return result;
    }

    public final RectF getBounds() {
        return bounds;
    }

    private int lineLengthAt(int i) {
        return getLineLength((MessageToken) get(i));
    }

    /** End position of the line, limited to the text length. */
    private int getLineEnd(MessageToken line) {
        // Clamped so that subSequence stays inside the text when Y exceeds its length.
        return Math.min(line.getY(), text.length());
    }

    /**
     * Length of the line: {@code lineEnd - lineStart}.
     * @return the line length.
     */
    private int getLineLength(MessageToken lastLine) {
        return getLineEnd(lastLine) - lastLine.getX();
    }

    /** Text of the given line. */
    private CharSequence getLineText(MessageToken line) {
        return text.subSequence(line.getX(), getLineEnd(line));
    }
}
