package cn.briretix.server.req.dealtool;

import java.util.Arrays;
import java.util.List;

/**
 * Inserts an audio or video (isVideo) window; avInfo is its path, URL or resource info.
 */
public class InsertAVRequest extends DealToolRequest {
    public Object avInfo;
    public boolean isVideo;
    public String title;

    @Override
    protected List<Object> getMessage() {
        // Unset fields go out as null, and isVideo as false (audio).
        return Arrays.asList("insertAV", avInfo, isVideo, title);
    }
}
