package com.pelraro.qs.widget.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 *
 * @desc ViewHolder
 */
public interface Holder<T> {
    /**
     * 创建view
     * @return
     */
    public abstract View createView(Context context);

    /**
     * 更新UI
     * @param context you can use this Context to load image
     * @param position
     * @param data
     */
    public abstract void UpdateUI(Context context, final int position , T data);
}
