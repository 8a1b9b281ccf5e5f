/*
 * Plain mutable holder with no checks: SectionFeedFragment fills it from server JSON or from item
 * rows, VideosFragmentFav from liked rows, and the view holders and the paging read it back.
 */
package ru.calbero.videos.model;

/**
 * Элемент ленты: одно видео из ответа сервера или из локальной базы.
 */
public class Feed {
    /**
     * Holds the item's lid: the key of its database row and the after_id of paging.
     */
    private int id;
    private String link;
    private String imageUrl;
    /**
     * Date string from the server or the stored row; the paging sends it as after_date.
     */
    private String time;
    private String pageUrl;
    private int views;
    private int totalCount;
    private boolean hasMore;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
