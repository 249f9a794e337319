package vip.xxpay.wxface.JavaBean;

import java.util.List;

/**
 * The saved advert list (same reply as GuangGaoBean) read by the pay result screen.
 */
public class PayGuangGaoBean {

    private List<DataBean> data;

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
