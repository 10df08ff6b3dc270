/*
 * Shows the shop's balance page: name, logo, turnover, withdrawable amount and bank account, taken
 * from the Business held by MyApplication, with tiles that open other screens. The view is built
 * once and reused. initData fills it and then publishes the fragment through a static field, so
 * other code can call refreshLogo or refreshBank. A TurnoverPresenter is asked for the turnover
 * each time the visibility hint changes, and its result replaces the turnover text. Events
 * delivered on the main thread refresh the withdrawable amount or the logo.
 */
package com.torvalia.shopmanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvalia.shopmanager.Activity_Analyse;
import com.torvalia.shopmanager.Activity_Business_Balance;
import com.torvalia.shopmanager.Activity_MyOrder;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.pro.balance.presenter.TurnoverPresenter;
import com.torvalia.shopmanager.pro.balance.view.TurnoverView;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.UrlUtil;

import java.util.HashMap;
import java.util.Map;

public class Fragment_Business_Balance extends BaseFragment implements View.OnClickListener {
	/**
	 * Set only at the end of initData, so getInstence returns null until this fragment's view has
	 * been built once, and again once it is destroyed.
	 */
	private static Fragment_Business_Balance instence;
	private ImageLoader imageLoader;
	private Business user_business;
	private View mTixianRecord, mTixian, mCardManager, mTuiKuan, mBalance, mAnalyse, mMyorder;
	private TextView tv_yingye, tv_tixian, tv_account,tv_name;
	private ImageView img_logo;
    private TurnoverPresenter turnoverPresenter;

