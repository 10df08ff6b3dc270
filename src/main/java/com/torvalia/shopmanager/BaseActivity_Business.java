/*
 * Base activity for the business screens, wiring each subclass into app-wide services for its
 * lifetime. onCreate registers a broadcast receiver for a logout action, subscribes to EventBus
 * and records the activity with ActivityManager, and onDestroy undoes all three. Overriding
 * setContentView binds an optional custom toolbar, whose title and back button the protected
 * helpers then change. The logout receiver shows a non-cancelable dialog that either returns to
 * the login screen or exits every activity tracked by ActivityManager.
 */
package com.torvalia.shopmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.util.ActivityManager;
import com.torvalia.shopmanager.view.MAlertDialog;
import com.torvalia.shopmanager.view.MProgressDialog;

import de.greenrobot.event.EventBus;

public class BaseActivity_Business extends FragmentActivity {
    private View mToolBar;
    private TextView mStatistic;
    private ImageView mBackIv,mAddIv;
    private TextView mTitleTv;
    /**
     * Held per activity so either dialog button can dismiss the logout dialog that this instance
     * built.
     */
    private MAlertDialog logoutDialog = null;

    /**
     * Holds only the most recently shown progress dialog, which is the only one closeMessageDialog
     * can reach.
     */
    private MProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFilter();
        EventBus.getDefault().register(this);
        ActivityManager.getInstance().addActivity(this, "onCreate");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Subclasses that override setFilter must still register logOutReceiver, because
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        unregisterReceiver(logOutReceiver);
        ActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar is looked up only after the layout is inflated, so the findView calls inside
        // can find its views.
        initCustomNavBar();

    }

    //自定义actionbar
    private void initCustomNavBar() {
        mToolBar = findView(R.id.mToolbar);
        mStatistic=findView(R.id.statistic);
        // Layouts without an R.id.mToolbar view leave mBackIv and mTitleTv null, which is why the
        // toolbar setters below check for null.
        if (mToolBar != null){
            mBackIv = findView(mToolBar, R.id.btn_back);
            mTitleTv = findView(mToolBar, R.id.tv_title);
            mBackIv.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               finish();
                                           }
                                       }
            );
        }
    }

    protected void closeActivity() {
        finish();
    }

    @SuppressWarnings({"unchecked"})
    public <T> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public <T> T findView(int id) {
        return (T) super.findViewById(id);
    }

    protected void showMessageDialog(int resid) {
        showMessageDialog(getString(resid));
    }

    protected void showMessageDialog(String message) {
        // Each call builds a new dialog and replaces the field, uses a timeout value of 10, and
        // sizes the window to the full screen dimensions held by Global.
        progressDialog = new MProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setTimeout(10);
        progressDialog.setWindowSize(Global.getInstance().getScreenWidth(),
                Global.getInstance().getScreenHeight());
        progressDialog.show();
    }

    protected void closeMessageDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void setClick(View.OnClickListener clickListener,
                            View... views) {
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }

    protected final void setToolBarTitle(String title) {
        if (mTitleTv != null)
            mTitleTv.setText(title);
    }

    protected final void setToolBarTitle(int resStringId) {
        if (mTitleTv != null) {
            mTitleTv.setText(MyApplication.getInstence().getString(resStringId));
        }
    }

    protected final void setToolBarBackVisibility(int visibility) {
        if (mBackIv != null) {
            mBackIv.setVisibility(visibility);
        }
    }

    public static String getClassName() {
        // The anonymous class is named after its enclosing class plus a '$' suffix, for example
        // "com.torvalia.shopmanager.BaseActivity_Business$1", so cutting at the last '$' yields
        // "com.torvalia.shopmanager.BaseActivity_Business". Because the method is static,
        // subclasses get the same result.
        return new Object() {
            public String getClassName() {
                String clazzName = this.getClass().getName();
                return clazzName
                        .substring(0, clazzName.lastIndexOf('$'));
            }
        }.getClassName();
    }


    /**
     * EventBus calls this on the main thread for each posted AnyEventType, since the activity
     * registers in onCreate.
     */
    public void onEventMainThread(AnyEventType event) {
        String Target = event.getTarget();
        String Event = event.getEvent();
        if (Target.equals("all_shop")
                && Event.equals("close")) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    protected void setOrderInfo(int orderNums,double orderCost){
        // The string resource is formatted with the order count and cost, in that order, as its
        // arguments.
        String text=getString(R.string.string_order_count,orderNums,orderCost);
        mStatistic.setText(text);

    }

    protected void setFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torvalia.shopmanager.broadCastReceiverLogOut");
        registerReceiver(logOutReceiver, intentFilter);
    }

    /**
     * Every live activity built on this class registers its own copy, so one broadcast can make
     * each of them build its own dialog.
     */
    private BroadcastReceiver logOutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent intent) {
            MAlertDialog.Builder builder = new MAlertDialog.Builder(context);
            builder.setPositiveButton(R.string.string_restart_login,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (logoutDialog != null
                                    && logoutDialog.isShowing()) {
                                logoutDialog.dismiss();
                            }
                            // The shop session is logged out before the login screen is started;
                            // the login intent carries type "business" and FLAG_ACTIVITY_NEW_TASK.
                            MyApplication.getInstence().LogOut_Shop();
                            Intent intent = new Intent(
                                    context,
                                    com.torvalia.shopmanager.Activity_Login.class);
                            intent.putExtra("type", "business");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                            // Login is launched before exitAllActivity finishes the activities
                            // that ActivityManager is tracking.
                            ActivityManager.getInstance().exitAllActivity();
                        }
                    });
            builder.setNegativeButton(R.string.string_exit_system,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (logoutDialog != null
                                    && logoutDialog.isShowing()) {
                                logoutDialog.dismiss();
                            }
                            ActivityManager.getInstance().exitAllActivity();
                        }
                    });
            builder.setMessage(R.string.string_account_other_login);
            // setCanBack(false) is passed so the dialog is closed through one of its two buttons.
            builder.setCanBack(false);
            builder.setTitle(R.string.string_system_prompt);
            logoutDialog = builder.create();
            logoutDialog.show();
        }
    };

}
