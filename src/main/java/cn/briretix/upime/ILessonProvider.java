package cn.briretix.upime;

/**
 * Set by the app while a recorded mini lesson plays (StyleUpime.playMiniLesson).
 */
public interface ILessonProvider {
}
