/*
 * Base activity for the app's screens. initLayout sets the content view and installs the layout's
 * toolbar as the action bar with an up arrow. initUI is an empty hook for subclasses, and any menu
 * selection finishes the activity.
 */
package cn.com.telnoto.hephone;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * 类描述：Activity基类
 */
public abstract class BasicActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    public void initLayout(int id) {
        setContentView(id);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    public void initUI() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home arrow, closes this activity alone.
        finish();
        return true;
    }

    /**
     * Uses the action bar that initLayout installed, so call it after initLayout.
     */
    protected void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

}
