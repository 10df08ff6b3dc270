package com.torvalia.shopmanager.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalia.shopmanager.Global;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.view.MProgressDialog;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's fragments: EventBus registration for the fragment's lifetime, the toolbar in
 * the fragment's own view, the progress dialog, and the saved-state hooks.
 */
public abstract class BaseFragment extends Fragment {
    private static final String KEY_SAVED_STATE = "BaseFragment.savedState";

    /**
     * Set once the first view of this instance has been set up. A later view of the same instance
     * is restored from the fields it still holds.
     */
    private boolean launched = false;

    private MProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Calls onRestoreState when there is a state to restore: the fields of this same instance when
     * its view is built again, or the state saved with the instance state. Otherwise
     * onFirstTimeLaunched.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle state = null;
        if (launched) {
            state = saveState();
        } else if (savedInstanceState != null) {
            state = savedInstanceState.getBundle(KEY_SAVED_STATE);
        }
        launched = true;
        if (state != null) {
            onRestoreState(state);
        } else {
            onFirstTimeLaunched();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_SAVED_STATE, saveState());
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        onSaveState(state);
        return state;
    }

    /** 没有可恢复的状态时调用（第一次创建） */
    protected void onFirstTimeLaunched() {
    }

    /** 保存需要恢复的数据 */
    protected void onSaveState(Bundle outState) {
    }

    /** 恢复onSaveState保存的数据 */
    protected void onRestoreState(Bundle savedInstanceState) {
    }

    /**
     * The fragment's own view, which holds the toolbar (R.id.mToolbar); null when it has none.
     */
    protected abstract View getCurrentView();

    /**
     * EventBus delivers events to this method on the main thread because of its name. Subclasses
     * override it to handle their events.
     */
    public void onEventMainThread(AnyEventType event) {
    }

    @SuppressWarnings({"unchecked"})
    public <T> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings({"unchecked"})
    public <T> T findView(int id) {
        return (T) getCurrentView().findViewById(id);
    }

    protected void setClick(View.OnClickListener clickListener,
                            View... views) {
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }

    private View findToolBarView(int id) {
        View contentView = getCurrentView();
        if (contentView == null) {
            return null;
        }
        View toolBar = contentView.findViewById(R.id.mToolbar);
        if (toolBar == null) {
            return null;
        }
        return toolBar.findViewById(id);
    }

    /**
     * This does nothing when the fragment's view has no toolbar.
     */
    protected final void setToolBarTitle(String title) {
        TextView titleTv = (TextView) findToolBarView(R.id.tv_title);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    protected final void setToolBarTitle(int resStringId) {
        setToolBarTitle(MyApplication.getInstence().getString(resStringId));
    }

    protected final void setToolBarBackVisibility(int visibility) {
        ImageView backIv = (ImageView) findToolBarView(R.id.btn_back);
        if (backIv != null) {
            backIv.setVisibility(visibility);
        }
    }

    protected void showMessageDialog(int resid) {
        showMessageDialog(getString(resid));
    }

    /**
     * Each call replaces progressDialog, so closeMessageDialog dismisses only the most recent one.
     */
    protected void showMessageDialog(String message) {
        progressDialog = new MProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setTimeout(10);
        progressDialog.setWindowSize(Global.getInstance().getScreenWidth(),
                Global.getInstance().getScreenHeight());
        progressDialog.show();
    }

    protected void closeMessageDialog() {
        closeDialog(progressDialog);
    }

    /** Closes the given dialog if it exists and is showing. */
    protected void closeDialog(MProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
