/*
 * Shows the installed version name, read from the package manager at construction, and the
 * server's version name, set through setVersionInfo. On click, the update button compares version
 * codes. If the server's code is higher, it opens the server URL with a view intent. Otherwise,
 * including before any server info has arrived, it shows a toast saying the app is current.
 */
package com.galtevel.playermodern.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtevel.playermodern.R;
import com.galtevel.playermodern.model.VersionInfo;
import com.galtevel.playermodern.util.Logger;

/**
 * This app's version and the server's. The button opens the server's download when it is newer.
 */
public class SoftwareUpdateView extends FrameLayout {
    private TextView newVersion;
    private Button btn;
    private VersionInfo versionInfo;
    /**
     * The installed version code. It stays 0 if the package lookup fails, and then any server code
     * above 0 counts as newer.
     */
    private int versionCode;

    public SoftwareUpdateView(Context context) {
        this(context, null);
    }

    public SoftwareUpdateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoftwareUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_software_update, this);
        newVersion = findViewById(R.id.tv_new_version);
        btn = findViewById(R.id.btn_update);
        try {
            // Looks up this app's own package. A flags value of 0 asks for no extra data.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
            TextView currentVersion = findViewById(R.id.tv_current_version);
            currentVersion.setText(context.getString(R.string.current_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // Logged only. The current-version text is left as the layout inflated it.
            Logger.error(e, "no package info");
        }
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is strictly greater, so equal codes count as up to date. For
                // example, server 2 against installed 2 shows the toast.
                if (versionInfo != null && versionInfo.versionCode > versionCode) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because a view's context is not guaranteed
                    // to be an activity, and starting an activity from a non-activity context
                    // requires it.
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.url))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Toast.makeText(getContext(), R.string.latest_version, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Expects non-null info. The button reads the stored object on each click, so a later call
     * replaces what it compares against.
     */
    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
        newVersion.setText(getContext().getString(R.string.new_version, versionInfo.versionName));
    }

    public Button getBtn() {
        return btn;
    }
}
