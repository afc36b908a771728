/*
 * Displays the user's name and a QR code that encodes an invitation link built from the logged-in
 * phone number, with the app icon drawn in its centre. initActivity renders the code at 400
 * pixels. A long press on the image offers a single save option, which regenerates the code at 800
 * pixels and writes it to the media store. The invite URL comes from LoginInfoHolder's phone,
 * while the accountInfo extra supplies only the displayed name; createCode does the encoding and
 * pixel composition for both paths.
 */
package com.project.dlcat.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.project.dlcat.R;
import com.project.dlcat.base.BaseActivity;
import com.project.dlcat.base.LoginInfoHolder;
import com.project.dlcat.main.AccountInfoBean;
import com.project.dlcat.utils.ToastUtil;
import com.project.dlcat.utils.view.OnLongClick;
import com.project.dlcat.utils.view.ViewInject;
import com.project.dlcat.widget.ListDialog;

import java.util.Hashtable;

public class UserCodeActivity extends BaseActivity {
    @Override
    public int getContentView() {
        return R.layout.activity_user_code;
    }

    @ViewInject(R.id.iv_bar_image)
    private ImageView barImage;
    @ViewInject(R.id.tv_name)
    private TextView nameText;

    @Override
    public void initActivity(Bundle savedInstanceState) {
        setTitle(R.string.my_code);


        try {
            // Expects the "accountInfo" extra; only its member_name is used here.
            AccountInfoBean accountInfo = (AccountInfoBean) getIntent().getSerializableExtra("accountInfo");

            nameText.setText(accountInfo.member_name);

            String url = buildInviteUrl();

            // 400 is the requested side in pixels for the on-screen image; the logo stays 80
            // pixels whatever the side.
            Bitmap codeBitmap = createCode(url, R.mipmap.ic_launcher, 400);
            barImage.setImageBitmap(codeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @OnLongClick({R.id.iv_bar_image})
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bar_image:
                showSaveDialog();
                break;
        }
        return true;

    }

    private void showSaveDialog() {
        final ListDialog listDialog = new ListDialog(UserCodeActivity.this);
        listDialog.setItems(new String[]{"保存到手机相册"});
        listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (position) {
                    case 0:
                        try {
                            // Regenerates the code at 800 pixels, so the saved image is larger
                            // than the 400-pixel one on screen while the logo stays 80 pixels.
                            Bitmap codeBitmap = createCode(buildInviteUrl(), R.mipmap.ic_launcher, 800);
                            saveBitmapToGallery(codeBitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        listDialog.show();
    }

    private void saveBitmapToGallery(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                // insertImage returns the new image's URI string, or null when the insert fails;
                // null and any exception both produce the failure toast. The title is the current
                // time in milliseconds.
                String url = MediaStore.Images.Media.insertImage(this.getContentResolver(),
                        bitmap, String.valueOf(System.currentTimeMillis()), "barCode");
                System.out.println("url==>" + url);
                ToastUtil.showShortMessage(this, url != null ? "保存成功" : "保存失败");
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShortMessage(this, "保存失败");
            }
        } else {
            ToastUtil.showShortMessage(this, "保存失败");
        }
        // The media-scan broadcast for the external storage root is sent whatever the outcome,
        // including when the bitmap is null.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .parse("file://" + Environment.getExternalStorageDirectory())));
    }


    private String buildInviteUrl() {
        // Needs a phone of at least 6 characters. It keeps characters 0–1, replaces characters 2–5
        // with "****" and keeps the rest, so "12345678901" becomes "12****78901".
        String maskedPhone = LoginInfoHolder.loginInfo.phone.substring(0, 2) + "****" + LoginInfoHolder.loginInfo.phone.substring(6, LoginInfoHolder.loginInfo.phone.length());
        // The full number, Base64-encoded, goes into the second query parameter, and the masked
        // form goes into the first.
        String encodePhone = new String(Base64.encode(LoginInfoHolder.loginInfo.phone.getBytes(), Base64.DEFAULT));
        return String.format("http://mobile.invite.example/mobile/register_active/register_activity.html?invite_phone=%s&invite=%s", maskedPhone, encodePhone);
    }

    /**
     * Encodes content as a UTF-8 QR matrix of the requested side, then fills an ARGB_8888 bitmap
     * pixel by pixel. Dark modules get the fixed colour constant, light ones get white, and a
     * centre square is copied from the logo scaled to 80 by 80.
     */
    public Bitmap createCode(String content, int logoResId, int widthAndHeight) throws WriterException {
        Matrix m = new Matrix();
        Bitmap logo = BitmapFactory.decodeResource(this.getResources(),
                logoResId);
        // The scale factors bring the decoded logo to 80 pixels each way; for example, a
        // 160-pixel-wide icon gives sx = 0.5.
        float sx = 80.0F / logo.getWidth();// 设置缩放比例
        float sy = 80.0F / logo.getHeight();
        m.setScale(sx, sy);// 设置缩放比例
        Bitmap scaledLogo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(),
                logo.getHeight(), m, false);

        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable hints = new Hashtable();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = writer
                .encode(content, BarcodeFormat.QR_CODE, widthAndHeight,
                        widthAndHeight, hints);// 生成二维矩阵
        // The size is read back from the matrix, and both the pixel array and the bitmap are sized
        // from it rather than from widthAndHeight.
        int width = matrix.getWidth();// 画面宽
        int height = matrix.getHeight();// 画面高
        int halfW = width / 2;
        int halfH = height / 2;

        int[] pixels = new int[width * height];

        // the 80x80 logo is drawn over the centre of the code
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The strict bounds cover halfW-39 to halfW+39. For a 400 side, halfW = 200, so x
                // runs from 161 to 239 and maps to logo column x - 160, which is 1 to 79 and stays
                // inside the 80-pixel logo.
                if (x > halfW - 40 && x < halfW + 40 && y > halfH - 40
                        && y < halfH + 40) {
                    // pixels is row-major, so y * width + x addresses column x of row y, matching
                    // the stride that setPixels is given.
                    pixels[y * width + x] = scaledLogo.getPixel(x - halfW + 40, y
                            - halfH + 40);
                } else {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff6452a4;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }
        }

        Bitmap bmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        bmp.setPixels(pixels, 0, width, 0, 0, width, height);

        return bmp;
    }
}