	public static Fragment_Business_Balance getInstence() {
		return instence;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points at this fragment, so a newer
		// instance that has already registered itself stays reachable.
		if (instence == this) {
			instence = null;
		}
	}

	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// contentView is kept in a field, so the layout is inflated and initialised only on the
		// first call; later calls return the same view with its current texts.
		if(contentView==null){
			contentView=inflater.inflate(R.layout.fragment_business_balance, container, false);
			initView(contentView);
			initData();
			initEvent();
		}
		// A View can have only one parent, so the cached view is detached from the container it
		// was last in before it is returned again.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null){
			parent.removeView(contentView);
		}
		return contentView;
	}

	@SuppressWarnings("unchecked")
	private void initView(View contentView) {
		mTixianRecord = findView(contentView, R.id.lable_tixian_record);
		mTixian = findView(contentView, R.id.lable_tixian);
		mCardManager = findView(contentView, R.id.lable_card_manager);
		mTuiKuan = findView(contentView, R.id.lable_tuikuan);
		mBalance = findView(contentView, R.id.lable_balance);
		mAnalyse = findView(contentView, R.id.lable_analyse);
		mMyorder = findView(contentView, R.id.lable_myorder);
		img_logo = findView(contentView, R.id.img_logo);
		tv_name = findView(contentView, R.id.tv_name);
		tv_yingye = findView(contentView, R.id.tv_yingye);
		tv_tixian= findView(contentView, R.id.tv_tixian);
		tv_account = findView(contentView, R.id.tv_account);
	}

	private void initData() {
		setToolBarTitle(getString(R.string.string_menu_title_balance));
		setToolBarBackVisibility(View.GONE);
		imageLoader = MyApplication.getInstence().getImageLoader();
		user_business = MyApplication.getInstence().getUser_business();
        // Created here, so turnoverPresenter stays null, and setUserVisibleHint sends nothing,
        // until the view has been built.
        turnoverPresenter=new TurnoverPresenter(getContext());
        if (user_business.getMD_Images() != null && !TextUtils.isEmpty(user_business.getMD_Images())) {
			imageLoader.displayImage(UrlUtil.getUrl("/images/business/logo/") + user_business.getMD_Images(), img_logo);
		}
        String name=getString(R.string.string_shop_name)+":"+user_business.getMD_Title();
		String yinYeE="￥"+user_business.getMD_BankTell();
		String tiXian="￥"+user_business.getMD_KeTiXian();
		tv_name.setText(name);
		tv_yingye.setText(yinYeE);
		tv_tixian.setText(tiXian);
        // The bank number can arrive as the text "null". That is treated like an empty number and
        // shows a hint instead of the account.
        if (TextUtils.isEmpty(user_business.getMD_BankNumber()) || user_business.getMD_BankNumber().equals("null")) {
            tv_account.setHint(getString(R.string.string_add_account_info));
            tv_account.setText("");
        } else {
            tv_account.setText(user_business.getMD_BankName() + " " + user_business.getMD_BankNumber());
        }
        instence = Fragment_Business_Balance.this;
	}

	private void initEvent() {
		setClick(this, mTixian, mTixianRecord, mTixian, mCardManager, mTuiKuan, mBalance, mAnalyse, mMyorder, img_logo,
				tv_name,tv_yingye, tv_tixian, tv_account);
	}

    /**
     * Only onResult acts. The other callbacks do nothing, so if no result comes the turnover text
     * set in initData stays on screen.
     */
    private  TurnoverView turnoverView = new TurnoverView() {
        @Override
        public void sendBefore() {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onResult(Double data) {
            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>data:"+data);
            setYingye(data);
        }

        @Override
        public void onError(String error) {

        }
    };
    //fragment的名字
    public static String getClassName() {
        // The anonymous class is named after the enclosing class plus '$' and a number, so cutting
        // at the last '$' yields this fragment's full class name. For example,
        // ...Fragment_Business_Balance$1 becomes ...Fragment_Business_Balance.
        return new Object() {
            public String getClassName() {
                String clazzName = getClass().getName();
                return clazzName.substring(0, clazzName.lastIndexOf('$'));
            }
        }.getClassName();
    }


    @Override
    public void onEventMainThread(AnyEventType event) {
        // A "refresh" event aimed at this class re-reads the Business from MyApplication but
        // updates only the withdrawable amount.
        if(event.getTarget().equals(getClassName())&&event.getEvent().equals("refresh")){
            user_business = MyApplication.getInstence().getUser_business();
            tv_tixian.setText("￥"+user_business.getMD_KeTiXian());
        }
        // The logo refresh is matched on target, event and method together.
        if (event.getTarget().equals("refreshLogo") && event.getEvent().equals("updateEvent") && event.getMethod().equals("refreshLogo")) {
            refreshLogo();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs on every visibility change, to shown and to hidden alike, and sends the turnover
        // request each time once the presenter exists.
        super.setUserVisibleHint(isVisibleToUser);
        Map<String, Object> map = new HashMap<>();
        map.put("token", MyApplication.getInstence().getUser_business().getToken());
        if (turnoverPresenter != null)
            turnoverPresenter.sendTurnover(map,turnoverView);
    }

    private void setYingye(Double turnover){
		// The string resource is formatted with the turnover as its argument, replacing the value
		// first shown from the Business.
		tv_yingye.setText(getString(R.string.string_business_turnover,turnover));
    }

	@Override
	protected View getCurrentView() {
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// Only the seven tile ids are handled. Clicks on the logo and the text views, which
		// initEvent also registers, fall to default and do nothing.
		switch (v.getId()) {
		case R.id.lable_balance:
			banlance();
			break;
		case R.id.lable_tixian_record:
			tixianRecord();
			break;
		case R.id.lable_tixian:
			tixian();
			break;
		case R.id.lable_card_manager:
			cardManager();
			break;
		case R.id.lable_tuikuan:
			tuiKuan();
			break;
		case R.id.lable_analyse:
			analyse();
			break;
		case R.id.lable_myorder:
			myorder();
			break;
		default:
			break;
		}
	}



	public void refreshLogo() {
		user_business = MyApplication.getInstence().getUser_business();
		// Skips a null, empty or "null" image name, which leaves the current logo in place.
		if (user_business.getMD_Images() != null && !user_business.getMD_Images().equals("null") && !user_business.getMD_Images().equals("")) {
			imageLoader.displayImage(UrlUtil.getUrl("/images/business/logo/") + user_business.getMD_Images(), img_logo);
		}
	}

	/**
	 * Re-reads the Business and shows the bank name and number separated by a space.
	 */
	public void refreshBank() {
		user_business = MyApplication.getInstence().getUser_business();
		tv_account.setText(user_business.getMD_BankName() + " " + user_business.getMD_BankNumber());
	}

	private void tixian() {
		MyUtil.alert("该功能暂未开放", getActivity());
	}

	private void cardManager() {
		MyUtil.alert("该功能暂未开放", getActivity());
	}

	private void tuiKuan() {
		MyUtil.alert("该功能暂未开放", getActivity());
	}

	private void tixianRecord() {
		MyUtil.alert("该功能暂未开放", getActivity());
	}

	/**
	 * banlance, analyse and myorder each start their activity with a plain Intent that carries no
	 * extras.
	 */
	private void banlance() {
		Intent intent = new Intent(getActivity(), Activity_Business_Balance.class);
		startActivity(intent);
	}

	private void analyse() {
		Intent intent = new Intent(getActivity(), Activity_Analyse.class);
		startActivity(intent);
	}

	private void myorder() {
		Intent intent = new Intent(getActivity(), Activity_MyOrder.class);
		startActivity(intent);
	}

}
