/*
 * Lets the signed-in member change phone number and gender, confirmed with a verification code. It
 * builds on VerficationActivity, which supplies the phone field, the code button, the tel value,
 * checkTel and memberService. onCreate shows the stored username and name. On save, the phone and
 * code are checked and the service is called with the edited member. The returned member, carrying
 * the old password, replaces the stored login member, and the activity finishes with RESULT_OK.
 */
package cn.com.ixdato.travel.modules.more.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.more.Member;
import cn.com.ixdato.travel.widgets.ClearEditText;

import com.syledex.android.mvc.AsyncWorker;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.utils.StringUtils;

public class ModifyUserInfoActivity extends VerficationActivity {
    private Member member = new Member();
    private TextView userNameValue;
    private TextView nameValue;
    private ClearEditText verficationField;
    private RadioGroup genderGroup;
    private String code;
    private Member currentMember;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.modify_info_layout);
        showHeaderTitle(R.string.modify_info);
        showTopLeftButton(R.drawable.back_btn_bg);
        
        // Display values and the password kept after saving both come from this stored member.
        currentMember = helper.getLoginMember();
        
        userNameValue = (TextView)findViewById(R.id.user_name_value);
        userNameValue.setText(currentMember.getUsername());
        nameValue = (TextView)findViewById(R.id.name_value);
        nameValue.setText(currentMember.getName());
        // telField and verficationBtn are fields declared in VerficationActivity, assigned here
        // from this layout.
        telField = (ClearEditText)findViewById(R.id.tel_field);
        verficationField = (ClearEditText)findViewById(R.id.verification_code_field);
        verficationBtn = (Button)findViewById(R.id.verfication_btn);
        genderGroup = (RadioGroup)findViewById(R.id.gender_group);

    }



    public void forwardClick(View view) {
        finish();
    }

    public void saveChangeClick(View view) {
        getUserInfo();
    }

    /**
     * 得到修改后的用户信息并进行验证处理
     */
    private void getUserInfo() {
        // Stops silently here when checkTel returns false. Otherwise tel holds the number to save.
        if (checkTel()) {
            member.setTel(tel);
            code=verficationField.getText().toString();
            if (StringUtils.isEmpty(code)) {
                makeToast(R.string.verfication_code_alert);
            } else {
                // Female maps to 0. Any other choice, including no selection (id -1), maps to 1.
                member.setGender(genderGroup.getCheckedRadioButtonId()==R.id.female_btn? 0:1);
                LogUtils.d("test","gender:"+member.getGender());
                executeTask(modifyUserInfoWorker);
            }
        }
    }

    private AsyncWorker<Member> modifyUserInfoWorker = new AsyncWorker<Member>() {
        @Override
        public Member execute() throws Exception {
            return memberService.modifyUserInfo(member,code,ModifyUserInfoActivity.this);
        }
        @Override
        public void callback(Member member) throws Exception {
            // A null result leaves the screen open with no message.
            if (member!=null) {
            	// Copies the password from before the edit onto the returned member, so the stored
            	// login member keeps it.
            	String password = currentMember.getPassword();
                member.setPassword(password);
                helper.setLoginMember(member);
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    @Override
    protected void handleUnknownException(Exception exception) {
        // The base handler runs first; these code-related messages then add their own toasts.
        super.handleUnknownException(exception);
        LogUtils.d("test","exception:"+exception.getMessage());
        String message = exception.getMessage();
        if (message == null) return;
        if (message.equals("CodeIsNotGenerateException")){
            // 此情况不提示
        } else if (message.equals("CodeIsTimeOutException")) {
            makeToast(R.string.verfication_code_time_out);
        } else if (message.equals("CodeCheckException")) {
            makeToast(R.string.wrong_verfication_code_alert);
        }
    }
}
