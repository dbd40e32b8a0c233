/*
 * Factory for banner holders: each createHolder call returns one Holder.
 */
package com.pelraro.qs.widget.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    public abstract Holder createHolder();
}
