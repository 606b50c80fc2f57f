/*
 * Outcome of ChannelApi.exit's dialog, one call per button.
 */
package com.velvonex.core.callback;

public interface ExitListener {
    void exitSuccess();

    void exitCancel();
}
