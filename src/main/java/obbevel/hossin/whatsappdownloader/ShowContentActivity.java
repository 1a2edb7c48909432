/*
 * Shows one status file and, when save is tapped, copies it into "Status Downloader" under
 * external storage, asks the media scanner to index the copy, toasts the result and then offers an
 * interstitial. The file kind is chosen from the path's extension alone, and only the view for
 * that kind is made visible.
 */
package obbevel.hossin.whatsappdownloader;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import obbevel.hossin.whatsappdownloader.Utils.MediaScanner;
import obbevel.hossin.whatsappdownloader.Utils.Utils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

/**
 * Shows the status file of the "path" extra, an image or a playing video, and saves a copy of it
 * into the folder of the downloaded tab.
 */
public class ShowContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_content);

        String path = getIntent().getStringExtra("path");

        // The same image extensions as StatusAdapter's; anything else is played as a video.
        if (path.endsWith(".jpeg") || path.endsWith(".jpg") || path.endsWith(".png")) {
            ImageView imageView = findViewById(R.id.image);
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(path).into(imageView);
        } else {
            VideoView videoView = findViewById(R.id.video);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(path);
            // The video starts as soon as the activity is created, with no controls attached.
            videoView.start();
        }

        Button save = findViewById(R.id.save);
        save.setText(Utils.getLocalizedString(this, R.string.save));
        Utils.applyTypeface(this, save);
        // The listener captures path, so every tap copies the same file again.
        save.setOnClickListener(v -> save(new File(path)));
    }

    private void save(File file) {
        // This is the folder the saved tab lists, as MainActivityTest shows; mkdirs does nothing
        // if it already exists.
        File folder = new File(Environment.getExternalStorageDirectory() + "/Status Downloader/");
        folder.mkdirs();
        // The copy keeps the source's name, so ".Statuses/a.jpg" becomes "Status
        // Downloader/a.jpg".
        File copy = new File(folder, file.getName());

        try {
            // If the copy throws, for example because the source is gone, the scan and the success
            // toast are skipped and the exception's message is toasted instead.
            Utils.copyFile(file, copy);
            new MediaScanner(this, copy);
            Toast.makeText(this, Utils.getLocalizedString(this, R.string.saved), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // This runs after both success and failure, so every tap on save can lead to an
        // interstitial.
        Utils.showInterstitialAd(this);
    }
}
