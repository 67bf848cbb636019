/*
 * Carries the app id and watermark that create stores globally, plus the open-file mode codes
 * UpimeObject compares against.
 */
package cn.briretix.upime;

public class UpimeParameter {
    public static final int OPEN_FILE_MODE_IMAGE = 0;
    public static final int OPEN_FILE_MODE_WINDOW = 1;
    public static final int OPEN_FILE_MODE_SELECTABLE = 2;
    public String appId;
    public String waterMark;
}
