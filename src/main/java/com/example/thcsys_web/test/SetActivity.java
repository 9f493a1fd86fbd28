/*
 * Fills the form from PREF_DATA when opened. On save it stores the trimmed values back under the
 * same keys, then finishes with RESULT_OK for the screen that opened it.
 */
package com.example.thcsys_web.test;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Settings screen: the SIP account, its domain and password, the web panel URL and the manager
 * number. Saved with all five filled, it answers CODE=FILLED.
 */
public class SetActivity extends AppCompatActivity {
    /**
     * Parallel arrays: key i is read from and written to field i, so both must keep the same
     * length and order.
     */
    private static final String[] KEYS = {"USER", "DOMAIN", "PWD", "URL", "NUM"};
    private static final int[] FIELDS = {R.id.userTxt, R.id.domainTxt, R.id.pwdTxt, R.id.urlTxt, R.id.numTxt};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);
        final SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        // Missing keys show as empty fields.
        for (int i = 0; i < KEYS.length; i++) {
            ((EditText) findViewById(FIELDS[i])).setText(settings.getString(KEYS[i], ""));
        }
        Button save = (Button) findViewById(R.id.saveBtn);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is stored unless all five are filled: the editor is committed only then.
                SharedPreferences.Editor editor = settings.edit();
                for (int i = 0; i < KEYS.length; i++) {
                    // Trimmed before the check, so a field of spaces counts as blank.
                    String value = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
                    if (value.equals("")) {
                        // Returning here leaves the screen open and the stored values unchanged,
                        // as PanelTest checks.
                        Toast.makeText(getApplicationContext(), "請填寫所有欄位", Toast.LENGTH_LONG).show();
                        return;
                    }
                    editor.putString(KEYS[i], value);
                }
                // commit writes synchronously, so the opener sees the new values when it handles
                // the result.
                editor.commit();
                Bundle bundle = new Bundle();
                bundle.putString("CODE", "FILLED");
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Every key is consumed, back included, so in this code the screen closes only through a
     * complete save.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
