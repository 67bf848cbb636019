package cn.briretix.server.req.dealtool;

import java.util.Arrays;
import java.util.List;

/**
 * Has the board convert a local Word or Excel file to PDF; it answers with the PDF's URL. sign is
 * the signed query the conversion service needs.
 */
public class ConvertToPdfRequest extends DealToolRequest {
    private final String sign;
    private final String path;

    public ConvertToPdfRequest(String sign, String path) {
        this.sign = sign;
        this.path = path;
    }

    @Override
    protected List<Object> getMessage() {
        // Fixed order: command, then sign, then path, read by position.
        return Arrays.<Object>asList("convertToPdf", sign, path);
    }
}
