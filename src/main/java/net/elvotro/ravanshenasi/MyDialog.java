/*
 * A dialog fragment that offers two ways to share the app: as link text or as the APK file.
 * onAttach casts the hosting activity to ShareListener, so only activities that implement it can
 * show this dialog. onCreateView inflates the layout, sets the title and registers this fragment
 * as the click listener on both rows. onClick then routes each row's id to the matching listener
 * method.
 */
package net.elvotro.ravanshenasi;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MyDialog extends DialogFragment implements View.OnClickListener {

    RelativeLayout linkButton;
    RelativeLayout fileButton;
    ShareListener listener;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener=(ShareListener) activity;
    }

    @Override
    public void onClick(View v) {
        // The ids compared here are the RelativeLayout ids from the mydialog layout, not menu item
        // ids. Both checks run on every click, but a view matches at most one of them.
        if (v.getId() == R.id.action_link)
            listener.shareText();

        if(v.getId() == R.id.action_file)
            listener.shareApkFile();

    }

    public interface ShareListener{
        void shareText();
        void shareApkFile();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.mydialog, null);
        getDialog().setTitle("به اشتراک گذاری برنامه");
        fileButton=(RelativeLayout) v.findViewById(R.id.action_file);
        linkButton=(RelativeLayout) v.findViewById(R.id.action_link);
            fileButton.setOnClickListener(this);
            linkButton.setOnClickListener(this);
        return v;
    }
}
