/*
 * Lets the user enter a code that switches ads off. The confirm button hands the typed text to
 * handleCode, which either switches ads back on for one special code, rejects text that
 * CouponHelper does not accept, or shows a progress dialog and asks CouponHelper to verify the
 * code with this activity as the callback. The answer comes back through onResult under the tag
 * "verify_coupon", and showVerifyResult closes the shared progressDialog and shows a success or
 * failure alert.
 */
package com.evrorix.taodi.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import cn.jiyihezi.evrorix.R;

import com.google.android.material.textfield.TextInputEditText;
import com.evrorix.taodi.common.api.ApiResult;
import com.evrorix.taodi.common.api.ResultCallback;
import com.evrorix.taodi.common.base.BaseActivity;
import com.evrorix.taodi.common.util.NullUtil;
import com.evrorix.taodi.common.util.UrlBuilder;
import com.evrorix.taodi.common.web.BrowserHelper;
import com.evrorix.taodi.manager.AdManager;
import com.evrorix.taodi.manager.CouponHelper;

import java.util.HashMap;

/**
 * Implementing ResultCallback lets the activity pass itself straight to CouponHelper.verifyCoupon
 * and receive the answer in onResult.
 */
public class CouponActivity extends BaseActivity implements ResultCallback {

    /**
     *验证广告码结果
     */
    private void showVerifyResult(ApiResult result){
        // The field is cleared after dismissing so a later result does not touch a dialog that is
        // already gone.
        if (NullUtil.notNull(progressDialog)) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener listener;
        // On success, ads are switched off and confirming the alert also closes the activity; on
        // failure, confirming only closes the alert so the user can try another code.
        if (result.isSuccess()) {
            AdManager.getInstance().setAdShow(false);
            builder.setMessage(getString(R.string.hint_ad_removed));
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CouponActivity.this.finish();
                }
            };
        }else{
            builder.setMessage(getString(R.string.action_noad_code_error));
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        builder.setPositiveButton(R.string.action_confirm, listener);
        builder.create().show();
    }

    /**
     *判断广告码收否合法
     */
    private void handleCode(String code){
        // This literal is checked before the format check; it switches ads back on and closes the
        // screen without any request.
        if(code.equals("__AD")){
            AdManager.getInstance().setAdShow(true);
            finish();
            return;
        }

        // Codes that fail the local check get an error alert, and no verification request is made.
        if(!CouponHelper.isCoupon(code)){
            AlertDialog.Builder builder = new AlertDialog.Builder(CouponActivity.this);
            builder.setMessage(getString(R.string.action_noad_code_error));
            builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }

        // The dialog is kept in a field so showVerifyResult can dismiss it when the answer
        // arrives; a tap outside it will not hide it while waiting.
        progressDialog = new ProgressDialog(CouponActivity.this);
        progressDialog.setMessage(getString(R.string.hint_verifing));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The result is delivered to onResult, whose switch routes "verify_coupon" to
        // showVerifyResult.
        CouponHelper.verifyCoupon(code, this);
    }

    /**
     * Set only between handleCode starting a verification and showVerifyResult clearing it.
     */
    private ProgressDialog progressDialog;
    private TextInputEditText inputText;

    /**
     *创建视图
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        //设置标题栏
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);       //显示返回箭头
        actionBar.setTitle(getString(R.string.action_remove_ad));

        //获得文本输入框的指针
        inputText = findViewById(R.id.inputText);
        inputText.requestFocus();
        // Together with requestFocus above, this opens the keyboard as soon as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        //点击“确定”以后处理广告码
        Button confirmButton = findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The raw text is passed untrimmed, so surrounding spaces reach both the "__AD"
                // comparison and CouponHelper.isCoupon.
                handleCode(inputText.getText().toString());
            }
        });

        //浏览器中打开“如何获得广告码”
        TextView hintTextView = findViewById(R.id.hintTextView);
        hintTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The double-brace initializer builds an anonymous HashMap subclass whose two
                // entries become the page parameters: action "buy" and the localized title.
                HashMap<String, String> map = new HashMap<String, String>() {{
                    put("action", "buy");
                    put("title", CouponActivity.this.getString(R.string.action_remove_ad));
                }};
                String url = UrlBuilder.encodeUrl("/web/coupon.php", map);
                BrowserHelper.startBrowser(CouponActivity.this, url);
            }
        });
    }

    /**
     *处理返回点击动作
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     *处理验证码验证返回结果
     */
    @Override
    public void onResult(String tag, ApiResult result) {
        // Only the "verify_coupon" tag is handled; any other tag is ignored.
        switch (tag){
            case "verify_coupon":
                showVerifyResult(result);
                break;
        }
    }
}
