/*
 * Builds the settings screen. getSubFragmentView inflates the layout, binds each row to one shared
 * click handler and builds the location-sharing dialog through init. Most row clicks are forwarded
 * to the MoreEventListener set by the host, but the handler does nothing while no listener is set,
 * and that includes the rows it handles itself. The push switch runs one of two AsyncWorkers
 * through executeTask, and their callbacks update pushOn and then call refreshPushState. The
 * sharing dialog's confirm button maps the checked option to a state string, which send_save_share
 * posts to the server and reports with a toast.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.common.TravelBaseFragment;
import cn.com.ixdato.travel.modules.more.service.MemberService;
import cn.com.ixdato.travel.modules.more.service.MemberServiceImpl;
import cn.com.ixdato.travel_second_phase.model.BaseListModel;
import cn.com.ixdato.travel_second_phase.utils.MyLog;
import cn.com.ixdato.travel_second_phase.utils.MyhttpClient;
import cn.com.ixdato.travel_second_phase.utils.ToastUtil;

import com.syledex.android.mvc.AsyncWorker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * 更多
 */
public class MoreFragment extends TravelBaseFragment {

    /**
     * Host callback that receives row clicks; while it is null, onItemClickListener ignores every
     * click.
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
     * Last push state confirmed by a worker callback, or read from helper when the view is
     * created; the push button reads it to choose which request to send.
     */
    private boolean pushOn;
    private View userInfoView;
    private View myOrderView;
    private View myFollowView;
    private View myCheckinView;
    private View questionnaires;
    private EditText et;

    /**
     * List view of mAlertDialog, taken in init after create(); the confirm handler reads its
     * checked positions.
     */
    private ListView lv;
    /**
     * Location-sharing dialog, built once per view creation in init and shown from the
     * local_setting row.
     */
    AlertDialog mAlertDialog;

    /**
     * Carries out the allow and forbid push requests for the two workers.
     */
    private MemberService memberService = new MemberServiceImpl();

