package cn.briretix.bridge.msg;

import cn.briretix.Globals;

import com.briretix.plasoliveclassandroidsdk.view.data.SkinBean;

import java.util.List;
import java.util.Map;

/**
 * The control message 2000 sent when the board's theme changes: [type, skin], the skin being a
 * map of the SkinBean fields.
 */
public class ThemeMessage extends CTMessage {

    public ThemeMessage(String method, Object params) {
        super(method, params);
    }

    /**
     * The skin of the message, or null when it carries no skin map with an id.
     */
    public SkinBean getMatchedSkin() {
        List<?> list = getParams_2();
        if (list == null || list.size() < 2 || !(list.get(1) instanceof Map)) {
            return null;
        }
        Map<?, ?> skin = (Map<?, ?>) list.get(1);
        if (!(skin.get("id") instanceof Number)) {
            return null;
        }
        // Passed through JSON so Gson fills SkinBean by field name; keys that name no field are
        // ignored.
        return Globals.INSTANCE.getGSON().fromJson(Globals.INSTANCE.getGSON().toJson(skin), SkinBean.class);
    }
}
