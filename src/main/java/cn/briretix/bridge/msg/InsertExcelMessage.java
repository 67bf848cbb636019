package cn.briretix.bridge.msg;

/**
 * Asks the board to open a Excel file itself (open file mode 1): info is its path or URL, title its
 * name.
 */
public class InsertExcelMessage extends Message {

    public InsertExcelMessage(Object info, String title) {
        // No type of its own: getType stays 0, so it goes by method.
        super("insertExcel", fileParams(info, title));
    }
}
