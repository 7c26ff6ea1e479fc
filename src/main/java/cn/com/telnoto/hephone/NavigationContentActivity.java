/*
 * Hosts a single fragment whose class name and screen title arrive as intent extras, each keyed by
 * MainActivity's class name plus a suffix. initUI sets the layout and the action bar title, then
 * adds the fragment to the container after creating it by reflection.
 */
package cn.com.telnoto.hephone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import butterknife.ButterKnife;

public class NavigationContentActivity extends BasicActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        ButterKnife.bind(this);
    }

    @Override
    public void initUI() {
        initLayout(R.layout.activity_navigation_content);
        Intent intent = getIntent();
        String className = intent.getStringExtra(MainActivity.class.getName() + "fragmentClassName");
        String title = intent.getStringExtra(MainActivity.class.getName() + "title");
        getSupportActionBar().setTitle(title);
        FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.Fragment f = fm.findFragmentById(R.id.activity_navigation_content_fragment_container);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when the container is empty.
        if (f == null) {
            fm.beginTransaction().add(R.id.activity_navigation_content_fragment_container, getFragmentByClassName(className)).commit();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The named class needs a public no-argument constructor; for a missing class or a failed
     * construction the stack trace is printed and null is returned.
     */
    public Fragment getFragmentByClassName(String className) {
        Fragment fragment = null;
        try {
            Class<?> cla = Class.forName(className);
            fragment = (Fragment) cla.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }


    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
