/*
 * Stand-in for com.zxing.activity.CaptureActivity (the zxing camera scanner screen): there is no
 * camera here, so the code's text is typed in. OK finishes with RESULT_OK and the text in the
 * String extra "result", as the scanner returns a decoded code; Back finishes with RESULT_CANCELED.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    private EditText mCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mCodeEdit = new EditText(this);
        mCodeEdit.setHint("Code text");
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mCodeEdit.getText().toString();
                if (text.length() == 0) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("result", text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(mCodeEdit);
        root.addView(ok);
        setContentView(root);
    }
}
