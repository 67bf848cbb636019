package com.briretix.student.lib;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The app's Application: Tinker loads any patch, then runs {@link AppLike}, which holds the app's start-up logic.
 */
public class StudentApplication extends TinkerApplication {
    public StudentApplication() {
        // Classes named by string: renaming or moving AppLike or the loader needs this text
        // changed too.
        super(ShareConstants.TINKER_ENABLE_ALL, "com.briretix.student.lib.AppLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
