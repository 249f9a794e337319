/*
 * Describes the newest app version: download URL, version string, times, description text,
 * forced-update flag and file size, all kept as sent.
 */
package vip.xxpay.wxface.JavaBean;

/**
 * Reply of the app version check. forceUpdate 1 means the update is forced.
 */
public class VersionBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String downloadUrl;
        private String versionSN;
        private String createTime;
        private String versionDesc;
        /**
         * Defaults to 0 when the reply omits it.
         */
        private int forceUpdate;
        /**
         * File size and times are strings, so no unit or date conversion happens here.
         */
        private String fileSize;
        private String updateTime;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getVersionSN() {
            return versionSN;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public int getForceUpdate() {
            return forceUpdate;
        }

        public String getFileSize() {
            return fileSize;
        }

        public String getUpdateTime() {
            return updateTime;
        }
    }
}
