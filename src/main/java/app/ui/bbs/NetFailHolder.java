/*
 * Shows a network-failure banner in the given root view while AccountManager2 reports no network,
 * and hides it otherwise. The constructor finds the banner, wires a tap that opens the system
 * Settings screen, and applies the current state once. Callers must call refresh whenever
 * connectivity may have changed.
 */
package app.ui.bbs;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selsatec.chat.R;

import account.AccountManager2;

public class NetFailHolder {
    private Fragment fragment;
    private View rootView;

    private ViewGroup netFailLayout = null;

    public NetFailHolder(Fragment fragment, View rootView) {
        this.fragment = fragment;
        this.rootView = rootView;

        findViews();
        bindClickListener();
        refresh();
    }

    private void findViews() {
        netFailLayout = (ViewGroup) rootView.findViewById(R.id.main_alarms_list_netFaildRL);
    }

    private void bindClickListener() {
        // 打开系统设置
        netFailLayout.setOnClickListener(v -> {
            fragment.startActivity(new Intent(Settings.ACTION_SETTINGS));
        });
    }

    /**
     * Reads the flag fresh on each call; nothing here listens for changes.
     */
    public void refresh() {
        boolean isNetAvailable = AccountManager2.getInstance().isNetAvailable();
        if (!isNetAvailable) {
            netFailLayout.setVisibility(View.VISIBLE);
        } else {
            netFailLayout.setVisibility(View.GONE);
        }
    }
}
