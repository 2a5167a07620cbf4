/*
 * Shows a fixed about screen. onCreate loads a font bundled in the assets, applies it to a single
 * text view, and fills that view with credit, source and feedback-contact text. The action-bar Up
 * button closes the activity, and the options menu comes from this screen's own menu resource.
 */
package net.elvotro.ravanshenasi;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class AboutUs extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The font file must exist in the assets folder under exactly this name, because
        // createFromAsset fails when it cannot find the asset.
        Typeface typeface = Typeface.createFromAsset( getAssets(), "nassim.ttf" );

        TextView aboutText= (TextView) findViewById(R.id.textabout);
        aboutText.setTypeface(typeface);
        aboutText.setText( "نوشته شده توسط نازنین رضایی"+"\n\n"+"منبع:"+"\n" +"http://beytoote.com" +
                "\n\n" +
                "جهت ارائه پیشنهادات و انتقادات خود می توانید با ایمیل زیر با ما در ارتباط باشید" +":" +"\n" +
                "nazanin.feedback@mail.example"  );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about_us, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up finishes the activity instead of navigating to a declared parent, so the user returns
        // to whichever screen started this one.
        if (id==android.R.id.home){
            finish();

        }

        return super.onOptionsItemSelected(item);
    }
}
