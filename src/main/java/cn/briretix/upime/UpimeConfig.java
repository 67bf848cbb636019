package cn.briretix.upime;

/**
 * What a board launch is configured with; see ClassConfig and MiniLessonConfig.
 */
public class UpimeConfig {
    /**
     * One of UpimeParameter.OPEN_FILE_MODE_*; null leaves the choice to the class settings.
     */
    private Integer openFileMode;

    public Integer getOpenFileMode() {
        return openFileMode;
    }

    /**
     * null is allowed and clears a mode set before, leaving it to class settings.
     */
    public void setOpenFileMode(Integer openFileMode) {
        this.openFileMode = openFileMode;
    }
}
