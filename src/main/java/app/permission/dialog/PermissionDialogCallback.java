/*
 * Host hooks the permission dialog calls: dismiss on close, requestPermissions on the request
 * button.
 */
package app.permission.dialog;

import org.jetbrains.annotations.NotNull;

public interface PermissionDialogCallback {

    /**
     * 拒绝授权
     */
    void dismiss();

    /**
     * 请求授权
     */
    void requestPermissions(@NotNull String[] permissions);
}
