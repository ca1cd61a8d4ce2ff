/*
 * Demo screen for QR codes: one button opens CaptureActivity and shows the scanned text it
 * returns, and another encodes the typed text into a 300 by 300 QR bitmap shown in an image view.
 */
package com.galdarix.uhome.airmanager.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.galdarix.uhome.airmanager.R;
import com.zxing.activity.CaptureActivity;
import com.zxing.encoding.QRCodeHelper;

public class QRDemoActivity extends BaseActivity {

    // 获取条形码内容控件
    private TextView resultTextView;
    private ImageView qrImgImageView;
    private EditText qrStrEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrdemo);
        // 获取条形码内容控件
        resultTextView = (TextView)findViewById(R.id.scanResult);
        qrStrEditText = (EditText)findViewById(R.id.editText);
        qrImgImageView = (ImageView)findViewById(R.id.qrShower);
        // 获取点击条形码按钮
        Button scanBarCodeButton = (Button)this.findViewById(R.id.qrScanButton);
        scanBarCodeButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // 开启二维码扫描界面
                Intent openCameraIntent = new Intent(QRDemoActivity.this,CaptureActivity.class);
                // Request code 0; the scanned text comes back in onActivityResult.
                startActivityForResult(openCameraIntent, 0);
            }

        });



        // 生成二维码
        Button generateQRCodeButton = (Button)findViewById(R.id.qrCreateButton);
        generateQRCodeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // 获取要生成二维码的字符串
                    String contentString = qrStrEditText.getText().toString();

                    // Empty input shows a toast instead of encoding.
                    if(!contentString.equals("")){
                        // 根据字符串生成二维码图片并显示在界面上，后两个参数为图片的大小（300*300）
                        Bitmap qrCodeBitmap = QRCodeHelper.create2DCode(contentString, 300, 300);
                        qrImgImageView.setImageBitmap(qrCodeBitmap);
                    }else{
                        Toast.makeText(QRDemoActivity.this, "Text can not be empty", Toast.LENGTH_SHORT).show();
                    }
                } catch (WriterException e) {
                    // An encoding failure is only printed; the image view keeps its previous
                    // bitmap.
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            resultTextView.setText(scanResult);
        }
    }

}
