package com.talralix.webcast.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talralix.webcast.R;
import com.talralix.webcast.base.BaseActivity;
import com.talralix.webcast.base.BaseFragment;
import com.talralix.webcast.file.SEFileManager;
import com.talralix.webcast.file.SEFileSystem;
import com.talralix.webcast.utils.Utils;
import com.drabenex.utils.SharedPreferencesManager;

import java.util.Iterator;
import java.util.List;

/**
 * Lets the user pick a writable storage for downloads. The chosen type name is saved under
 * "selected_download_location".
 */
public class AppStartDownloadLocationChoice extends BaseActivity {
    boolean appStart = true;
    RadioGroup radioGroup;
    Button btnSelect;
    TextView tvChooseLoc;
    TextView tvLocMsg;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        if (Utils.isNotEmpty(args)) {
            // "appStart" defaults to true. While it is true, confirming a choice goes on to
            // AppStartWizardActivity.
            this.appStart = args.getBoolean("appStart", true);
        }
        this.radioGroup = (RadioGroup) findViewById(R.id.loc_radio_group);
        List<SEFileSystem> writableFileSystemList = SEFileManager.getInstance(getApplicationContext()).getWritableFileSystems();
        SEFileSystem seFileSystem = null;
        if (Utils.isNotEmpty(writableFileSystemList)) {
            // With more than one writable system, the first "Private Storage" entry is removed, so
            // it is offered only when it is the sole option.
            if (writableFileSystemList.size() > 1) {
                Iterator<SEFileSystem> iterator = writableFileSystemList.iterator();
                while (iterator.hasNext()) {
                    SEFileSystem system = iterator.next();
                    if (system.getType().equals("Private Storage")) {
                        seFileSystem = system;
                        break;
                    }
                }
                if (seFileSystem != null) {
                    writableFileSystemList.remove(seFileSystem);
                }
            }
        } else if (Utils.isEmpty(writableFileSystemList)) {
        }
        String selectedStorage = SharedPreferencesManager.getInstance(getApplicationContext()).getValue("selected_download_location");
        Iterator it = writableFileSystemList.iterator();
        while (it.hasNext()) {

            SEFileSystem fileSystem = (SEFileSystem) it.next();
            RadioButton rdbtn = new RadioButton(this);
            // Space is read as GB and shown in MB below 1 GB, e.g. 0.5 becomes "512.00 MB".
            String space = String.format("%.2f", new Object[]{Float.valueOf(fileSystem.getAvailableSpace())}) + " GB";
            if (fileSystem.getAvailableSpace() < 1.0f) {
                space = String.format("%.2f", new Object[]{Float.valueOf(fileSystem.getAvailableSpace() * 1024.0f)}) + " MB";
            }
            String temp = fileSystem.getType() + "\nAvailable Memory: " + space;
            CharSequence label = temp;
            // The "Recommended" tag is added only when there is more than one choice.
            if (fileSystem.getType().equals("External SD Card") && writableFileSystemList.size() > 1) {
                label = TextUtils.concat(temp, "\n", Html.fromHtml("<font color='#F57C00'>Recommended</font>"));
            }
            rdbtn.setText(label);
            // The hash code becomes the view id, which the click handler looks up again.
            rdbtn.setId(fileSystem.hashCode());
            rdbtn.setMaxLines(5);
            // Pre-checks the sole option, or the option whose label contains the saved type name.
            if (writableFileSystemList.size() == 1 || (!TextUtils.isEmpty(selectedStorage) && temp.contains(selectedStorage))) {
                rdbtn.setChecked(true);
            }
            // Inserting at index 0 lists the buttons in reverse order.
            this.radioGroup.addView(rdbtn, 0, new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        }
        this.btnSelect = (Button) findViewById(R.id.btn_choose_location);
        this.btnSelect.setTypeface(this.mFUbantu_R);
        this.tvChooseLoc = (TextView) findViewById(R.id.tv_choose_loc);
        this.tvChooseLoc.setTypeface(this.mFUbantu_R);
        this.tvLocMsg = (TextView) findViewById(R.id.tv_loc_msg);
        this.tvLocMsg.setTypeface(this.mFUbantu_R);
        this.btnSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int id = AppStartDownloadLocationChoice.this.radioGroup.getCheckedRadioButtonId();
                RadioButton selectedRadioBtn = (RadioButton) AppStartDownloadLocationChoice.this.findViewById(id);
                if (Utils.isNotEmpty(selectedRadioBtn)) {
                    // The first label line is the type name. Saving it lets the contains check
                    // pre-select it next time.
                    String[] options = selectedRadioBtn.getText().toString().split("\n");
                    SharedPreferencesManager.getInstance(AppStartDownloadLocationChoice.this.getApplicationContext()).setValue("selected_download_location", options[0]);
                    if (AppStartDownloadLocationChoice.this.appStart) {
                        Intent intent = new Intent(AppStartDownloadLocationChoice.this, AppStartWizardActivity.class);
                        AppStartDownloadLocationChoice.this.startActivity(intent);
                    }
                    AppStartDownloadLocationChoice.this.finish();
                    return;
                }
                // Reached when no button is checked, since findViewById then finds no view.
                Toast.makeText(AppStartDownloadLocationChoice.this.getApplicationContext(), "Please select a file download location", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setSelectedFragment(BaseFragment selectedFragment) {
    }

    protected int getLayoutResource() {
        return R.layout.activity_app_start_download_location_choice;
    }
}
