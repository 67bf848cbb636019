package cn.briretix.server.req.dealtool;

import java.util.Arrays;
import java.util.List;

/**
 * Inserts a PPT; pptInfo is its path, URL or resource info.
 */
public class InsertPPTRequest extends DealToolRequest {
    private final Object pptInfo;
    private final String description;

    public InsertPPTRequest(Object pptInfo, String description) {
        this.pptInfo = pptInfo;
        this.description = description;
    }

    @Override
    protected List<Object> getMessage() {
        // A null description still takes its place in the list.
        return Arrays.asList("insertPPT", pptInfo, description);
    }
}
