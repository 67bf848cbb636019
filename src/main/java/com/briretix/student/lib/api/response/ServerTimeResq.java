/*
 * Server time reply parsed through ServerTimeTypeAdapter, as named in its ParserInfo annotation;
 * getObj returns the object itself, which carries time.
 */
package com.briretix.student.lib.api.response;

import com.briretix.student.lib.api.ParserInfo;
import com.briretix.student.lib.api.typeAdapter.ServerTimeTypeAdapter;

@ParserInfo(parser = ServerTimeTypeAdapter.class)
public class ServerTimeResq extends BasicResp {

    public long time;

    @Override
    public Object getObj() {

        return this;
    }
}
