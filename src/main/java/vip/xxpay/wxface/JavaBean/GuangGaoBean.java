/*
 * Holds the advert list reply: each entry gives a media type code and a path to the image or
 * video.
 */
package vip.xxpay.wxface.JavaBean;

import java.util.List;

/**
 * Reply of the advert list. mediaType 1 is an image, 2 a video.
 */
public class GuangGaoBean {

    private int code;
    private String msg;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null when the reply has no data array, so check it before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int mediaType;
        private String mediaPath;

        public int getMediaType() {
            return mediaType;
        }

        public String getMediaPath() {
            return mediaPath;
        }
    }
}
