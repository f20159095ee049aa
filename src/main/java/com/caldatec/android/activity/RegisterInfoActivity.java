/*
 * Lets a newly registered user choose an avatar, enter a nickname and pick a gender, then sends
 * them through NetService.completeRegisterInfo. Tapping the avatar opens ChooseImageDialog as a
 * bottom sheet. A camera result (request 1) or gallery result (request 3) arrives in
 * onActivityResult, is compressed to JPEG and handed to ClipImageActivity as a byte array. The
 * cropped image comes back as a "set_login_image" broadcast to ShowUserImageReceiver, which writes
 * it to tempImage.jpg in external storage and sets hasChoosedImage. The complete button checks
 * avatar, nickname and gender in that order, then uploads that same file.
 */
package com.caldatec.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldatec.android.R;
import com.caldatec.android.dialog.ChooseImageDialog;
import com.caldatec.android.dialog.CommonDialog;
import com.caldatec.android.dialog.LoadingDialog;
import com.caldatec.android.net.VolleyErrorListener;
import com.caldatec.android.netservice.NetService;
import com.caldatec.android.utils.Constant;
import com.caldatec.android.utils.FileUtils;
import com.caldatec.android.utils.StringUtils;
import com.caldatec.android.view.TitleLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 注册后完善用户信息（头像、昵称、性别）
 */
