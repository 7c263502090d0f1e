/*
 * Supplies AutoRollLayout with one rolling entry's image URL and title through the RollItem
 * methods getImageUrl and getTitle. There are no setters, so values come only from the
 * two-argument constructor; the no-argument constructor leaves both null.
 */
package com.dorralia.model;

import com.dorralia.ui.widget.AutoRollLayout;

/**
 * 自定义滚动条目
 *
 */
public class RollBannerItem implements AutoRollLayout.RollItem {
    /**
     * 条目图片URL
     */
    private String imageUrl;
    /**
     * 条目标题
     */
    private String title;

    /**
     * 构造函数
     */
    public RollBannerItem() {

    }

    /**
     * 带参构造函数
     *
     * @param imageUrl
     * @param title
     */
    public RollBannerItem(String imageUrl, String title) {
        this.imageUrl = imageUrl;
        this.title = title;
    }

    /**
     * 获取条目图片URL
     *
     * @return 条目图片URL
     */
    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * 获取条目标题
     *
     * @return 条目标题
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "AnyItem [imageUrl=" + imageUrl + ", title=" + title + "]";
    }
}
