package cn.briretix.upime;

/**
 * An IMiniLessonListener also told each time the recorded content changes.
 */
public interface IMiniLessonListener2 extends IMiniLessonListener {
    void onContentChange();
}
