/*
 * Image entry that doubles as an album tally: count starts at 1 and add() raises it by one per
 * further image.
 */
package com.melvenix.android.domain.gallery;

/**
 * Description:图片的路径信
 */
public class GalleryInfo {
    public long bucketId; // 相册id
    public String bucketDisplayName; // 相册名称
    public String galleryPath; // 图像路径
    public int degree; // 图像角度
    public int count = 1; // 该相册下一共有几张相片
    public String data;

    public GalleryInfo() {
    };

    public GalleryInfo(long bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * Only bucketId decides equality, so List.contains or indexOf on GalleryInfo values matches
     * any entry from the same album, whatever its path.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        }
        if (o instanceof GalleryInfo) {
            GalleryInfo p = (GalleryInfo) o;
            return p.bucketId == this.bucketId;
        }
        return false;
    }

    public void add() {
        count++;
    }

}
