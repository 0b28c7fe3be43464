/*
 * Loads the image at the "imageUrl" extra full screen through Glide. A tap anywhere on the image
 * finishes the activity and returns to the caller.
 */
package com.zalderia.health.aidiagnosis;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalderia.health.R;

/**
 * Shows the image of the "imageUrl" extra (a friend's avatar) full screen; a tap closes it.
 */
public class AIResultImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_result_image);
        ImageView image = findViewById(R.id.iv_image);
        // The default head icon is shown when the image cannot be loaded.
        Glide.with(this).applyDefaultRequestOptions(new RequestOptions().error(R.drawable.icon_head))
                .load(getIntent().getStringExtra("imageUrl")).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
