package com.talralix.webcast.wizard;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talralix.webcast.Account.SEWebViewActivity;
import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.base.NavigationDrawerActivity;
import com.talralix.webcast.model.user_profile;
import com.talralix.webcast.utils.Utils;
import com.drabenex.dao.DatabaseDao;
import com.drabenex.request.Parameters;
import com.drabenex.utils.SharedPreferencesManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start screen offering login through a web page or continuing without login.
 */
public class AppStartWizardActivity extends BaseActivity {
    Button btn_transfer;
    Button btn_viewnow;
    Button btn_reactivate;
    Button btn_login;
    TextView tv_logint;
    TextView tv_login;
    TextView tv_view_now;
    CheckBox chk_showagain;
    TextView tv_showagain;

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs on every resume, including the return from the login page. A stored profile can
     * therefore skip this screen.
     */
    public void onResume() {
        super.onResume();
        StringBuilder query = new StringBuilder("Select * from user_profile ");
        DatabaseDao dao = new DatabaseDao(this, user_profile.class);
        Map<Object, Object> conditionMap = new HashMap();
        conditionMap.put("query", query);
        List<user_profile> userlist = dao.select(new Parameters(null, conditionMap, false), null);
        // With no profile rows the user stays here.
        if (!Utils.isNotEmpty(userlist)) {
            return;
        }
        // Only a first profile whose id is neither "-1" nor "appuser" goes straight to the main
        // screen.
        if (!userlist.get(0).getGet_involved_id().equals("-1") && !userlist.get(0).getGet_involved_id().equals("appuser")) {
            startActivity(new Intent(this, NavigationDrawerActivity.class));
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.btn_login = (Button) findViewById(R.id.btn_login);
        this.btn_login.setTypeface(this.mFUbantu_R);
        this.tv_view_now = (TextView) findViewById(R.id.txt_view_now);
        this.tv_view_now.setTypeface(this.mFUbantu_R);
        this.tv_showagain = (TextView) findViewById(R.id.tv_showagain);
        this.tv_showagain.setTypeface(this.mFUbantu_R);
        this.chk_showagain = (CheckBox) findViewById(R.id.chk_showagain);
        this.chk_showagain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores "show" as "1" while checked and "0" otherwise.
                if (((CheckBox) v).isChecked()) {
                    SharedPreferencesManager.getInstance(AppStartWizardActivity.this.getApplicationContext()).setValue("show", "1");
                } else {
                    SharedPreferencesManager.getInstance(AppStartWizardActivity.this.getApplicationContext()).setValue("show", "0");
                }
            }
        });
        this.btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The "MyProfile2" login URL is passed to SEWebViewActivity in the "web_url"
                // extra.
                String web_url = Utils.formLoginUrl(AppStartWizardActivity.this.getApplicationContext(), "MyProfile2");
                Intent intent = new Intent(AppStartWizardActivity.this, SEWebViewActivity.class);
                intent.putExtra("web_url", web_url);
                AppStartWizardActivity.this.startActivity(intent);
            }
        });
        this.tv_view_now.setPaintFlags(this.tv_view_now.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        tv_view_now.setText("Continue without Login (Sample Videos only)");

        tv_view_now.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AppStartWizardActivity.this, NavigationDrawerActivity.class);
                AppStartWizardActivity.this.startActivity(intent);
                // Finishing removes this screen from the back stack, so Back does not return here.
                AppStartWizardActivity.this.finish();
            }
        });
    }

    public void setSelectedFragment(BaseFragment selectedFragment) {
    }

    protected int getLayoutResource() {
        return R.layout.activity_appstartwizard;
    }
}
