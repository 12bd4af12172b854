package com.aldedex.mode.share;

/**
 * 产生 ViewHolder 的监听
 */

public interface ShareViewHolderListener {


    /**
     * The returned holder is kept in one row view's tag and reused for that row.
     */
    ItemViewHolder getViewHolder();

}
