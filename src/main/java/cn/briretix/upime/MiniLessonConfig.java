package cn.briretix.upime;

/**
 * The launch of a mini lesson: the directory its draft is recorded in (it must exist), its topic
 * and the skin to show.
 */
public class MiniLessonConfig extends UpimeConfig {
    /**
     * Nothing here checks this; the directory has to exist before launch.
     */
    public String draftPath;
    public String topic;
    /**
     * Sent to the launched activity as "extra_skin_id"; -1 is the default theme.
     */
    public int skinId = -1;
}
