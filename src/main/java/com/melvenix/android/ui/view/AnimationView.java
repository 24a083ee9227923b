/*
 * Draws a two-image page transition driven by onScroll(position, positionOffset). The current
 * item's bitmap fades out (alpha 255 down to 0) inside a rect from hideThisRect, while the next
 * item's bitmap fades in inside a rect from showNextRect. drawTab draws a row of indicator dots,
 * and the selected dot slides between them. addItem registers items, initItemBitmap loads their
 * bitmaps, and destroyItemBitmap or recycle frees them; onDraw skips any null bitmap. onLayout
 * caches the view size and derives letterbox insets from the first item's bitmap, and computeRect
 * applies those insets to every rect. All rect methods write into one shared rectF, so each result
 * holds only until the next computation.
 */
package com.melvenix.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 动画动态效果设置
 * android动画资源调用顺序 如下：
 * onMeasure -》 onSizeChanged -》 onLayout -》 onDraw
 */
public class AnimationView extends View
{
    /**
     * Page entries in the order addItem was called. Null until the first addItem, and onDraw draws
     * nothing while it is null.
     */
    private List<ItemInfo> items;

    private Paint paint;

    /**
     * Alpha rises with positionOffset while paint's alpha falls, so the two bitmaps cross-fade.
     */
    private Paint showPaint;

    private int position;// position + positionOffset 的及时取值---> 滑动的距离

    /**
     * Fraction of the way from position to position + 1, expected in 0..1. It drives the alpha,
     * slide distances, zoom and the selected dot. For example, 0.25 gives the outgoing paint 255 -
     * 63 = 192 and the incoming paint 63.
     */
    private float positionOffset;

    /**
     * Direction codes read from AnimationItem.direction by hideThisRect and showNextRect. A value
     * matching none of them computes no new rect.
     */
    public static final int UP = 0;

    public static final int DOWN = 1;

    public static final int RIGHT = 3;

    public static final int LEFT = 4;

    /**
     * One rect reused by computeRect and computeZoomRect and returned by both rect methods. It is
     * null until first computed.
     */
    private RectF rectF;

    private Context context;

    public static final int DEFAULT_TAB_NORMAL = 0xFFC7C8C8;

    public static final int DEFAULT_TAB_SELECTED = 0xFF444849;

    public static final int DEFAULT_TAB_RADIUS = 7;

    /**
     * Default spacing in pixels between dot centres. It is also how far the dots' centre line sits
     * above the bottom edge.
     */
    public static final int DEFAULT_TAB_STOKEN = 25;

    private int tabNormalColor;

    private int tabSelectedColor;

    private int tabRadius;

    /**
     * The radius argument is not read; resetTab supplies the tab settings.
     */
    public AnimationView(Context context, int radius)
    {
        super(context);
        this.context = context;
        resetTab();
    }

