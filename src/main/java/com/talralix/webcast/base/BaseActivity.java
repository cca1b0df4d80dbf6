package com.talralix.webcast.base;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talralix.webcast.R;
import com.talralix.webcast.utils.ManagerTypeface;

/**
 * Base of the app's activities: shows the subclass's layout, loads the app font, and, when the
 * window has no action bar, uses the layout's toolbar as one. Up goes back.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseFragment.BackHandlerInterface {

    public Typeface mFUbantu_R;
    protected BaseFragment selectedFragment;
    protected BaseActivity baseActivity;

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        baseActivity = this;
        mFUbantu_R = ManagerTypeface.getTypeface(this, R.string.typeface_ubuntu_regular);

        if (getSupportActionBar() == null) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