    /**
     * Inflates more_layout, fills the version label from helper.getAppVersion() and seeds both
     * pushOn and the push button from the stored push preference, so that they start in the same
     * state.
     */
    @Override
    protected View getSubFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_layout, container, false);
        showTitleText(view, R.string.set);

        //模块初始化
        questionnaires = view.findViewById(R.id.questionnaires);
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
        // pushOn and the button's selected state must agree, because the click handler reads
        // pushOn while refreshPushState writes both.
        pushOn = helper.isAllowPush();
        pushBtn.setSelected(helper.isAllowPush());

        pushBtn.setOnClickListener(onItemClickListener);
        questionnaires.setOnClickListener(onItemClickListener);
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

        // init must run before the local_setting listener can fire, because that listener calls
        // show() on mAlertDialog without a null check.
        init();

        // This row bypasses onItemClickListener, so it opens the dialog even when no
        // MoreEventListener is set.
        view.findViewById(R.id.local_setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAlertDialog.show();
				
			}
		});

        return view;
    }
    /**
     * Single click handler for every row, dispatching on the view id. my_checkin starts
     * MyCheckinActivity directly, clear_cache goes through helper with a toast, push_btn runs a
     * worker, and the other ids call the matching listener method.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.park_service:
                        listener.parkServiceClick();
                        break;
                    case R.id.questionnaires:
                        listener.questionnairesonClick();
                        break;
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
                        // Opened here rather than through the listener, but still only when a
                        // listener is set, because of the enclosing null check.
                        startActivity(new Intent(getActivity(), MyCheckinActivity.class));
                        break;
                    case R.id.share_setting:
                        listener.shareClick();
                        break;
                    case R.id.push_setting:
                        listener.pushClick();
                        break;
                    case R.id.push_btn:
                        // pushOn keeps the current state and picks the worker that requests the
                        // opposite one. pushOn, the button and the stored preference only change
                        // once the worker's callback succeeds and calls refreshPushState.
                        if (!pushOn) {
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
     * execute sends the allow-push request; callback then records the new state as on and applies
     * it to the button and the stored preference.
     */
    private AsyncWorker<Void> allowPushWorker = new AsyncWorker<Void>() {
        @Override
        public Void execute() throws Exception {
            memberService.allowPush();
            return null;
        }

        @Override
        public void callback(Void aVoid) throws Exception {
            pushOn = true;
            refreshPushState();
        }
    };

    /**
     * Counterpart of allowPushWorker: asks for push to be turned off, then records false in
     * callback.
     */
    private AsyncWorker<Void> forbidPushWorker = new AsyncWorker<Void>() {
        @Override
        public Void execute() throws Exception {
            memberService.fobbidPush();
            return null;
        }

        @Override
        public void callback(Void aVoid) throws Exception {
            pushOn = false;
            refreshPushState();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Reports the "more" event to Umeng analytics on each resume; onPause reports "more_out",
        // so the pair brackets each visit to the screen.
        MobclickAgent.onEvent(getActivity(), "more");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onEvent(getActivity(), "more_out");
    }

    /**
     * Copies pushOn into both the button's selected state and helper's stored push preference, so
     * the next getSubFragmentView starts from the same value.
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
         * Handlers implemented by the host and invoked from onItemClickListener for the row with
         * the matching view id.
         */
        public void parkServiceClick();

        public void navigationClick();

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

        public void questionnairesonClick();
    }

    /**
     * Dialog option labels. The checked index goes to send_save_share, where 0 maps to PUBLICSHARE
     * and 1 to NOSHARE.
     */
    private String[] arr = {"共享","不共享"};
    
    /**
     * Builds the sharing dialog with option 0 pre-checked and no item listener. The dialog's list
     * view keeps track of the choice itself, and the confirm handler reads it back through lv.
     */
    private void init() {
    	mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("位置共享")
                .setSingleChoiceItems(arr, 0, null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Single-choice mode checks at most one position, so this loop sends at
                        // most one request. For example, with the second option checked only i = 1
                        // matches and NOSHARE is sent.
                        for(int i = 0; i < arr.length; i++){
                            if(lv.getCheckedItemPositions().get(i)) {
                            	//服务器保存分享状态
                                send_save_share(i);
                            }
                        }
                        mAlertDialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.dismiss();
                    }
                })
                .create();

        // The list view exists only after create(); taking it here gives the confirm handler the
        // list whose checked positions it reads.
        lv = mAlertDialog.getListView();
    }
    
    /**
	 * 设置分享状态，服务器记录
	 */
	private void send_save_share(int pos) {
		// 分享状态
		String state = "";
		// 根据选项传参
		switch (pos) {
		// Positions other than 0 and 1 fall through to default and keep the initial state value,
		// and the request is still sent.
		case 0:
			state = "PUBLICSHARE";
			break;
		case 1:
			state = "NOSHARE";
			break;
		default:
			break;
		}

		// The request carries helper.getUuid() as appId plus the chosen state, and MyhttpClient
		// posts it to the saveShare endpoint.
		RequestParams params = new RequestParams();
		// 传递参数
		params.put("appId", this.helper.getUuid());
		params.put("state", state);
		MyhttpClient.post(this.getActivity(), "/api/saveShare.shtml", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Any transport or HTTP failure only shows the network error toast. The
						// dialog is already dismissed and the checked option is not reset.
						super.onFailure(arg0, arg1, arg2, arg3);
						ToastUtil.show(MoreFragment.this.getActivity(),
								MoreFragment.this.getResources().getString(
										R.string.network_error));
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						super.onSuccess(arg0, arg1, arg2);
						try {
							// The body is decoded as UTF-8 and parsed with Gson into
							// BaseListModel<Object>. Its success flag chooses between the success
							// toast and the server's failure message.
							String dataString = new String(arg2, "UTF-8");
							MyLog.i("分享设置返回", dataString);

							BaseListModel<Object> base = new Gson()
									.fromJson(
											dataString,
											new TypeToken<BaseListModel<Object>>() {
											}.getType());

							if (base.isSuccess()) {
								Toast.makeText(MoreFragment.this.getActivity(),
										"设置成功", Toast.LENGTH_SHORT).show();
							} else {
								ToastUtil.show(MoreFragment.this.getActivity(),
										base.getfailMsg());

							}

						} catch (UnsupportedEncodingException e) {
							// Decoding and JSON errors are only printed or logged, and the user
							// gets no toast in these cases.
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							MyLog.i("json解析错误", e.toString());						
						}

					}

				});
	}

}
