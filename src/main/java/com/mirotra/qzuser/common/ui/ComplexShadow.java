/*
 * Supplies nine-patch shadow drawables and edge sizes for a shadow Type, sharing one instance per
 * Type across callers. create first checks the static shadowPool map, whose entries are weak
 * references, and returns the cached object if it has not been collected. Otherwise it loads the
 * drawables from resources, wraps them in a new instance and caches that. Only TYPE_NEWSFEED
 * builds a shadow; a null Type or TYPE_AUDIO_WIDGET makes create return null and caches nothing.
 */
package com.mirotra.qzuser.common.ui;

import android.content.res.Resources;
import android.graphics.drawable.NinePatchDrawable;

import com.mirotra.qzuser.R;
import com.mirotra.qzuser.base.AppInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ComplexShadow {


    public static enum Type {
        TYPE_NEWSFEED(1),
        TYPE_AUDIO_WIDGET(2);

        private int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Maps 1 to TYPE_NEWSFEED and 2 to TYPE_AUDIO_WIDGET; any other value gives null, which
         * create also returns as null.
         */
        public static Type get(int value) {
            return TYPE_NEWSFEED.value == value ?
                    TYPE_NEWSFEED :
                    TYPE_AUDIO_WIDGET.value == value ?
                            TYPE_AUDIO_WIDGET :
                            null;
        }
    }

    //contains cached shadows for further reuse to avoid more decode
    private static HashMap<Type, WeakReference<ComplexShadow>> shadowPool = new HashMap<Type, WeakReference<ComplexShadow>>();

    /**
     * The newsfeed shadow sets radius 0 and left, top, right and bottom sizes of 6, 5, 5 and 6;
     * the class itself gives these numbers no unit.
     */
    private final int radius;
    private final int leftSize;
    private final int topSize;
    private final int rightSize;
    private final int bottomSize;
    private final NinePatchDrawable top;
    private final NinePatchDrawable middle;
    private final NinePatchDrawable bottom;
    private NinePatchDrawable all;

    public int getRadius() {
        return radius;
    }

    public int getLeftSize() {
        return leftSize;
    }

    public int getTopSize() {
        return topSize;
    }

    public int getRightSize() {
        return rightSize;
    }

    public int getBottomSize() {
        return bottomSize;
    }

    public NinePatchDrawable getTop() {
        return top;
    }

    public NinePatchDrawable getMiddle() {
        return middle;
    }

    public NinePatchDrawable getBottom() {
        return bottom;
    }

    public NinePatchDrawable getAll() {
        return all;
    }

    private ComplexShadow(int radius, int leftSize, int topSize, int rightSize,
                          int bottomSize, NinePatchDrawable top,
                          NinePatchDrawable middle, NinePatchDrawable bottom, NinePatchDrawable all) {
        this.radius = radius;
        this.leftSize = leftSize;
        this.topSize = topSize;
        this.rightSize = rightSize;
        this.bottomSize = bottomSize;
        this.top = top;
        this.middle = middle;
        this.bottom = bottom;
        this.all = all;
    }


    public static ComplexShadow create(Type type) {
        ComplexShadow shadow = null;
        if (type == null) {
            return null;
        }
        //check whether the shadow is exist in the pool
        if (shadowPool.containsKey(type)) {
            WeakReference<ComplexShadow> shadowRef = shadowPool.get(type);
            // A reference whose object has been collected falls through to the rebuild below, and
            // the put at the end overwrites the stale map entry.
            if (shadowRef.get() != null) {
                //if contain cached shadow, return it directly
                shadow = shadowRef.get();
                return shadow;
            }
        }

        // Resources come from AppInfo's context rather than from a caller, so create needs no
        // Context argument.
        Resources resources = AppInfo.getContext().getResources();

        //build new shadow based on input
        if (Type.TYPE_NEWSFEED.equals(type)) {
            // The casts assume each of the four drawable resources is a nine-patch.
            shadow = new ComplexShadow(0, 6, 5, 5, 6,
                    (NinePatchDrawable) resources.getDrawable(R.drawable.feed_rec_shadow_top),
                    (NinePatchDrawable) resources.getDrawable(R.drawable.feed_rec_shadow_middle),
                    (NinePatchDrawable) resources.getDrawable(R.drawable.feed_rec_shadow_bottom),
                    (NinePatchDrawable) resources.getDrawable(R.drawable.feed_rec_shadow_all)
            );
        }
        //if shadow is newly produced, add to shadow pool
        if (shadow !=null){
            // A weak reference keeps the pool from holding a shadow no caller still uses; after it
            // is collected, the next create decodes the drawables again.
            shadowPool.put(type, new WeakReference<ComplexShadow>(shadow));
        }
        return shadow;

    }

}
