/*
 * Fixes the dealTool channel method for every subclass's tool command.
 */
package cn.briretix.server.req.dealtool;

import cn.briretix.server.req.Request;

/**
 * A board tool command.
 */
abstract class DealToolRequest extends Request {

    DealToolRequest() {
        super(Method.dealTool);
    }
}
