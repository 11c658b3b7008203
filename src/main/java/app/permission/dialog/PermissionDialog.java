/*
 * Full-screen dialog that explains why a permission group is needed and passes the user's choice
 * to a host callback. The host calls showWithPermissions, which shows the dialog at once and then
 * picks a hint text from the requested permissions. The close button calls callback.dismiss, and
 * the request button passes the stored permissions to callback.requestPermissions. Three static
 * arrays hold the storage, phone and location groups a host can pass in.
 */
package app.permission.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.enjoy.wifi.king.R;

import kotlin.collections.ArraysKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @Description: 权限说明dialog
 */
public final class PermissionDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Permission groups are filled in the static block at the end of the class; storage has two
     * entries, phone and location one each.
     */
    @NotNull
    public static final String[] STORAGE_PERMISSIONS;
    @NotNull
    public static final String[] PHONE_PERMISSIONS;
    @NotNull
    public static final String[] LOCATION_PERMISSIONS;

    /**
     * dialog 回调
     */
    @Nullable
    public final PermissionDialogCallback callback;
    /**
     * Handed to requestPermissions on the request tap; it starts as the storage group and is
     * replaced by showWithPermissions.
     */
    @NotNull
    public String[] permissions;
    /**
     * Set in onCreateView, so it stays null until the view has been inflated.
     */
    @Nullable
    public TextView hintView;

    public PermissionDialog(@NotNull PermissionDialogCallback dialogCallback) {
        super();
        this.callback = dialogCallback;
        this.permissions = STORAGE_PERMISSIONS;
    }

    public PermissionDialog() {
        // The system recreates a showing dialog through this constructor, without the host's
        // callback; onCreate then closes it, and the host shows a new one on the next tap.
        this(null);
    }

    public static final String[] getStoragePermissions() {
        return STORAGE_PERMISSIONS;
    }

    /**
     * showNow commits the fragment immediately, so onCreateView has already set hintView by the
     * time the hint text is chosen below.
     */
    public final void showWithPermissions(@NotNull FragmentManager manager, @Nullable String tag, @NotNull String[] perm) {
        super.showNow(manager, tag);
        this.permissions = perm;
        // The checks run in storage, phone, location order and the first match wins: an array
        // holding both WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE gets the storage hint; with
        // none of the three, the layout's own text stays.
        if (ArraysKt.contains(perm, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (hintView != null) {
                hintView.setText("需要获取存储权限");
            }
        }else if(ArraysKt.contains(perm, "android.permission.READ_PHONE_STATE")){
            if (hintView != null) {
                hintView.setText("需要获取设备信息权限");
            }
        }else if(ArraysKt.contains(perm, "android.permission.ACCESS_FINE_LOCATION")){
            if (hintView != null) {
                hintView.setText("需要获取定位权限");
            }
        }
    }

    @Override
    public void onClick(@NotNull View v) {
        // The two buttons are told apart by ID because the dialog is the listener for both.
        if (v.getId() == R.id.iv_auth_close) {
            callback.dismiss();
        } else if (v.getId() == R.id.tv_auth_permission) {
            callback.requestPermissions(permissions);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so the fragment, not the inflater, adds the view to the container.
        View view = inflater.inflate(R.layout.dialog_auth_permission, container, false);
        view.findViewById(R.id.iv_auth_close).setOnClickListener(this);
        view.findViewById(R.id.tv_auth_permission).setOnClickListener(this);
        hintView = view.findViewById(R.id.tv_perm_dialog_hint);
        return view;
    }

    public static final class PermissionDialogCompanion {

        @NotNull
        public final String[] getStoragePermissions() {
            return PermissionDialog.getStoragePermissions();
        }
    }

    @NotNull
    public static final PermissionDialogCompanion companion = new PermissionDialogCompanion();

    @Override
    public void onResume() {
        // The window is set to fill both dimensions each time the dialog resumes, before the
        // superclass call.
        WindowManager.LayoutParams paramsWindow = getDialog().getWindow().getAttributes();
        paramsWindow.width = ViewGroup.LayoutParams.MATCH_PARENT;
        paramsWindow.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(paramsWindow);
        super.onResume();
    }

    static {
        STORAGE_PERMISSIONS = new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
        PHONE_PERMISSIONS = new String[]{
                "android.permission.READ_PHONE_STATE"
        };
        LOCATION_PERMISSIONS = new String[]{
                "android.permission.ACCESS_FINE_LOCATION"
        };
    }
}
