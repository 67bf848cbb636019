// Plain stand-in for the QQ open SDK (com.tencent.tauth:qqopensdk), which no registry serves: the listener
// that Tencent tells how a share ended.
package com.tencent.tauth;

/**
 * Unlike the QQ open SDK's listener, this one has no onError.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onCancel();
}
