/*
 * Builds a shorter settings screen from more_layout2. Each row is bound to one click handler that
 * forwards to the host's MoreEventListener, opens MyCheckinActivity, clears the cache or toggles
 * push. Clicks do nothing while no listener is set. For the push switch, the wanted state is
 * written into pushOn at click time and the matching AsyncWorker runs through executeTask; its
 * callback then applies pushOn to the button and the stored preference through refreshPushState.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.more.service.MemberService;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;

import com.syledex.android.mvc.AsyncWorker;
import com.umeng.analytics.MobclickAgent;

/**
 * 更多
 */
public class MoreFragment2 extends TravelBaseFragment {

    /**
     * Host callback for row clicks; every click is ignored while it is null.
     */
    private MoreEventListener listener;

    private View shareSettingView;
    private View pushSettingView;
    private View clearCacheView;
    private View feedbackView;
    private View versionDectView;
    private View helpView;
    private View aboutView;
    private View appView;
    private TextView versionValue;
    private View pushBtn;
    /**
     * Push state most recently asked for. It is set at click time, before the request finishes,
     * and refreshPushState later copies it to the button and the preference.
     */
    private boolean pushOn;
    private View userInfoView;
    private View myOrderView;
    private View myFollowView;
    private View myCheckinView;

    private MemberService memberService = new MemberServiceImpl();

    /**
     * Inflates more_layout2, shows the version text, and starts the push button and pushOn from
     * helper's stored preference.
     */
    @Override
    protected View getSubFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_layout2, container, false);
        showTitleText(view,R.string.more);

        userInfoView = view.findViewById(R.id.user_info);
        myOrderView = view.findViewById(R.id.my_order);
        myFollowView = view.findViewById(R.id.favorite);
        myCheckinView = view.findViewById(R.id.my_checkin);
        shareSettingView = view.findViewById(R.id.share_setting);
        pushSettingView = view.findViewById(R.id.push_setting);
        clearCacheView = view.findViewById(R.id.clear_cache);
        feedbackView = view.findViewById(R.id.feedback);
        versionDectView = view.findViewById(R.id.version_detect);
        versionValue = (TextView) view.findViewById(R.id.version_value);
        versionValue.setText(getString(R.string.version_dectect, helper.getAppVersion()));
        helpView = view.findViewById(R.id.help);
        aboutView = view.findViewById(R.id.about);
        appView = view.findViewById(R.id.app);
        pushBtn = view.findViewById(R.id.push_btn);
        pushOn = helper.isAllowPush();
        pushBtn.setSelected(helper.isAllowPush());

        pushBtn.setOnClickListener(onItemClickListener);
        userInfoView.setOnClickListener(onItemClickListener);
        myOrderView.setOnClickListener(onItemClickListener);
        myFollowView.setOnClickListener(onItemClickListener);
        myCheckinView.setOnClickListener(onItemClickListener);
        shareSettingView.setOnClickListener(onItemClickListener);
        pushSettingView.setOnClickListener(onItemClickListener);
        clearCacheView.setOnClickListener(onItemClickListener);
        feedbackView.setOnClickListener(onItemClickListener);
        versionDectView.setOnClickListener(onItemClickListener);
        helpView.setOnClickListener(onItemClickListener);
        aboutView.setOnClickListener(onItemClickListener);
        appView.setOnClickListener(onItemClickListener);

        return view;
    }

    /**
     * Dispatches by view id. my_checkin, clear_cache and push_btn are handled here, and the other
     * ids call the matching listener method.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.user_info:
                        listener.userInfoClick();
                        break;
                    case R.id.my_order:
                        listener.myOrderClick();
                        break;
                    case R.id.favorite:
                        listener.myFollowClick();
                        break;
                    case R.id.my_checkin:
                        startActivity(new Intent(getActivity(), MyCheckinActivity.class));
                        break;
                    case R.id.share_setting:
                        listener.shareClick();
                        break;
                    case R.id.push_setting:
                        listener.pushClick();
                        break;
                    case R.id.push_btn:
                        // The target state is the inverse of what the button shows: an unselected
                        // button gives pushOn = true and runs allowPushWorker. The button itself
                        // only changes later, in the worker callback.
                        pushOn = !pushBtn.isSelected();
                        if (pushOn) {
                            executeTask(allowPushWorker);
                        } else {
                            executeTask(forbidPushWorker);
                        }
                        break;
                    case R.id.clear_cache:
                        helper.clearCache();
                        makeToast(R.string.clear_success);
                        break;
                    case R.id.feedback:
                        listener.feedbackClick();
                        break;
                    case R.id.version_detect:
                        listener.versionClick();
                        break;
                    case R.id.help:
                        listener.helpClick();
                        break;
                    case R.id.about:
                        listener.aboutClick();
                        break;
                    case R.id.app:
                        listener.appClick();
                        break;
                }
            }
        }
    };

    /**
     * Sends the allow request; callback relies on the click handler having already set pushOn to
     * true.
     */
    private AsyncWorker<Void> allowPushWorker = new AsyncWorker<Void>() {
        @Override
        public Void execute() throws Exception {
            memberService.allowPush();
            return null;
        }

        @Override
        public void callback(Void aVoid) throws Exception {
            refreshPushState();
        }
    };

    /**
     * Sends the forbid request; callback applies the false that the click handler already stored
     * in pushOn.
     */
    private AsyncWorker<Void> forbidPushWorker = new AsyncWorker<Void>() {
        @Override
        public Void execute() throws Exception {
            memberService.fobbidPush();
            return null;
        }

        @Override
        public void callback(Void aVoid) throws Exception {
            refreshPushState();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Umeng analytics events: "more" is sent on resume and "more_out" on pause.
        MobclickAgent.onEvent(getActivity(), "more");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onEvent(getActivity(), "more_out");
    }

    /**
     * Writes pushOn to the button's selected state and to helper, so the next view creation reads
     * it back.
     */
    private void refreshPushState() {
        pushBtn.setSelected(pushOn);
        helper.setAllowPush(pushOn);
    }

    public MoreEventListener getListener() {
        return listener;
    }

    public void setListener(MoreEventListener listener) {
        this.listener = listener;
    }

    /**
     * 设置项点击事件回调
     */
    public interface MoreEventListener {

        /**
         * Row handlers implemented by the host and called from onItemClickListener for the
         * matching view id.
         */
        public void userInfoClick();

        public void shareClick();

        public void pushClick();

        public void clearCacheClick();

        public void feedbackClick();

        public void versionClick();

        public void helpClick();

        public void aboutClick();

        public void appClick();

        public void myOrderClick();

        public void myFollowClick();
    }
}
