/*
 * An image attachment that records whether to send the original picture, falls back to the
 * original URL for its thumbnail, and compares by original URL.
 */
package com.melvenix.android.domain;

public class ImageUrl extends StatusAttachment {

    private static final long serialVersionUID = 4163582896766657368L;
    /** 是否单独设置发送原图的附加属性 **/
    private boolean isSendOriginPic = false;

    public ImageUrl(String url) {
        super(url);
        setType(AttachmentType.IMAGE);
    }

    public void setSendOriginPic(boolean isSendOriginPic) {
        this.isSendOriginPic = isSendOriginPic;
    }
    public boolean isSendOriginPic() {
        return this.isSendOriginPic;
    }

    @Override
    public String getThumbUrl() {
        return (mThumbUrl == null) ? mOriginalUrl : mThumbUrl;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        // A null original URL makes the object unequal to everything, itself included, because
        // this test runs before the identity check.
        if (obj == null || mOriginalUrl == null) {
            equal = false;
        } else if (this == obj) {
            equal = true;
        } else if ((obj instanceof ImageUrl)
                && mOriginalUrl.equals(((ImageUrl) obj).mOriginalUrl)) {
            equal = true;
        } else {
            equal = false;
        }
        return equal;
    }
}
