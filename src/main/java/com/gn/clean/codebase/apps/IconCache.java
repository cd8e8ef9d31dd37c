/*
 * An LruCache of drawables whose budget is counted in pixels rather than bytes.
 */
package com.gn.clean.codebase.apps;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

/**
 * Icon cache whose entries are weighed by their intrinsic pixel area.
 */
class IconCache extends LruCache<String, Drawable> {

    final AppIconLoader owner;

    IconCache(AppIconLoader owner, int size) {
        super(size);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, Drawable value) {
        return sizeOfIcon(key, value);
    }

    protected int sizeOfIcon(String key, Drawable value) {
        // Example: a 48x48 icon counts as 2304 against the budget.
        return value.getIntrinsicHeight() * value.getIntrinsicWidth();
    }

}