public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener {

    private TitleLayout titleLayout;

    /**
     * Set to this in init and used for dialogs and NetService calls from listeners.
     */
    private Activity context;

    /**
     * A new dialog instance is created on every avatar tap.
     */
    private Dialog chooseImageDialog;

    /**
     * Reused buffer, refilled with the current display size each time the image dialog is shown.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private LoadingDialog loadingDialog;

    private ImageView ivUploadImage, ivMaleChoose, ivFemaleChoose;

    private TextView tvMaleChoose, tvFemaleChoose;

    private Button btnCompleteInfo;

    private EditText etNickName;  //用户昵称

    private ShowUserImageReceiver showUserImageReceiver;

    private IntentFilter filter;

    /**
     * This flag and the female flag are always assigned as a pair, so at most one is true; both
     * stay false until a gender label is tapped.
     */
    private boolean chooseMaleFlag = false;   // 记录是否选中性别为男

    private boolean chooseFemaleFlag = false;  //记录是否选中性别为女

    /**
     * Set only by ShowUserImageReceiver, and only after the picked image is saved to disk.
     */
    private boolean hasChoosedImage = false;  // 记录是否选中了图片

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_info_layout);
        // Listens for the action whose byte-array "bitmap" extra carries the cropped avatar.
        filter = new IntentFilter();
        filter.addAction("set_login_image");
        showUserImageReceiver = new ShowUserImageReceiver();
        // Registered in onCreate and released in onDestroy, so the broadcast is still received
        // while ClipImageActivity is in front.
        registerAppReceiver(showUserImageReceiver, filter);
        init();
    }

    private void init() {
        context = this;
        titleLayout = (TitleLayout) findViewById(R.id.id_fragment_title);
        titleLayout.setTvLeft("返回");
        titleLayout.getTvLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleLayout.setTvCenter(getString(R.string.title_register2));

        ivUploadImage = (ImageView) findViewById(R.id.iv_upload_image);
        ivUploadImage.setOnClickListener(this);

        ivFemaleChoose = (ImageView) findViewById(R.id.iv_female_choose);
        tvFemaleChoose = (TextView) findViewById(R.id.tv_female_choose);
        ivMaleChoose = (ImageView) findViewById(R.id.iv_male_choose);
        tvMaleChoose = (TextView) findViewById(R.id.tv_male_choose);
        tvFemaleChoose.setOnClickListener(this);
        tvMaleChoose.setOnClickListener(this);

        btnCompleteInfo = (Button) findViewById(R.id.btn_complete_info);
        btnCompleteInfo.setOnClickListener(this);
        etNickName = (EditText) findViewById(R.id.et_nickname);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(showUserImageReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_upload_image:
                chooseImageDialog = new ChooseImageDialog(this, R.style.ChooseImageDialogStyle);
                chooseImageDialog.setCancelable(true);
                chooseImageDialog.show();
                // The window is adjusted after show() so the size, gravity and animation apply to
                // the displayed dialog.
                Window window = chooseImageDialog.getWindow();
                window.getDecorView().setPadding(10, 10, 0, 10);
                window.setBackgroundDrawableResource(android.R.color.transparent);
                WindowManager.LayoutParams lp = window.getAttributes();
                window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                lp.width = displayMetrics.widthPixels;
                // The dialog spans the full width and a quarter of the height; for example, a
                // 1920-pixel-tall display gives a 480-pixel-high dialog.
                lp.height = displayMetrics.heightPixels / 4;
                window.setAttributes(lp);
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.ChooseImageDialogAnimStyle);
                break;

            case R.id.tv_female_choose:
                // Picking female highlights the female icon and text and resets the male ones to
                // their default look.
                ivFemaleChoose.setImageResource(R.drawable.femal_image);
                tvFemaleChoose.setTextColor(getResources().getColor(R.color.female_color));
                ivMaleChoose.setImageResource(R.drawable.male_image_default);
                tvMaleChoose.setTextColor(getResources().getColor(R.color.sexual_background));

                chooseFemaleFlag = true;
                chooseMaleFlag = false;
                break;

            case R.id.tv_male_choose:
                // Mirror of the female case: highlights male and resets female.
                ivMaleChoose.setImageResource(R.drawable.male_image);
                tvMaleChoose.setTextColor(getResources().getColor(R.color.male_color));
                ivFemaleChoose.setImageResource(R.drawable.femal_default_image);
                tvFemaleChoose.setTextColor(getResources().getColor(R.color.sexual_background));

                chooseMaleFlag = true;
                chooseFemaleFlag = false;
                break;
            case R.id.btn_complete_info:
                String nickName = etNickName.getText().toString().trim();
                // Checks run in order avatar, nickname, gender; only the first failure is shown.
                if (!hasChoosedImage){
                    CommonDialog.startAlertDialog(context, "用户头像不能为空！");
                }else if (StringUtils.isBlank(nickName)) {
                    CommonDialog.startAlertDialog(context, "用户名不能为空！");
                }else  if (!chooseMaleFlag && !chooseFemaleFlag) {
                    CommonDialog.startAlertDialog(context, "请选择用户性别！");
                } else {
                    // The same path ShowUserImageReceiver writes the cropped avatar to.
                    File outputImage = new File(Environment.getExternalStorageDirectory(), "tempImage.jpg");

                    // Gender is sent as "F" or "M"; because the flags are exclusive, exactly one
                    // branch runs once the check above has passed.
                    if (chooseFemaleFlag && !chooseMaleFlag) {
                        NetService.getInstance("COMPLETE_REGISTER_INFO", new VolleyErrorListener(context)).completeRegisterInfo(context, "F", nickName, outputImage);
                    } else if (!chooseFemaleFlag && chooseMaleFlag) {
                        NetService.getInstance("COMPLETE_REGISTER_INFO", new VolleyErrorListener(context)).completeRegisterInfo(context, "M", nickName, outputImage);
                    }
                }
                break;
        }
    }

    /**
     * 处理拍照或相册返回的结果，并启动图片裁剪页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 handles the camera result and 3 handles the gallery result; any other
        // code only reaches super.
        switch (requestCode) {
            case 1: //拍照
                if (resultCode == RESULT_OK) {
                    try {
                        // The photo is read from Constant.imageUri rather than from the returned
                        // intent and scaled with a size argument of 200 before cropping.
                        Bitmap bmp = FileUtils.getThumbnail(context, Constant.imageUri, 200);
                        startClipImagectivity(bmp);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:  //相册
                if (resultCode == RESULT_OK) {
                    // A gallery result without data or a content URI is ignored.
                    if (data != null && data.getData() != null) {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                            startClipImagectivity(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startClipImagectivity(Bitmap bitmap) {
        Intent intent = new Intent(context, ClipImageActivity.class);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 50 shrinks the byte array carried in the intent extra to ClipImageActivity.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] bitmapByte = baos.toByteArray();
        // The extra key "bitmap" matches the key ShowUserImageReceiver reads from the returned
        // broadcast.
        intent.putExtra("bitmap", bitmapByte);
        startActivity(intent);
    }

    class ShowUserImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Decodes the whole "bitmap" byte array from the broadcast; if decoding yields null,
            // nothing changes.
            Bitmap bitmap = BitmapFactory.decodeByteArray(intent.getByteArrayExtra("bitmap"), 0, intent.getByteArrayExtra("bitmap").length);
            if (bitmap != null) {
                try {
                    File outputImage = new File(Environment.getExternalStorageDirectory(), "tempImage.jpg");
                    // Any earlier avatar file is deleted and an empty one created before the new
                    // bitmap is written.
                    if (outputImage.exists())
                        FileUtils.delFile(outputImage.getPath());
                    outputImage.createNewFile();

                    loadingDialog = CommonDialog.startLoadingDialog(context);
                    // hasChoosedImage becomes true only when the save succeeds, so the complete
                    // button needs the file to exist on disk.
                    if (FileUtils.saveBitmapToLoacl(bitmap, outputImage)) {
                        ivUploadImage.setImageBitmap(bitmap);
                        hasChoosedImage = true;
                        loadingDialog.dismiss();
                    }
                    // The preview is set whether or not the save succeeded, while hasChoosedImage
                    // stays false on failure.
                    ivUploadImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
