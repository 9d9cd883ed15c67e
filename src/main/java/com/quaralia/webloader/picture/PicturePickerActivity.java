/*
 * Multi-select picture picker. It reads the file paths of all external images from the media
 * store, newest first, into a grid whose column count and selection limit come from Intent extras,
 * with defaults of 4 and 9. Tapping a cell toggles its path in the selected list, and the adapter
 * redraws every checkbox from that list. The OK button returns the selected paths as the result
 * extra, in the order they were tapped, and closes the screen.
 */
package com.quaralia.webloader.picture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.frame.R;

import java.util.ArrayList;

/**
 * Grid of the device's pictures (COLUMN_NUM columns); at most MAX_SELECTED may be checked; OK returns
 * the checked paths in extra KEY_RESULT.
 */
public class PicturePickerActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String COLUMN_NUM = "COLUMN_NUM";
    public static final String MAX_SELECTED = "MAX_SELECTED";
    public static final String KEY_RESULT = "KEY_RESULT";
    /**
     * Paths in grid order, so a grid position is an index into this list.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * Paths checked so far, in tap order. This list never grows past maxSelected, and it is
     * exactly what OK returns.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private int maxSelected;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webloader_picture_picker);
        maxSelected = getIntent().getIntExtra(MAX_SELECTED, 9);
        // Only the DATA column, the file path, is requested. A null cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView gridView = (GridView) findViewById(R.id.gvPictures);
        gridView.setNumColumns(getIntent().getIntExtra(COLUMN_NUM, 4));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.webloader_picture_item, parent, false);
                }
                ImageLoader.getInstance().displayImage("file://" + paths.get(position),
                        (ImageView) view.findViewById(R.id.ivPicture));
                ((CheckBox) view.findViewById(R.id.cbPicture)).setChecked(selected.contains(paths.get(position)));
                return view;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        findViewById(R.id.btnPictureOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_RESULT, selected));
                finish();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        // Tapping a selected path removes it. Tapping an unselected path adds it only while the
        // list is below the limit, so with a limit of 9 the tenth tap is ignored without any
        // message.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxSelected) {
            selected.add(path);
        }
        // Full refresh, so that every visible checkbox matches selected again.
        adapter.notifyDataSetChanged();
    }
}
