/*
 * Builds a group's avatar from up to nine participants. A single participant lends the group its
 * photoId and photoUrl, while any other count is tiled into a square bitmap that is rounded and
 * stored in group.logoBitmap. Participants with no cached picture are drawn with the default user
 * picture and returned, so the caller can fetch theirs.
 */
package com.dornemex.eas.eclite.support.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class HeaderSupport {

    public static List<PersonDetail> generactorHeader(Context context, Group group) {
        List<PersonDetail> emptyPhoto = new LinkedList<PersonDetail>();
        Bitmap res = null;
        try {
            int defaultHeadSize = 50, gap = 5, incr = 55;
            int size;

            size = group.paticipant.size();
            if (size > 9) {
                size = 9;
            }
            if (size == 1) {
                PersonDetail person = group.paticipant.get(0);
                group.photoId = person.photoId;
                group.photoUrl = person.photoUrl;
            } else {
                // 115 px fits a 2-by-2 grid and 170 px fits a 3-by-3 grid of 50 px tiles with 5 px
                // gaps.
                int headerSize = 115;
                if (size > 4) {
                    headerSize = 170;
                }

                Bitmap svg = Bitmap.createBitmap(headerSize, headerSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(svg);
                Paint mPaint = new Paint();
                mPaint.setColor(context.getResources().getColor(R.color.header_background_color));
                canvas.drawRect(0, 0, headerSize, headerSize, mPaint);

                res = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_img_userpic_normal);

                int startLeft = gap, startTop = gap;
                PersonDetail person;
                for (int i = 0; i < size; i++) {// 循环画位图
                    if (i < group.paticipant.size()) {
                        person = group.paticipant.get(i);
                    } else {
                        continue;
                    }
                    // A bitmap found in the cache is kept on the person, so later calls reuse it;
                    // a lookup error leaves it null and the placeholder is used instead.
                    if (person.logoBitmap == null) {
                        if (!StringUtils.isStickBlank(person.photoId)) {
                            try {
                                person.logoBitmap = HeaderController.Cache.getFromCache(person);
                            } catch (Exception e) {
                                person.logoBitmap = null;
                            }
                        }
                    }

                    Rect dstRect = new Rect(startLeft, startTop, startLeft + defaultHeadSize, startTop + defaultHeadSize);
                    if (person.logoBitmap != null) {
                        Rect srcRect = new Rect(0, 0, person.logoBitmap.getWidth(), person.logoBitmap.getHeight());
                        canvas.drawBitmap(person.logoBitmap, srcRect, dstRect, null);
                    } else {
                        Rect srcRect = new Rect(0, 0, res.getWidth(), res.getHeight());
                        emptyPhoto.add(person);
                        canvas.drawBitmap(res, srcRect, dstRect, null);
                    }

                    startLeft += incr;
                    // Wraps when the next tile would pass the edge. Example at 170: the lefts are
                    // 5, 60 and 115, then 170 + 50 > 170, so the row moves down 55 and restarts at
                    // 5.
                    if ((startLeft + defaultHeadSize) > headerSize) {
                        startTop += incr;
                        startLeft = gap;
                    }
                }
                // Corners are rounded with radius 10; after any Exception or OutOfMemoryError,
                // group.logoBitmap keeps its old value.
                group.logoBitmap = AndroidUtils.Image.toRoundCorner(svg, 10);
            }
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The placeholder was decoded only for drawing, so it is recycled whether or not
            // drawing finished.
            if (res != null && !res.isRecycled()) {
                res.recycle();
                res = null;
            }
        }
        return emptyPhoto;
    }
}
