package com.briretix.plasoliveclassandroidsdk.view.data;

/**
 * A theme of the board screen: colours as "#RRGGBB" (or "#AARRGGBB"); an empty colour is left as
 * it is.
 */
public class SkinBean {
    public int id;
    public String name;
    public String backgroundColor;
    public String textColor;

    @Override
    public String toString() {
        // For logs; a null string field prints as null inside the quotes.
        return "SkinBean{id=" + id + ", name='" + name + "', backgroundColor='" + backgroundColor + "', textColor='" + textColor + "'}";
    }
}
