/*
 * Shows a single image in a dialog with a close button. The image source is kept as an Object and
 * handed to Glide, which loads it at a 300 dp square size and shows default_error if loading
 * fails.
 */
package com.sollenix.xy.wintersnack.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sollenix.xy.wintersnack.R;
import com.sollenix.xy.wintersnack.util.DensityUtils;

public class ImageDialog extends Dialog {
    private Context context;
    private ImageView imageView;
    /**
     * Set once by the constructor and passed unchanged to Glide's load.
     */
    private Object imageUrl;
    private Button closeBn;

    public ImageDialog(Context context, Object imageUrl) {
        super(context, R.style.WhiteDialog);
        this.context = context;
        this.imageUrl = imageUrl;

    }

    private void bindViews() {

        imageView = (ImageView) findViewById(R.id.img);
        closeBn = (Button) findViewById(R.id.colse);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.big_img_dialog);
        bindViews();
        // DiskCacheStrategy.ALL keeps both the source and the resized image in the disk cache.
        Glide.with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(DensityUtils.dp2px(context, 300),DensityUtils.dp2px(context,300))
                .error(R.mipmap.default_error)
                .into(imageView);

        closeBn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dismiss();
            }
        });
    }
}
