// Stand-in for the Aliyun VOD SDK's local-file play source and its builder.
package com.aliyun.vodplayer.media;

public class AliyunLocalSource {
    private final String source;

    private AliyunLocalSource(String source) {
        this.source = source;
    }

    public String getSource() { return source; }

    public static class AliyunLocalSourceBuilder {
        private String source;

        public void setSource(String source) { this.source = source; }

        /**
         * Ignored here; the Aliyun SDK's source keeps the title.
         */
        public void setTitle(String title) { }

        public AliyunLocalSource build() { return new AliyunLocalSource(source); }
    }
}
