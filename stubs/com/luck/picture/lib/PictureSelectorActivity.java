// Stand-in for the picture selector library's gallery screen (com.luck.picture.lib), written from the app's callers.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureMimeType;
import com.ralledor.shortvideo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the image or video files found (recursively, hidden entries skipped) in the public DCIM, Pictures,
 * Movies and Download folders of external storage, newest first, in a grid of imageSpanCount columns.
 * The user ticks between minSelectNum and maxSelectNum of them (selectionMode 1: one); the done button
 * returns RESULT_OK with the ticked paths in tick order, which PictureSelector.obtainMultipleResult reads.
 * Back returns RESULT_CANCELED.
 */
public class PictureSelectorActivity extends Activity {
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "webp", "bmp", "heic");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi", "m4v", "ts");
    private static final String[] FOLDERS = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
            Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOWNLOADS};

    private final List<String> files = new ArrayList<>();
    private final List<Integer> ticked = new ArrayList<>();
    private GridView grid;
    private Button doneButton;
    private int min;
    private int max;
    private boolean single;
    private boolean clickSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(PictureSelectionModel.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_selector);
        boolean video = intent.getIntExtra(PictureSelectionModel.EXTRA_MIME_TYPE, PictureMimeType.ofImage())
                == PictureMimeType.ofVideo();
        single = intent.getIntExtra(PictureSelectionModel.EXTRA_MODE, 2) == 1;
        max = single ? 1 : Math.max(1, intent.getIntExtra(PictureSelectionModel.EXTRA_MAX, 9));
        min = Math.min(max, Math.max(1, intent.getIntExtra(PictureSelectionModel.EXTRA_MIN, 1)));
        clickSound = intent.getBooleanExtra(PictureSelectionModel.EXTRA_CLICK_SOUND, false);

        List<String> extensions = new ArrayList<>(video ? VIDEO_EXTENSIONS : IMAGE_EXTENSIONS);
        if (!video && intent.getBooleanExtra(PictureSelectionModel.EXTRA_GIF, false)) {
            extensions.add("gif");
        }
        findFiles(extensions);

        ((TextView) findViewById(R.id.picture_title)).setText(video ? "选择视频" : "选择图片");
        grid = (GridView) findViewById(R.id.picture_grid);
        grid.setNumColumns(Math.max(1, intent.getIntExtra(PictureSelectionModel.EXTRA_SPAN, 4)));
        grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        grid.setEmptyView(findViewById(R.id.picture_empty));
        List<String> names = new ArrayList<>();
        for (String path : files) {
            File file = new File(path);
            names.add(file.getParentFile().getName() + "/" + file.getName());
        }
        // Each cell shows only the text "parent folder/file name" from the names list, unlike the
        // library's grid of thumbnails, so positions in the grid match indexes into files.
        grid.setAdapter(new ArrayAdapter<>(this, R.layout.picture_item, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTick(position);
            }
        });
        doneButton = (Button) findViewById(R.id.picture_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        updateDone();
    }

    /**
     * Files are found by walking these public folders on disk and checking each name's extension,
     * unlike the library, which queries the MediaStore; media outside these folders or without a
     * listed extension is therefore never offered.
     */
    private void findFiles(List<String> extensions) {
        for (String folder : FOLDERS) {
            collect(Environment.getExternalStoragePublicDirectory(folder), extensions);
        }
        Collections.sort(files, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int byTime = Long.compare(new File(b).lastModified(), new File(a).lastModified());
                return byTime != 0 ? byTime : a.compareTo(b);
            }
        });
    }

    private void collect(File dir, List<String> extensions) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, extensions);
            } else {
                int dot = name.lastIndexOf('.');
                String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
                if (extensions.contains(extension) && child.length() > 0) {
                    files.add(child.getAbsolutePath());
                }
            }
        }
    }

    /** The grid has already toggled the item; a tick beyond the maximum is taken back. */
    private void onTick(int position) {
        if (clickSound) {
            grid.playSoundEffect(SoundEffectConstants.CLICK);
        }
        Integer item = position;
        if (!grid.isItemChecked(position)) {
            ticked.remove(item);
        } else if (single) {
            for (Integer other : ticked) {
                grid.setItemChecked(other, false);
            }
            ticked.clear();
            ticked.add(item);
        } else if (ticked.size() >= max) {
            grid.setItemChecked(position, false);
            Toast.makeText(this, "最多只能选择" + max + "个", Toast.LENGTH_SHORT).show();
        } else {
            ticked.add(item);
        }
        updateDone();
    }

    private void updateDone() {
        doneButton.setText("完成(" + ticked.size() + "/" + max + ")");
        doneButton.setEnabled(ticked.size() >= min);
    }

    private void onDone() {
        if (ticked.size() < min) {
            Toast.makeText(this, "至少需要选择" + min + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Integer position : ticked) {
            paths.add(files.get(position));
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PictureSelectionModel.EXTRA_RESULT_PATHS, paths));
        finish();
    }
}
