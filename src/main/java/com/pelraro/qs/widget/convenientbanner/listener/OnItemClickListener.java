/*
 * Listener that receives the position of a clicked item.
 */
package com.pelraro.qs.widget.convenientbanner.listener;

/**
 *
 * @desc  点击事件监听接口
 */
public interface OnItemClickListener {
    public abstract void onItemClick(int position);
}
