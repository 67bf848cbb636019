package cn.briretix.bridge;

import cn.briretix.Globals;
import cn.briretix.upime.UpimeBoard;
import cn.briretix.upime.UpimeObject;

import java.lang.ref.WeakReference;

/**
 * Hands the app a board that always acts on the board screen currently in the foreground
 * (Globals.currentUpimeBoard); with none, its calls return false.
 */
public class UpimeBoardDelegate implements UpimeBoard {

    /**
     * Looked up on each call, since the foreground screen can change or be collected between
     * calls; the weak reference keeps it from being held here.
     */
    private UpimeBoard current() {
        WeakReference<UpimeBoard> board = Globals.INSTANCE.getCurrentUpimeBoard();
        return board == null ? null : board.get();
    }

    @Override
    public boolean insertObject(UpimeObject object) {
        UpimeBoard board = current();
        return board != null && board.insertObject(object);
    }

    @Override
    public boolean exit(String reason) {
        UpimeBoard board = current();
        return board != null && board.exit(reason);
    }
}
