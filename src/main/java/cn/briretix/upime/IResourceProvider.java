package cn.briretix.upime;

import java.util.Map;

/**
 * The app's resources as the board uses them.
 */
public interface IResourceProvider {
    /**
     * Signs the query in map for the module's services and answers through callback.
     *
     * @return whether the query is being signed
     */
    boolean signQuery(Map<String, Object> map, SignCallback callback);

    /** Finds the local file of a resource the board names (obj) and answers with its path. */
    void getExtFileName(Object obj, IResourceCallback callback);

    /** Opens the app's resource center, whose choice comes back through UpimeBoard.insertObject. */
    void showResourceCenter();

    void dismissResourceCenter();

    boolean supportResourceCenter();
}
