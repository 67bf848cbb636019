package cn.briretix.upime;

/**
 * A board screen as the app sees it.
 */
public interface UpimeBoard {
    /**
     * Inserts a resource (see UpimeObject.TYPE_*) into the board.
     *
     * @return false when the object was refused
     */
    boolean insertObject(UpimeObject object);

    /** Closes the board screen. */
    boolean exit(String reason);
}
