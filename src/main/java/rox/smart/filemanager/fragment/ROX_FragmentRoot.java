/*
 * Shows a one-line message saying whether the device is rooted, based on ROX_FileHelper.isRooted.
 * The check runs once each time the view is created, so the text does not change while the screen
 * stays open.
 */
package rox.smart.filemanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import rox.smart.filemanager.R;
import rox.smart.filemanager.storage.ROX_FileHelper;

public class ROX_FragmentRoot extends Fragment {

    private final static String KEY_TITLE = "key_title";
    TextView tv_root;

    public static ROX_FragmentRoot newInstance(String title) {
        ROX_FragmentRoot fragmentRoot = new ROX_FragmentRoot();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragmentRoot.setArguments(args);
        return fragmentRoot;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rox_fragment_fragment_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_root = view.findViewById(R.id.tv_root);
        String text;
        if (ROX_FileHelper.isRooted()) {
            text = "Your phone is rooted!";
        } else {
            text = "Your phone is not rooted!";
        }

        tv_root.setText(text);

    }

    /**
     * There is no navigation inside this screen, so back is never consumed here.
     */
    public boolean onBackPressed() {
        return false;
    }
}
