package cn.briretix.server.req.dealtool;

import java.util.Arrays;
import java.util.List;

/**
 * Inserts several local images (for example PDF pages) of one size, each on its own page.
 */
public class InsertImagesRequest extends DealToolRequest {
    public List<String> listPath;
    public int width;
    public int height;

    @Override
    protected List<Object> getMessage() {
        // The whole list is one value, so all images share one width and height.
        return Arrays.<Object>asList("insertImages", listPath, width, height);
    }
}