    public AnimationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        resetTab();
    }

    /**
     * Draw order is the outgoing bitmap, then the dots, then the incoming bitmap on top. On the
     * last item there is no next page, so only the outgoing bitmap and the dots are drawn.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (items != null)
        {
            if (paint == null)
            {
                paint = new Paint();
                paint.setAntiAlias(true);
            }
            if (showPaint == null)
            {
                showPaint = new Paint();
                showPaint.setAntiAlias(true);
            }
            paint.setAlpha(255 - (int) (positionOffset * 255));
            showPaint.setAlpha((int) (positionOffset * 255));
            if (position <= items.size())
            {

                // hideAnimation of the current item says how it leaves; showAnimation of position
                // + 1 says how the next one enters.
                AnimationItem hideNode = items.get(position).hideAnimation;
                if (items.get(position).bitmap != null)
                    canvas.drawBitmap(items.get(position).bitmap, null, hideThisRect(hideNode.direction, hideNode.site, hideNode.isZoom, hideNode.isZip), paint);
                drawTab(canvas);
                if (position == items.size() - 1)
                {
                } else
                {
                    AnimationItem shownNode = items.get(position + 1).showAnimation;
                    if (items.get(position + 1).bitmap != null)
                        canvas.drawBitmap(items.get(position + 1).bitmap, null, showNextRect(shownNode.direction, shownNode.site, shownNode.isZoom, shownNode.isZip), showPaint);
                }
            }
        }
    }

    // 在画布上画出："要消失的方向" 的这部分，使其有自个的方向
    private RectF computeRect(float left, float top, float right, float bottom)
    {
        // Insets the bounds by stokenWidth left and right and by stokenHeight top and bottom, so
        // the bitmap keeps its aspect ratio inside the view.
        if (rectF == null)
            rectF = new RectF();

        rectF.left = left + stokenWidth;
        rectF.right = right - stokenWidth;
        rectF.top = top + stokenHeight;
        rectF.bottom = bottom - stokenHeight;

        return rectF;
    }

    /**
     * Also shrinks each side by a quarter of the view size scaled by 1 - positionOffset, so the
     * page grows to full size as the scroll completes. width / 4 is integer division. Example:
     * width 1080, offset 0.5 moves each side in by 270 * 0.5 = 135 px, plus stokenWidth.
     */
    private RectF computeZoomRect(float left, float top, float right, float bottom)
    {
        if (rectF == null)
            rectF = new RectF();

        rectF.left = left + width / 4 * (1 - positionOffset) + stokenWidth;
        rectF.right = right - width / 4 * (1 - positionOffset) - stokenWidth;
        rectF.top = top + height / 4 * (1 - positionOffset) + stokenHeight;
        rectF.bottom = bottom - height / 4 * (1 - positionOffset) - stokenHeight;

        return rectF;
    }

    /**
     * Places the incoming page. For UP and DOWN it slides in horizontally from the right (left =
     * width - offsetWidth) while afterSite shifts it vertically. For RIGHT and LEFT it slides from
     * afterSite widths away. Example, RIGHT plain, afterSite 1, width 1080, offset 0.5: left =
     * 540, right = 1620, reaching 0..1080 at offset 1.
     */
    private RectF showNextRect(int direction, float afterSite, boolean isZoom, boolean isZip)
    {
        float offsetWidth = getWidth() * positionOffset;
        if (direction == UP)
        {
            if (isZoom)
            {
                computeZoomRect(width - offsetWidth, (height * afterSite) - height * afterSite * positionOffset, (width * 2) - offsetWidth, (height * afterSite) + height - height * afterSite * positionOffset);
            }
            else if (isZip)
            {
                // The top moves while the bottom stays at height, so the page is squeezed rather
                // than translated.
                computeRect(width - offsetWidth, height * afterSite - height * afterSite * positionOffset, (width * 2) - offsetWidth, height);
            }
            else
            {
                computeRect(width - offsetWidth, (height * afterSite) - height * afterSite * positionOffset, (width * 2) - offsetWidth, (height * afterSite) + height - height * afterSite * positionOffset);
            }
        }
        else if (direction == DOWN)
        {
            if (isZoom)
            {
                computeZoomRect(width - offsetWidth, ((height - height * afterSite) * positionOffset) - height * afterSite, (width * 2) - offsetWidth,
                        (height * afterSite) + (height - height * afterSite) * positionOffset);
            }
            else if (isZip)
            {
                computeRect(width - offsetWidth, height * afterSite - height * afterSite * positionOffset, (width * 2) - offsetWidth, (height * afterSite) + (height - height * afterSite)
                        * positionOffset);
            }
            else
            {
                computeRect(width - offsetWidth, ((height - height * afterSite) * positionOffset) - height * afterSite, (width * 2) - offsetWidth,
                        (height * afterSite) + (height - height * afterSite) * positionOffset);
            }
        }
        else if (direction == RIGHT)
        {
            if (isZoom)
            {
                computeZoomRect((width * afterSite) - width * afterSite * positionOffset, 0, (width * (afterSite + 1)) - width * afterSite * positionOffset, height);
            }
            else if (isZip)
            {
                // The left edge stays at width * afterSite while the right edge grows toward
                // width, so the page widens into place.
                computeRect(width * afterSite, 0, width * afterSite + ((width - width * afterSite) * positionOffset), height);
            }
            else
            {
                computeRect((width * afterSite) - width * afterSite * positionOffset, 0, (width * (afterSite + 1)) - width * afterSite * positionOffset, height);
            }
        }
        else if (direction == LEFT)
        {
            if (isZoom)
            {
                computeZoomRect((width * afterSite) - width * afterSite * positionOffset, 0, (width * (afterSite + 1)) - width * afterSite * positionOffset, height);
            }
            else if (isZip)
            {
                computeRect((width * afterSite) - width * afterSite * positionOffset, 0, width, height);
            }
            else
            {
                computeRect((width * afterSite) - width * afterSite * positionOffset, 0, (width * (afterSite + 1)) - width * afterSite * positionOffset, height);
            }
        }
        return rectF;
    }

    /**
     * Draws one dot per item, centred on width / 2 at height - tabStoken. An even count places
     * pairs half a spacing either side of centre; an odd count puts one dot at the centre. startX
     * is the leftmost dot, and the selected dot is drawn at startX + (position + positionOffset) *
     * tabStoken. Example: 4 items, width 1080, spacing 25 (25 / 2 = 12): dots at 528, 552, 502,
     * 578, startX 502. With 3 items: 540, 565, 515, startX 515.
     */
    private void drawTab(Canvas canvas)
    {
        Paint tabPaint = new Paint();
        tabPaint.setAntiAlias(true);
        tabPaint.setColor(tabNormalColor);
        int startX = 0;
        if (items != null)
        {
            int size = items.size();
            if (size != 0)
            {
                if (size % 2 == 0)
                {
                    for (int i = 1; i <= size / 2; i++)
                    {
                        if (i == 1)
                        {
                            canvas.drawCircle(width / 2 + (tabStoken) / 2, height - tabStoken, tabRadius, tabPaint);
                            canvas.drawCircle(width / 2 - (tabStoken) / 2, height - tabStoken, tabRadius, tabPaint);
                        }
                        else
                        {
                            canvas.drawCircle(width / 2 + tabStoken * i - tabStoken / 2, height - tabStoken, tabRadius, tabPaint);
                            canvas.drawCircle(width / 2 - tabStoken * i + tabStoken / 2, height - tabStoken, tabRadius, tabPaint);
                        }
                    }
                    startX = width / 2 - (size / 2 * tabStoken) + tabStoken / 2;
                }
                else
                {
                    canvas.drawCircle(width / 2, height - tabStoken, tabRadius, tabPaint);
                    for (int i = 1; i <= (size - 1) / 2; i++)
                    {
                        canvas.drawCircle(width / 2 + tabStoken * i, height - tabStoken, tabRadius, tabPaint);
                        canvas.drawCircle(width / 2 - tabStoken * i, height - tabStoken, tabRadius, tabPaint);
                    }
                    startX = width / 2 - (((size - 1) / 2) * tabStoken);
                }
                tabPaint.setColor(tabSelectedColor);
                canvas.drawCircle(startX + (position * tabStoken) + positionOffset * tabStoken, height - tabStoken, tabRadius, tabPaint);
            }
        }
    }

    /**
     * Places the outgoing page, moving it by offsetWidth and by afterSite widths or heights scaled
     * by positionOffset. The zoom branches shrink each side by a quarter of the size as the offset
     * grows, using computeRect. Example, UP plain, afterSite 1, height 1920, offset 0.5: top 960,
     * bottom 2880 before insets.
     */
    private RectF hideThisRect(int direction, float afterSite, boolean isZoom, boolean isZip)
    {
        float offsetWidth = getWidth() * positionOffset;
        if (direction == UP)
        {
            if (isZoom)
            {
                computeRect(-offsetWidth + (width / 4) * (positionOffset), ((height * afterSite) * positionOffset) + (height / 4) * (positionOffset), width - (offsetWidth)
                        - (width / 4) * positionOffset, height + (height * afterSite * positionOffset) - (height / 4) * positionOffset);
            }
            else if (isZip)
            {
                computeRect(-offsetWidth, 0, width - (offsetWidth), height + (height * afterSite * positionOffset));
            }
            else
            {
                computeRect(-offsetWidth, (height * afterSite) * positionOffset, width - (offsetWidth), height + (height * afterSite * positionOffset));
            }
        }
        else if (direction == DOWN)
        {
            if (isZoom)
            {
                computeRect((-offsetWidth) + (width / 4) * (positionOffset), ((height * afterSite) * positionOffset) + (height / 4) * (positionOffset), width - (offsetWidth) - (width / 4)
                        * positionOffset, height + (height * afterSite * positionOffset) - (height / 4) * positionOffset);
            }
            else if (isZip)
            {
                computeRect(-offsetWidth, (height * afterSite) * positionOffset, width - (offsetWidth), height * afterSite);
            }
            else
            {
                computeRect(-offsetWidth, (height * afterSite) * positionOffset, width - (offsetWidth), height + (height * afterSite * positionOffset));
            }
        }
        else if (direction == RIGHT)
        {
            if (isZoom)
            {
                computeRect(width * afterSite * positionOffset + (width / 4) * positionOffset, (height / 4) * positionOffset, (width) + (width * afterSite * positionOffset) - (width / 4)
                        * positionOffset, height - (height / 4) * positionOffset);
            }
            else if (isZip)
            {
                // The right edge stays at width while the left edge moves right, squeezing the
                // page.
                computeRect((width * afterSite) * positionOffset, 0, width, height);
            }
            else
            {
                computeRect((width * afterSite) * positionOffset, 0, (width) + (width * afterSite * positionOffset), height);
            }
        }
        else if (direction == LEFT)
        {
            if (isZoom)
            {
                computeRect(width * afterSite * positionOffset + (width / 4) * positionOffset, (height / 4) * positionOffset, (width) + (width * afterSite * positionOffset) - (width / 4)
                        * positionOffset, height - (height / 4) * positionOffset);
            }
            else if (isZip)
            {
                computeRect(0, 0, (width) + (width * afterSite * positionOffset), height);
            }
            else
            {
                computeRect((width * afterSite) * positionOffset, 0, (width) + (width * afterSite * positionOffset), height);
            }
        }
        return rectF;
    }

    private int width;

    private int height;

    /**
     * Caches the size used by every rect and dot calculation. It then recomputes the insets from
     * the first item, so a non-null items list needs at least one entry here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        if (items != null)
            onStokenChange(items.get(0).bitmap);
    }

    private float stokenWidth;

    private float stokenHeight;

    /**
     * Fits the bitmap inside the view by aspect ratio. Example: a 1080x1920 view (ratio 0.5625)
     * and a 720x1080 bitmap (ratio about 0.667) give stokenHeight = (1920 - 1620) / 2 = 150. Each
     * call assigns only one inset, and a null bitmap leaves both unchanged.
     */
    private void onStokenChange(Bitmap sourceBitmap)
    {
        if (sourceBitmap != null)
        {
            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();

            float viewRate = (float) width / (float) height;
            float bitmapRate = (float) bitmapWidth / (float) bitmapHeight;
            if (viewRate > bitmapRate)
            { // 若bitmap的宽高比 《 view的宽高比，那么 整体子元素的宽 width 比 实际的bitmap的width 要大
                stokenWidth = (width - height * bitmapRate) / 2;
            }
            else
            { // 若bitmap的宽高比 》 view的宽高比，那么 整体子元素的宽 width 比 实际的bitmap的width 要小
                stokenHeight = (height - width / bitmapRate) / 2;
            }
        }
    }

    /**
     * postInvalidate allows this to be called from outside the UI thread; the redraw reads both
     * stored values.
     */
    public void onScroll(int position, float positionOffset)
    {
        this.position = position;
        this.positionOffset = positionOffset;
        postInvalidate();
    }

    /**
     * Does not load the bitmap, so the item is not drawn until initItemBitmap runs for its index.
     */
    public void addItem(int drawableId, AnimationItem show, AnimationItem hide)
    {
        ItemInfo item = new ItemInfo();
        item.drawableId = drawableId;
        item.showAnimation = show;
        item.hideAnimation = hide;
        if (items == null)
            items = new ArrayList<ItemInfo>();
        items.add(item);
    }

    /**
     * site is a multiple of the view width or height used as travel distance. isZoom takes
     * precedence over isZip in both rect methods.
     */
    public static class AnimationItem
    {
        int direction;// 哪个方向的

        float site;// 在哪个位置

        boolean isZoom;// 是否需要需要放大缩小

        boolean isZip;// 是否压缩

        public AnimationItem(int direction, float site, boolean isZoom, boolean isZip)
        {
            this.direction = direction;
            this.site = site;
            this.isZoom = isZoom;
            this.isZip = isZip;
        }
    }

    public static class ItemInfo
    {
        public int drawableId;

        public AnimationItem showAnimation;

        public AnimationItem hideAnimation;

        public Bitmap bitmap;
    }

    /**
     * Both constructors call this, so setters called afterwards override the defaults.
     */
    private void resetTab()
    {
        tabNormalColor = DEFAULT_TAB_NORMAL;
        tabSelectedColor = DEFAULT_TAB_SELECTED;
        tabRadius = DEFAULT_TAB_RADIUS;
        tabStoken = DEFAULT_TAB_STOKEN;
    }

    public int getTabNormalColor()
    {
        return tabNormalColor;
    }

    /**
     * None of these setters invalidate; a change shows on the next redraw.
     */
    public void setTabNormalColor(int tabNormalColor)
    {
        this.tabNormalColor = tabNormalColor;
    }

    public int getTabSelectedColor()
    {
        return tabSelectedColor;
    }

    public void setTabSelectedColor(int tabSelectedColor)
    {
        this.tabSelectedColor = tabSelectedColor;
    }

    public int getTabRadius()
    {
        return tabRadius;
    }

    public void setTabRadius(int tabRadius)
    {
        this.tabRadius = tabRadius;
    }

    public int getTabStoken()
    {
        return tabStoken;
    }

    public void setTabStoken(int tabStoken)
    {
        this.tabStoken = tabStoken;
    }

    private int tabStoken;

    /**
     * Items stay in the list with null bitmaps, so onDraw skips them until initItemBitmap reloads
     * them.
     */
    public void recycle()
    {
        if (null != items)
        {
            for (ItemInfo item : items)
            {
                if (null != item.bitmap && !item.bitmap.isRecycled())
                {
                    item.bitmap.recycle();
                    LogUtil.d("AnimationView", "recycle bitmap ...");
                    item.bitmap = null;
                }
            }
        }
    }

    /**
     * Decodes only when the bitmap is absent or recycled, so repeated calls decode once. items is
     * read without a null check, so addItem must have run and pos must be in range.
     */
    public void initItemBitmap(int pos)
    {
        if (items.get(pos).bitmap == null || items.get(pos).bitmap.isRecycled())
        {
            items.get(pos).bitmap = BitmapFactory.decodeResource(context.getResources(), items.get(pos).drawableId);
        }
    }

    /**
     * A later initItemBitmap for the same pos decodes the bitmap again.
     */
    public void destroyItemBitmap(int pos)
    {
        if (items.get(pos).bitmap != null && !items.get(pos).bitmap.isRecycled())
        {
            items.get(pos).bitmap.recycle();
            LogUtil.d("AnimationView", "recycle items.get(pos).bitmap ...");
            items.get(pos).bitmap = null;
        }
    }
}
