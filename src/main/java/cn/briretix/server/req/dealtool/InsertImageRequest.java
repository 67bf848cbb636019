package cn.briretix.server.req.dealtool;

import java.util.Arrays;
import java.util.List;

/**
 * Inserts the local image at path, of the given size in pixels.
 */
public class InsertImageRequest extends DealToolRequest {
    public String path;
    public int width;
    public int height;

    @Override
    protected List<Object> getMessage() {
        // Unset width and height go out as 0.
        return Arrays.<Object>asList("insertImage", path, width, height);
    }
}
