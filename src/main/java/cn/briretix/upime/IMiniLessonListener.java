package cn.briretix.upime;

/**
 * Told of the events of the mini-lesson recording screen.
 */
public interface IMiniLessonListener {
    void onMiniLessonReady(UpimeBoard board);

    void onDraftSaved(LessonInfo lessonInfo);

    void onFinished(LessonInfo lessonInfo);

    void onClosed();
}
