/*
 * Shows a bottom popup whose wheel lists the weight labels from the order fragment's paotui info,
 * and reports the chosen label with its BusinessWeightSet to a SelectListener. Callers construct
 * it with an Activity, set the listener, then call builder(), which inflates, wires and already
 * displays the popup; show() only dims the window behind an existing popup. Confirm and cancel
 * both close through dismiss(), and the dismiss listener sets the window alpha back to fully
 * opaque.
 */
package com.torvalia.shopmanager.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.fragment.Fragment_DownOrder;
import com.torvalia.shopmanager.model.BusinessWeightSet;
import com.torvalia.shopmanager.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class Select_Weight {
    private Context context;
    // 选择类型
    private List<String> weightLabels;
    private PopupWindow popupWindow;
    private WheelView wvTransportation;
    private Button btnCancel;
    private Button btnConfirm;

    public interface SelectListener {
        void select_ok(String weightLabel, BusinessWeightSet weight);
    }

    /**
     * May stay null; confirm then only closes the popup.
     */
    private SelectListener selectListtener;

    public void setSelectListener(SelectListener selectListtener) {
        this.selectListtener = selectListtener;
    }

    /**
     * Must be an Activity, since show(), dismiss() and setBackgroundAlpha() cast the context to
     * reach its window.
     */
    public Select_Weight(Activity con) {
        this.context = con;
    }

    public Select_Weight builder() {
        // 获取弹窗布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.popup_select_transportation, null);
        initWeightWheel(view);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Gives the window a background, which older platform versions require before outside
        // touches and the back key can dismiss a PopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopDismissListener());
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.style.PopAnimationDownUp);
        return this;
    }

    private class PopDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Runs on every dismissal, including outside touches that bypass dismiss(), so the
            // dimmed alpha from show() is undone.
            setBackgroundAlpha(1.0f);
        }
    }

    public void initWeightWheel(View view) {
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListtener != null) {
                    // i tracks the position in weightLabels, which was built in the same order as
                    // getBusinessWeightSets(), so the same index picks the matching object. If two
                    // weights share a label, the first one wins.
                    int i = 0;
                    for (String vName : weightLabels) {
                        if (vName.equals(wvTransportation
                                .getSeletedItem())) {
                            // Re-reads the list from the fragment singleton, so it must still
                            // match the list used to fill the wheel, or index i picks a different
                            // weight.
                            BusinessWeightSet weight = Fragment_DownOrder.getInstence().getPaotuiInfo().getBusinessWeightSets().get(i);
                            selectListtener.select_ok(wvTransportation.getSeletedItem(), weight);
                            break;
                        }
                        i++;
                    }
                }
                // Closes whether or not a label matched or a listener is set.
                dismiss();

            }
        });
        wvTransportation = view.findViewById(R.id.wheel_view1);
        // 类型
        weightLabels = new ArrayList<String>();
        // Needs Fragment_DownOrder's instance and paotui info to exist when builder() runs; an
        // empty weight list leaves the wheel empty, and confirm then reports nothing.
        for (BusinessWeightSet t : Fragment_DownOrder.getInstence().getPaotuiInfo().getBusinessWeightSets()
             ) {
            weightLabels.add(t.getWeight_str());
        }
        wvTransportation.setItems(weightLabels);
    }


    public void show() {
        // Does nothing until builder() has created the popup.
        if (popupWindow != null) {
            setBackgroundAlpha(0.5f);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            popupWindow.update();
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            popupWindow.dismiss();
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
