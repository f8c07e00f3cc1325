package cn.jzvd;

/**
 * The video player library's own classes for banner covers, which the served library lacks: one
 * cover of a banner (an image, or a video with its thumbnail). mediaType is "image" or "video".
 */
public class BannerCover {

    private String url;
    private String thumbnailUrl;
    private String mediaType;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
